/*
 * Runs a background loop that, every five seconds, triggers storage cleanup at most once a minute,
 * keeps a unique WorkManager periodic request in line with the saved profile's update interval,
 * and refreshes the repository once that interval has passed since the last sync. The schedule
 * state lives on the worker, while the cleanup timing and failure backoff are local to one
 * invocation. A failure in a refresh pass delays the next refresh attempt with exponential
 * backoff.
 */
package app.cache2

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import br.com.renroza.tvplayer.TvApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

class CacheCleanupJob(
    private val worker: CleanupWorker
) {

    /**
     * Returns only once rawScope's Job is no longer active; otherwise it loops forever.
     */
    suspend operator fun invoke(
        rawScope: CoroutineScope
    ) {
        val app: TvApplication = worker.app

        // Starting at 0 makes the first pass run cleanup at once.
        var lastCleanupCheckMillis = 0L
        var cleanupBackoffMillis = 30_000L
        var cleanupRetryAfterMillis = 0L

        while (true) {
            val coroutineJob = rawScope
                .coroutineContext[Job]

            // If the context has no Job, coroutineJob is null and this never breaks; the loop then
            // ends only when delay or another suspending call throws cancellation.
            if (coroutineJob?.isActive == false) {
                break
            }

            // Covers snapshot loading, scheduling and refresh, so a failure in any of them starts
            // the backoff; cleanup failures are handled inside and leave the backoff untouched.
            try {

            val now = System.currentTimeMillis()

            // Run the cleanup at most once per minute.
            if (now - lastCleanupCheckMillis >= 60_000L) {
                lastCleanupCheckMillis = System.currentTimeMillis()

                try {
                    app.repository.cleanup(
                        force = false
                    )
                } catch (exc: CancellationException) {
                    // Rethrown so that cancellation ends the loop instead of being recorded as a
                    // storage warning.
                    throw exc
                } catch (exc: Exception) {
                    // A failed cleanup is only logged, and the next attempt waits for the next
                    // one-minute window.
                    app.healthStore.value.addEvent(
                        "WARN",
                        "STORAGE",
                        "Limpeza automática adiada: ${exc.message}"
                    )
                }
            }

            // With no saved snapshot or profile, scheduling and refresh are skipped for this pass.
            val profile = app.playerDatabase.value
                .playerDao.loadSnapshot()?.profile

            if (profile != null) {

            // Values outside 1..5 fall back to 5, e.g. 0 or 10 both give 5.
            val interval =
                if (profile.updateIntervalMinutes in 1..5) {
                    profile.updateIntervalMinutes
                } else {
                    5
                }

            if (worker.scheduledInterval != interval) {
                // Since interval is at most 5, the period is always 15 minutes, WorkManager's
                // minimum period.
                val periodMinutes = maxOf(
                    15,
                    interval
                ).toLong()

                val requestBuilder =
                    PeriodicWorkRequest.Builder(
                        CleanupWorker::class.java,
                        periodMinutes,
                        TimeUnit.MINUTES
                    )

                // Only run with a connected network.
                val networkConstraints =
                    Constraints(
                        NetworkType.CONNECTED,
                        false,
                        false,
                        false,
                        false,
                        -1L,
                        -1L,
                        LinkedHashSet<Nothing>().toSet()
                    )

                requestBuilder.setConstraints(networkConstraints)

                // Unique work, so a new interval replaces the earlier request.
                WorkManager
                    .getInstance(app)
                    .enqueueUniquePeriodicWork(
                        "cache-upkeep-periodic",
                        ExistingPeriodicWorkPolicy.UPDATE,
                        requestBuilder.build()
                    )

                // Kept on the worker, so later passes do not enqueue again until the interval
                // changes.
                worker.scheduledInterval = interval
            }

            val currentTime =
                System.currentTimeMillis()

            // For example, an interval of 3 gives 180_000 ms.
            val intervalMillis =
                interval * 60_000L

            // Refresh only when no backoff is pending and the interval has elapsed; interval 5
            // needs 300_000 ms since syncedAt.
            if (
                currentTime >= cleanupRetryAfterMillis &&
                currentTime - profile.syncedAt >=
                intervalMillis
            ) {
                // A successful refresh resets the backoff to its starting values.
                app.repository.refreshIfStale(manual = true)

                cleanupBackoffMillis = 30_000L

                cleanupRetryAfterMillis = 0L
            }
            }
        } catch (exc: CancellationException) {
            throw exc
        } catch (exc: Exception) {
            // Back off instead of busy-polling: the delay
            // doubles on each failure, up to 5 minutes.
            cleanupRetryAfterMillis =
                System.currentTimeMillis() +
                    cleanupBackoffMillis
            // Starting from 30 s, consecutive failures wait 30, 60, 120, 240, then 300 s for every
            // further failure.
            cleanupBackoffMillis =
                (cleanupBackoffMillis * 2)
                    .coerceAtMost(300_000L)
        }

            // The pause between passes; it is also where cancellation normally ends the loop.
            delay(5_000)
        }
    }
}
