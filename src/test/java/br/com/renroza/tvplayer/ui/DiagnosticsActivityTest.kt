package br.com.renroza.tvplayer.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.text.format.Formatter
import android.widget.TextView
import app.cache2.CleanupConfig
import app.cache2.MediaEntity
import app.cache2.ScheduleEntity
import br.com.renroza.tvplayer.R
import br.com.renroza.tvplayer.TvApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DiagnosticsActivityTest {
    private val app = RuntimeEnvironment.getApplication() as TvApplication

    private fun Activity.view(id: Int): TextView = findViewById(id)!!

    /** Runs the main looper (not the 2 s refresh delay) until the view's text contains [part]. */
    private fun waitFor(activity: Activity, id: Int, part: String): String {
        val view = activity.view(id)
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (view.text.contains(part)) return view.text.toString()
            Thread.sleep(20)
        }
        throw AssertionError("\"$part\" not in \"${view.text}\"")
    }

    /** Two cache files; the snapshot (refused licence, address with credentials) references the first. */
    private fun store(): List<File> {
        val root = app.mediaCache.value.apply { ensureRoot() }.root
        val files = listOf('a' to 3000, 'b' to 5000).map { (c, size) -> File(root, "$c".repeat(64) + ".media").apply { writeBytes(ByteArray(size)) } }
        val profile = CleanupConfig(1, "http://user:secret@127.0.0.1:9/api/?token=t0k", "http://127.0.0.1:9/cdn/", 1234, "Loja Centro", true, "2000-01-01", false, 1L, 5)
        runBlocking(Dispatchers.IO) {
            app.repository.dao.replaceEntriesAtomically(profile, emptyList<ScheduleEntity>(), listOf(MediaEntity(3, 10, false, "a.mp4", 1, 3000L, files[0].path)))
        }
        return files
    }

    private fun open() = Robolectric.buildActivity(DiagnosticsActivity::class.java).setup().get()

    @Test
    fun opensFromSetupShowsTheReportAndFreesOnlyUnusedFiles() {
        app.getSharedPreferences("display_settings", 0).edit().putBoolean("auto_start_enabled", false).commit()
        val (kept, unused) = store()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.view(R.id.setup_diagnostics).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val activity = Robolectric.buildActivity(DiagnosticsActivity::class.java, intent).setup().get()

        fun size(bytes: Long) = Formatter.formatShortFileSize(activity, bytes)
        waitFor(activity, R.id.diagnostics_pending, "Sem uso, pode ser liberado: ${size(5000)}.")
        assertTrue(waitFor(activity, R.id.diagnostics_cache_size, "2 arquivo(s)").startsWith("Vídeos no aparelho: ${size(8000)} em 2"))
        waitFor(activity, R.id.diagnostics_file_count, "prontas: 1 de 1.")
        waitFor(activity, R.id.diagnostics_device, "Abrir ao ligar: desativado.")
        waitFor(activity, R.id.diagnostics_title, "Última atualização: nenhuma ainda.")

        val clean = activity.view(R.id.diagnostics_clean)
        assertTrue(clean.isEnabled)
        clean.performClick()
        waitFor(activity, R.id.diagnostics_status, "1 arquivo(s) removido(s). Espaço liberado: ${size(5000)}.")
        assertEquals(listOf(true, false), listOf(kept.exists(), unused.exists()))
        clean.performClick()
        waitFor(activity, R.id.diagnostics_status, "Nenhum arquivo sem uso disponível para remover.")
        assertTrue(kept.exists())
    }

    @Test
    fun shareWritesTheJsonWithoutSecretsAndOffersItWhenAnAppCanTakeIt() {
        store()
        val activity = open()
        waitFor(activity, R.id.diagnostics_network, "Rede:")
        val share = activity.view(R.id.diagnostics_share)
        share.performClick()
        waitFor(activity, R.id.diagnostics_status, "não possui aplicativo para compartilhar")
        val file = File(activity.cacheDir, "diagnostics/diagnostico.json")
        val text = file.readText()
        assertFalse(text.contains("secret") || text.contains("t0k"))
        val json = JSONObject(text)
        assertEquals("http://127.0.0.1:9/api/", json.getJSONObject("client").getString("api"))
        assertEquals(5000L, json.getJSONObject("storage").getLong("removableBytes"))

        val target = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.mail"; name = "Send" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("application/json"), target)
        activity.view(R.id.diagnostics_status).text = ""
        share.performClick()
        waitFor(activity, R.id.diagnostics_status, "Relatório gerado.")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("br.com.renroza.tvplayer.files", uri.authority)
        assertEquals(file.readText(), activity.contentResolver.openInputStream(uri)!!.reader().readText())
    }

    @Test
    fun aFailingReadShowsTheRetryText() {
        app.getSharedPreferences("display_settings", 0).edit().putString("video_rotation_degrees", "90").commit()
        waitFor(open(), R.id.diagnostics_title, "Não foi possível ler todos os dados agora. Tentaremos novamente.")
    }
}
