/*
 * Builds a diagnostics report, saves it to a file and offers it to other apps through the system
 * share chooser. The whole sequence is wrapped in the busy state shared with ClearCacheAction,
 * through the same running flag and button holders. The file is exposed as a content URI from
 * FileProvider, with a read grant for the receiving app. Any ordinary failure ends in a single
 * status message, and the busy state is always cleared.
 */
package app.diagnostics

import android.content.ClipData
import android.content.Intent
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.FileProvider

import app.cache2.DiagnosticsReporter
import br.com.renroza.tvplayer.TvApplication
import br.com.renroza.tvplayer.ui.DiagnosticsActivity

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

class ShareDiagnosticsAction(
    private val progressBar: ProgressBar,
    private val statusView: TextView,
    private val app: TvApplication,
    private val owner: DiagnosticsActivity,
    private val running: BooleanRef,
    private val shareButton: ObjectRef<Any?>,
    private val cleanButton: ObjectRef<Any?>,
) {
    suspend operator fun invoke() {
        DiagnosticsActivity.setBusy(
            running,
            shareButton,
            cleanButton,
            progressBar,
            true
        )
        try {
            // Only the write below is moved to IO; report collection runs on the caller's
            // dispatcher.
            val report = DiagnosticsReporter.collect(app)
            val file = withContext(Dispatchers.IO) { DiagnosticsReporter.write(owner, report) }
            // The authority must match a FileProvider declared with packageName plus ".files". If
            // it does not, getUriForFile throws, and the generic catch shows the failure message.
            val data = FileProvider.getUriForFile(
                owner,
                "${owner.packageName}.files",
                file,
            )
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "application/json"
                putExtra(Intent.EXTRA_STREAM, data)
                // Putting the URI in clipData as well as EXTRA_STREAM places it where
                // FLAG_GRANT_READ_URI_PERMISSION applies, so the chosen app can open the file.
                clipData = ClipData.newRawUri("Diagnóstico do player", data)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // The status is set before the chooser opens, so it is already shown when the user
            // returns.
            statusView.text =
                "Relatório gerado. Ele contém o estado do aparelho e eventos recentes, sem vídeos ou credenciais."
            // resolveActivity returns null when no installed app handles ACTION_SEND for
            // application/json; the written file stays on the device in that case.
            if (intent.resolveActivity(owner.packageManager) != null) {
                owner.startActivity(Intent.createChooser(intent, "Compartilhar diagnóstico"))
            } else {
                statusView.append(" Este aparelho não possui aplicativo para compartilhar; o relatório fica salvo localmente para o suporte.")
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (e: Exception) {
            statusView.text =
                "Não foi possível gerar o relatório. Confira o espaço disponível e tente novamente."
        } finally {
            // Runs on every exit path, including cancellation, so the share and clean buttons are
            // never left disabled.
            DiagnosticsActivity.setBusy(
                running,
                shareButton,
                cleanButton,
                progressBar,
                false
            )
        }
    }
}
