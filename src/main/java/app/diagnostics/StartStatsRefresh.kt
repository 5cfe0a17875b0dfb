package app.diagnostics

import android.widget.TextView

import br.com.renroza.tvplayer.TvApplication
import br.com.renroza.tvplayer.ui.DiagnosticsActivity

import z.e0_2

import r4.j_2
import r4.k_2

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
    private val scopeHolder: j_2,
    private val dispatcherHolder: k_2,
) {
    suspend operator fun invoke() {
        // All arguments are positional and most share the TextView type. Reordering
        // RefreshStatsLoop's constructor would silently swap views, so the inline names mark each
        // slot.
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
            /* scopeHolder = */ scopeHolder,
            /* dispatcherHolder = */ dispatcherHolder,
        )
        // The loop only ends by cancellation, so this call returns only when it is cancelled or
        // throws.
        e0_2.g(activity) { loop() }
    }
}
