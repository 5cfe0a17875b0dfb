/*
 * Runs one of two unrelated jobs, chosen by an integer mode: clearing unused cache files from the
 * diagnostics screen, or forwarding the main screen's view-model effects. Fields are stored under
 * loose types, and invoke casts them back to concrete types by mode. The cache job marks the
 * screen busy, calls the repository cleanup, writes a result message, and clears the busy state in
 * a finally block. The BooleanRef and ObjectRef holders are shared with the caller, so busy and
 * button state stay visible outside this object.
 */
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

import app.settings.DisplaySettings

import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Private so that only the two secondary constructors fill the fields, each in a fixed position
 * order; the casts in invoke and clearCache depend on that order, and a mismatch fails with
 * ClassCastException at run time.
 */
class ClearCacheAction private constructor(
    private val mode: Int,
    private val textOrActivity: KeyEvent.Callback,
    private val appOrBundle: Any?,
    private val ownerOrInput: KeyEvent.Callback,
    private val progressOrState: Any,
    private val flag: BooleanRef,
    private val firstHolder: ObjectRef<Any?>,
    private val secondHolder: ObjectRef<Any?>,
) {
    /**
     * This constructor always uses mode 2 (clear cache). statusView, app, owner and progressBar
     * fill textOrActivity, appOrBundle, ownerOrInput and progressOrState; running, shareButton and
     * cleanButton fill flag, firstHolder and secondHolder.
     */
    constructor(
        progressBar: ProgressBar,
        statusView: TextView,
        app: TvApplication,
        owner: DiagnosticsActivity,
        running: BooleanRef,
        shareButton: ObjectRef<Any?>,
        cleanButton: ObjectRef<Any?>,
    ) : this(2, statusView, app, owner, progressBar, running, shareButton, cleanButton)

    /**
     * Callers must pass 0 or 1 here, because any other mode reaches clearCache, whose casts expect
     * the diagnostics fields rather than an activity and an EditText.
     */
    constructor(
        activity: MainActivity,
        loaded: BooleanRef,
        savedInstanceState: Bundle?,
        apiInput: ObjectRef<Any?>,
        cdnInput: ObjectRef<Any?>,
        clientIdInput: EditText,
        settings: DisplaySettings,
        mode: Int,
    ) : this(mode, activity, savedInstanceState, clientIdInput, settings, loaded, apiInput, cdnInput)

    // 0: forwards the view model's effects to StartupContinuation; 1: runs mode 0 while the activity is started; other: clears unused cache files.
    suspend operator fun invoke() {
        when (mode) {
            0 -> {
                val activity = textOrActivity as MainActivity
                // collect suspends for as long as the effects flow emits. Every effect goes to the
                // same StartupContinuation, which holds the caller's flag and holder objects
                // rather than copies of them.
                activity.viewModel.value.effects.collect(
                    StartupContinuation(
                        flag,
                        appOrBundle as Bundle?,
                        firstHolder,
                        secondHolder,
                        ownerOrInput as EditText,
                        activity,
                        progressOrState as DisplaySettings,
                    ),
                )
            }

            1 -> {
                val activity = textOrActivity as MainActivity
                // Rebuilds this action with mode 0 from the same fields, so collecting the effects
                // runs only while the activity is started.
                val collectEffects = ClearCacheAction(
                    activity,
                    flag,
                    appOrBundle as Bundle?,
                    firstHolder,
                    secondHolder,
                    ownerOrInput as EditText,
                    progressOrState as DisplaySettings,
                    0,
                )
                // repeatOnLifecycle cancels the block when the activity drops below STARTED and
                // launches it again on return, so effects are never collected while stopped; this
                // call returns only once the lifecycle is destroyed.
                activity.repeatOnLifecycle(Lifecycle.State.STARTED) { collectEffects() }
            }

            else -> clearCache()
        }
    }

    private suspend fun clearCache() {
        val statusView = textOrActivity as TextView
        val progressBar = progressOrState as ProgressBar
        // For this constructor, flag, firstHolder and secondHolder are running, shareButton and
        // cleanButton, so the busy state blocks the share action as well.
        DiagnosticsActivity.setBusy(
            flag,
            firstHolder,
            secondHolder,
            progressBar,
            true
        )
        statusView.text = "Aguardando uma limpeza segura…"
        try {
            // Unlike the report write in ShareDiagnosticsAction, this call is not wrapped in
            // withContext, so it runs on the caller's dispatcher.
            val result = (appOrBundle as TvApplication).repository.cleanup(true)
            // For example, removedCount 3 with freedBytes 1572864 gives "3 arquivo(s) removido(s).
            // Espaço liberado: " followed by a short, locale-formatted size.
            statusView.text = if (result.removedCount == 0) {
                "Nenhum arquivo sem uso disponível para remover."
            } else {
                val freed = Formatter.formatShortFileSize(ownerOrInput as DiagnosticsActivity, result.freedBytes)
                "${result.removedCount} arquivo(s) removido(s). Espaço liberado: $freed."
            }
            // append is used so that the failure note follows either message. For example,
            // removedCount 0 with failedCount 2 shows the "none removed" text followed by the
            // two-failures note.
            if (result.failedCount > 0) statusView.append(
                " ${result.failedCount} arquivo(s) não puderam ser removidos; veja os eventos abaixo.",
            )
        } catch (cause: CancellationException) {
            // Rethrown so that cancelling the coroutine ends it normally instead of showing the
            // failure message.
            throw cause
        } catch (e: Exception) {
            statusView.text =
                "Não foi possível concluir a limpeza. A programação foi preservada."
        } finally {
            // finally runs on success, on error and on cancellation, so the busy flag and the
            // buttons are always released.
            DiagnosticsActivity.setBusy(
                flag,
                firstHolder,
                secondHolder,
                progressBar,
                false,
            )
        }
    }
}
