/*
 * Runs one of several suspend jobs picked by caseId against an untyped receiver, and the last one
 * builds a PlayerDiagnosticReport. The report reads the local database snapshot and scans the
 * media cache root under its lock to total valid, partial and removable files. It also counts
 * paths under playback leases, probes the active network, counts downloaded media and reads health
 * and display settings. A database failure becomes an error string instead of ending the report.
 */
package app.flow

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import app.cache2.MediaEntity
import app.cache2.PlayerDiagnosticReport
import app.cache2.StorageStats
import app.settings.DisplaySettings
import app.room.DatabaseSource
import app.room.RoomCoroutines
import app.room.TableIdsHolder
import app.tvplayer.tasks.CollectorTask
import app.cache2.HealthState
import app.cache2.LocalSnapshot
import app.cache2.toManagedPaths
import br.com.renroza.tvplayer.TvApplication
import kotlinx.coroutines.Deferred
import java.io.File
import java.util.concurrent.CancellationException

internal class StorageStatsCollector(
    private val caseId: Int,
    private val receiver: Any,
) {
    /**
     * Cases 0 to 3 each cast receiver to one fixed type; any other caseId, including a negative
     * one, treats it as TvApplication, so a wrong pairing fails with ClassCastException.
     */
    suspend operator fun invoke(): Any? = when (caseId) {
        0 -> (receiver as RetryFlowCollector).collect(CollectorTask)
        1 -> {
            (receiver as DatabaseSource).refresh()
            Unit
        }
        2 -> {
            (receiver as TableIdsHolder).loadIds()
            Unit
        }
        3 -> (receiver as Deferred<*>).await()
        else -> collectReport(receiver as TvApplication)
    }

    private suspend fun collectReport(app: TvApplication): PlayerDiagnosticReport {
        var localError: String? = null
        val localSnapshot = try {
            app.repository.dao.loadSnapshot()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            localError = RoomCoroutines.formatError(error.message ?: "Falha ao ler o banco local")
            null
        }
        // When the database read failed, the files now in the cache root are passed to
        // toManagedPaths as the references, in place of the snapshot's local paths.
        val cacheReferences = if (localError == null) {
            localSnapshot?.media.orEmpty().map { it.localPath }
        } else {
            app.mediaCache.value.root.listFiles().orEmpty().map { it.absolutePath }
        }
        val mediaCache = app.mediaCache.value
        val protectedPaths = mediaCache.toManagedPaths(cacheReferences)
        val files = mediaCache.root.listFiles().orEmpty()
        var validBytes = 0L
        var validFiles = 0
        var partialBytes = 0L
        var partialFiles = 0
        var removableBytes = 0L
        for (candidate in files) {
            // The lock is taken for each file rather than for the whole loop. An entry with no
            // managed path, or one that is not a regular file, is skipped.
            synchronized(mediaCache.lock) {
                val path = mediaCache.toManagedPath(candidate)
                if (path != null && candidate.isFile) {
                    val size = candidate.length()
                    // For three 10-byte files where one ends in .part, this gives partialFiles 1
                    // and partialBytes 10, and validFiles 2 and validBytes 20.
                    if (candidate.name.endsWith(".part")) {
                        partialBytes += size
                        partialFiles++
                    } else {
                        validBytes += size
                        validFiles++
                    }
                    if (!mediaCache.isProtected(path, protectedPaths, candidate.name.endsWith(".part"))) {
                        removableBytes += size
                    }
                }
            }
        }
        // A path held by several playback leases counts once.
        val protectedFiles = synchronized(mediaCache.lock) {
            mediaCache.leases.values
                .filter { it.playback }
                .flatMap { it.paths }
                .distinct()
                .size
        }
        // The parent directory is used when the root does not exist yet, and the total is 0 when
        // neither is available. A negative freeSpace result is clamped to 0.
        val totalSpace = (mediaCache.root.takeIf(File::exists) ?: mediaCache.root.parentFile)?.totalSpace ?: 0L
        val free = mediaCache.freeSpace.invoke()
        val stats = storageStatsOf(
            freeBytes = if (free >= 0L) free else 0L,
            totalBytes = totalSpace.coerceAtLeast(0L),
            validBytes = validBytes,
            validFiles = validFiles,
            partialBytes = partialBytes,
            partialFiles = partialFiles,
            removableBytes = removableBytes,
            protectedFiles = protectedFiles,
        )
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
        // Null capabilities, as when there is no active network, give OFFLINE.
        val network = when {
            capabilities == null -> "OFFLINE"
            capabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            ) -> "VALIDATED"
            else -> "CONNECTED"
        }
        // Conta as mídias cujo arquivo local existe e tem o tamanho esperado.
        val downloadedMedia = localSnapshot?.media.orEmpty()
            .distinctBy(MediaEntity::localPath)
            .count { media ->
                val file = File(media.localPath)
                // Media that share a localPath count once, and expectedBytes 0 accepts any
                // non-empty file.
                file.isFile &&
                    file.length() > 0L &&
                    (media.expectedBytes == 0L || file.length() == media.expectedBytes)
            }
        val settings = DisplaySettings(app)
        // load and the state read happen inside one synchronized block on the store.
        val healthState = app.healthStore.value.let { store ->
            synchronized(store) {
                store.load()
                store.state
            }
        }
        val generatedAt = System.currentTimeMillis()
        val rotation = settings.videoRotation
        // The overlay permission counts as granted below Android Q without calling
        // canDrawOverlays. Auto start defaults to true when the preference is unset.
        return playerDiagnosticReportOf(
            snapshot = localSnapshot,
            healthState = healthState,
            storage = stats,
            network = network,
            downloadedMediaCount = downloadedMedia,
            generatedAt = generatedAt,
            videoRotationDegrees = rotation.degrees,
            autoStartEnabled = settings.prefs.getBoolean("auto_start_enabled", true),
            overlayPermissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                Settings.canDrawOverlays(app),
            error = localError,
        )
    }
}

// The report's parts by argument name, which Kotlin allows only for Kotlin functions: these build the
// Java classes of app.cache2.

private fun storageStatsOf(
    freeBytes: Long,
    totalBytes: Long,
    validBytes: Long,
    validFiles: Int,
    partialBytes: Long,
    partialFiles: Int,
    removableBytes: Long,
    protectedFiles: Int,
) = app.cache2.StorageStats(freeBytes, totalBytes, validBytes, validFiles, partialBytes, partialFiles, removableBytes, protectedFiles)

private fun playerDiagnosticReportOf(
    snapshot: LocalSnapshot?,
    healthState: HealthState,
    storage: app.cache2.StorageStats,
    network: String,
    downloadedMediaCount: Int,
    generatedAt: Long,
    videoRotationDegrees: Int,
    autoStartEnabled: Boolean,
    overlayPermissionGranted: Boolean,
    error: String?,
) = app.cache2.PlayerDiagnosticReport(
    snapshot, healthState, storage, network, downloadedMediaCount, generatedAt, videoRotationDegrees,
    autoStartEnabled, overlayPermissionGranted, error
)
