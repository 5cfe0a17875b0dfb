/*
 * Polls a diagnostics report every two seconds and renders it into the screen's views until the
 * coroutine is cancelled. Each pass gathers the report on the IO dispatcher, then calls
 * renderState on the caller's context, which also receives the running flag and the clean button
 * holder. An ordinary failure replaces only the title text, and the loop keeps going.
 */
package app.diagnostics

import android.widget.TextView

import app.cache2.DiagnosticsReporter
import br.com.renroza.tvplayer.TvApplication
import br.com.renroza.tvplayer.ui.DiagnosticsActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

class RefreshStatsLoop(
    private val titleView: TextView,
    private val cacheSizeView: TextView,
    private val fileCountView: TextView,
    private val networkView: TextView,
    private val deviceView: TextView,
    private val pendingView: TextView,
    private val footerView: TextView,
    private val app: TvApplication,
    private val hostActivity: DiagnosticsActivity,
    private val running: BooleanRef,
    private val cleanButton: ObjectRef<Any?>,
) {
    suspend operator fun invoke() {
        while (true) {
            try {
                // Only gathering the report is moved to IO; renderState runs after withContext
                // returns, back on the caller's dispatcher, where the views are touched.
                val report = withContext(Dispatchers.IO) {
                    DiagnosticsReporter.collect(app)
                }
                DiagnosticsActivity.renderState(
                    titleView,
                    cleanButton,
                    running,
                    cacheSizeView,
                    fileCountView,
                    hostActivity,
                    networkView,
                    deviceView,
                    pendingView,
                    footerView,
                    report,
                )
            } catch (cause: CancellationException) {
                // Cancellation is the normal way out of this endless loop, so it must not be
                // absorbed by the generic catch below.
                throw cause
            } catch (e: Exception) {
                // The other views keep their last rendered values; only the title reports the
                // failure.
                titleView.text =
                    "Não foi possível ler todos os dados agora. Tentaremos novamente."
            }
            // The wait also follows a failure, so retries are two seconds apart. delay is a
            // cancellation point, so a stop during the wait ends the loop here.
            delay(2000)
        }
    }
}
