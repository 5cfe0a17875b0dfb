/*
 * Ties the two-second stats polling to the diagnostics activity's lifecycle. RefreshStatsLoop runs
 * only while the activity is at least STARTED, is cancelled when the activity stops, and starts
 * again from the beginning when it returns.
 */
package app.diagnostics

import android.widget.TextView

import br.com.renroza.tvplayer.TvApplication
import br.com.renroza.tvplayer.ui.DiagnosticsActivity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

class StartStatsRefresh(
    private val titleView: TextView,
    private val cacheSizeView: TextView,
    private val fileCountView: TextView,
    private val networkView: TextView,
    private val deviceView: TextView,
    private val pendingView: TextView,
    private val footerView: TextView,
    private val app: TvApplication,
    private val activity: DiagnosticsActivity,
    private val running: BooleanRef,
    private val cleanButton: ObjectRef<Any?>,
) {
    suspend operator fun invoke() {
        // The loop is built once and reused on every restart; it holds the same view references
        // and shared holders each time.
        val loop = RefreshStatsLoop(
            /* titleView = */ titleView,
            /* cacheSizeView = */ cacheSizeView,
            /* fileCountView = */ fileCountView,
            /* networkView = */ networkView,
            /* deviceView = */ deviceView,
            /* pendingView = */ pendingView,
            /* footerView = */ footerView,
            /* app = */ app,
            /* hostActivity = */ activity,
            /* running = */ running,
            /* cleanButton = */ cleanButton,
        )
        // Each relaunch calls loop again, so the first refresh after returning happens at once
        // rather than after two seconds; this call suspends until the activity is destroyed.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) { loop() }
    }
}
