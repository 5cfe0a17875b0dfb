package app.cache2

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import br.com.renroza.tvplayer.TvApplication
import kotlinx.coroutines.coroutineScope

/**
 * Runs the background upkeep loop ([CacheCleanupJob]) until WorkManager stops the work.
 */
class CleanupWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {
    val app = context.applicationContext as TvApplication

    // Outside 1..5, so the loop's first pass registers the periodic work.
    var scheduledInterval = 0

    override suspend fun doWork(): Result {
        coroutineScope { CacheCleanupJob(this@CleanupWorker)(this) }
        return Result.success()
    }
}
