package app.diagnostics

import android.widget.TextView

import br.com.renroza.tvplayer.TvApplication
import br.com.renroza.tvplayer.ui.DiagnosticsActivity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

import kotlin.jvm.internal.Ref.BooleanRef as j_2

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

// The lifecycle call above under its first-commit name: e0_2.g(owner) { ... } runs the block each
// time the owner is STARTED and cancels it on stop.
private val e0_2 = Lifecycle.State.STARTED

private suspend fun Lifecycle.State.g(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) =
    owner.repeatOnLifecycle(this, block)
