package app.diagnostics

import android.os.Bundle
import android.text.format.Formatter
import android.view.KeyEvent
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import br.com.renroza.tvplayer.TvApplication
import br.com.renroza.tvplayer.ui.DiagnosticsActivity
import br.com.renroza.tvplayer.ui.MainActivity

import d0.p0_2

import java.util.concurrent.CancellationException

import z.e0_2

import r4.j_2
import r4.k_2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import androidx.lifecycle.ViewModelLazy
import app.cache2.CacheRepository

/**
 * One class holds three behaviours chosen by mode. Fields hold different types per mode and are
 * cast in invoke, so a mode that does not match the constructor used throws ClassCastException.
 */
class ClearCacheAction private constructor(
    private val mode: Int,
    private val textOrActivity: KeyEvent.Callback,
    private val appOrBundle: Any?,
    private val ownerOrInput: KeyEvent.Callback,
    private val progressOrState: Any,
    private val scopeHolder: j_2,
    private val dispatcherHolder: k_2,
    private val ioDispatcherHolder: k_2,
) {
    /**
     * This constructor always uses mode 2 (clear cache). statusView, app, owner and progressBar
     * fill textOrActivity, appOrBundle, ownerOrInput and progressOrState.
     */
    constructor(
        progressBar: ProgressBar,
        statusView: TextView,
        app: TvApplication,
        owner: DiagnosticsActivity,
        scopeHolder: j_2,
        dispatcherHolder: k_2,
        ioDispatcherHolder: k_2,
    ) : this(2, statusView, app, owner, progressBar, scopeHolder, dispatcherHolder, ioDispatcherHolder)

    /**
     * mode should be 0 or 1 here. Any other value reaches clearCache, where casting the
     * MainActivity to TextView throws.
     */
    constructor(
        activity: MainActivity,
        scopeHolder: j_2,
        bundle: Bundle?,
        dispatcherHolder: k_2,
        ioDispatcherHolder: k_2,
        input: EditText,
        state: p0_2,
        mode: Int,
    ) : this(mode, activity, bundle, input, state, scopeHolder, dispatcherHolder, ioDispatcherHolder)

    // 0: forwards the view model's effects to StartupContinuation; 1: runs mode 0 through e0_2.g; other: clears unused cache files.
    suspend operator fun invoke() {
        when (mode) {
            0 -> {
                val activity = textOrActivity as MainActivity
                // collect suspends until the flow completes or the coroutine is cancelled.
                activity.viewModel.effects.collect(
                    StartupContinuation(
                        scopeHolder,
                        appOrBundle as Bundle?,
                        dispatcherHolder,
                        ioDispatcherHolder,
                        ownerOrInput as EditText,
                        activity,
                        progressOrState as p0_2,
                    ),
                )
            }

            1 -> {
                val activity = textOrActivity as MainActivity
                // Rebuilds this action with mode 0 from the same fields, so collecting the effects
                // runs inside e0_2.g.
                val collectEffects = ClearCacheAction(
                    activity,
                    scopeHolder,
                    appOrBundle as Bundle?,
                    dispatcherHolder,
                    ioDispatcherHolder,
                    ownerOrInput as EditText,
                    progressOrState as p0_2,
                    0,
                )
                e0_2.g(activity) { collectEffects() }
            }

            else -> clearCache()
        }
    }

    private suspend fun clearCache() {
        val statusView = textOrActivity as TextView
        val progressBar = progressOrState as ProgressBar
        DiagnosticsActivity.setBusy(
            scopeHolder,
            dispatcherHolder,
            ioDispatcherHolder,
            progressBar,
            true
        )
        // Set before the call so the text stays visible for the whole cleanup.
        statusView.text = "Aguardando uma limpeza segura…"
        try {
            val result = (appOrBundle as TvApplication).database.cleanupLocked(true)
            // The removed and failed counts are reported independently. Zero removed with some
            // failures shows both messages.
            statusView.text = if (result.removedCount == 0) {
                "Nenhum arquivo sem uso disponível para remover."
            } else {
                // Rounded, locale-dependent size text, e.g. 1,500,000 bytes shows as about "1.5
                // MB".
                val freed = Formatter.formatShortFileSize(ownerOrInput as DiagnosticsActivity, result.freedBytes)
                "${result.removedCount} arquivo(s) removido(s). Espaço liberado: $freed."
            }
            if (result.failedCount > 0) statusView.append(
                " ${result.failedCount} arquivo(s) não puderam ser removidos; veja os eventos abaixo.",
            )
        } catch (cause: CancellationException) {
            throw cause
        } catch (e: Exception) {
            statusView.text =
                "Não foi possível concluir a limpeza. A programação foi preservada."
        } finally {
            // Runs on success, failure and cancellation, so the progress bar never stays busy.
            DiagnosticsActivity.setBusy(
                scopeHolder,
                dispatcherHolder,
                ioDispatcherHolder,
                progressBar,
                false,
            )
        }
    }
}

// The lifecycle call above under its first-commit name, also used by StartStatsRefresh: e0_2.g(owner) { ... }
// runs the block each time the owner is STARTED and cancels it on stop.
internal suspend fun Lifecycle.State.g(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) =
    owner.repeatOnLifecycle(this, block)

private val ViewModelLazy<PlayerViewModel>.effects get() = value.effects

private suspend fun CacheRepository.cleanupLocked(force: Boolean) = cleanup(force)
