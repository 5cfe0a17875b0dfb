package br.com.renroza.tvplayer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import apistub.ApiStub
import br.com.renroza.tvplayer.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * The start command (`mvn -B -q test -Dtest=AppStart`; the plain test run skips this class): starts the
 * API stand-in on 127.0.0.1, opens the app's launcher intent under Robolectric, points the API address
 * at the stand-in, downloads the schedule of client 1234, prints what the setup screen shows and writes
 * a picture of it to target/setup-screen.png when Robolectric can draw here.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
class AppStart {
    @Test
    fun start() {
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
        val stub = ApiStub.start(0)
        try {
            val context = RuntimeEnvironment.getApplication()
            val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
            activity.findViewById<EditText>(1001)!!.setText(stub.baseUrl())
            activity.findViewById<EditText>(1003)!!.setText("1234")
            activity.findViewById<View>(R.id.setup_sync)!!.performClick()
            val state = activity.viewModel.value.state
            for (i in 0 until 400) {
                shadowOf(Looper.getMainLooper()).idle()
                if (i > 4 && !state.value.refreshing) break
                Thread.sleep(25)
            }
            shadowOf(Looper.getMainLooper()).idle()
            val root = activity.window.decorView
            println("Setup screen, API at ${stub.baseUrl()}:")
            printTexts(root)
            runCatching {
                root.measure(
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST)
                )
                root.layout(0, 0, root.measuredWidth, root.measuredHeight)
                val bitmap = Bitmap.createBitmap(root.measuredWidth, root.measuredHeight, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File("target/setup-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Picture: target/setup-screen.png")
            }.onFailure { println("No picture: ${it.message}") }
        } finally {
            stub.stop()
        }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) {
            val hint = if (view is EditText) " [campo: ${view.hint}]" else ""
            println("  " + view.text.toString().replace("\n", " / ") + hint)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
