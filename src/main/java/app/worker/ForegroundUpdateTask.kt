// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.worker

import android.content.Context
import androidx.work.ForegroundInfo
import androidx.work.ForegroundUpdater
import java.util.UUID

/** Hands the worker's foreground details to the updater. */
class ForegroundUpdateTask(
    private val updater: ForegroundUpdater,
    private val workId: UUID,
    private val info: ForegroundInfo,
    private val context: Context,
) : () -> Any? {
    override fun invoke(): Any? = updater.setForegroundAsync(context, workId, info)
}
