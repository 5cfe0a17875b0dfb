/*
 * Keeps a local media cache and its Room records in step with a remote schedule. `update` and
 * `refreshIfStale` serialize on one `Mutex`; `performUpdate` publishes progress to `state`, and
 * `updateLocked` downloads files before replacing the database rows. `cleanup` deletes managed
 * files that no stored media row refers to. The mutex is not reentrant, so code that already holds
 * it calls `performUpdate` and `cleanupLocked` directly rather than the locking entry points.
 */
package app.cache2

import androidx.room.CoroutinesRoom
import app.api.RemoteApi
import app.remote.Schedule
import app.remote.Track
import app.settings.DisplaySettings
import app.storage.StorageBundle
import app.tvplayer.tasks.TvCoroutineTask
import rules.ContentRules
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext

class CacheRepository(
    val dao: CacheDao,
    private val settings: DisplaySettings,
    private val storage: StorageBundle,
    private val logger: HealthStore?
) {
    private val mutex = Mutex()
    /**
     * Room re-runs `loadSnapshot` whenever the schedules, media or profile tables change, and
     * emits each new snapshot.
     */
    val changes = CoroutinesRoom.createFlow(
        dao.database,
        true,
        arrayOf("schedules", "media", "profile"),
        Callable { dao.loadSnapshot() }
    )

    /**
     * Starts as a default `SyncStatus`; only `performUpdate` emits into it.
     */
    private val stateFlow = MutableStateFlow(SyncStatus())
    val state: StateFlow<SyncStatus> = stateFlow.asStateFlow()

    /**
     * Limpa apenas arquivos de cache próprio confirmadamente desconhecidos pelo Room.
     */
    @JvmName("cleanupLocked")
    suspend fun cleanup(force: Boolean): CacheClearResult = mutex.withLock {
        // File listing and deletion block, so they run on IO while the mutex is held.
        withContext(Dispatchers.IO) {
            cleanupLocked(force)
        }
    }

    /**
     * Runs without taking the mutex, because its caller `updateLocked` already holds it. Ordinary
     * failures are logged and swallowed so that a completed sync still counts as a success, while
     * cancellation is rethrown.
     */
    suspend fun cleanupDeferred() {
        try {
            cleanupLocked(force = false)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            logger?.addEvent("WARN", "STORAGE", "Limpeza adiada: ${error.message}")
        }
    }

    @JvmName("cleanupFiles")
    private suspend fun cleanupLocked(force: Boolean): CacheClearResult {
        val mediaCache = storage.mediaCache.also { it.ensureRoot() }
        // Paths still referenced by the stored snapshot are protected; with no snapshot the set is
        // empty.
        val activePaths = mediaCache.toManagedPaths(dao.snapshot()?.media.orEmpty().map(MediaEntity::localPath))

        var filesRemoved = 0
        var filesFailed = 0
        var bytesFreed = 0L

        // `orEmpty` covers `listFiles` returning null for a missing or unreadable root. Each file
        // is checked and deleted under the cache lock, so it cannot race with `replace` or a
        // lease.
        mediaCache.root.listFiles().orEmpty().forEach { file ->
            synchronized(mediaCache.lock) {
                val path = mediaCache.toManagedPath(file) ?: return@forEach
                // The third argument tells `isProtected` whether the file is a partial download.
                if (!file.isFile || mediaCache.isProtected(path, activePaths, file.name.endsWith(".part"))) {
                    return@forEach
                }

                // Sem força, arquivos completos com menos de 30 minutos são mantidos.
                if (!force && !file.name.endsWith(".part") &&
                    mediaCache.clock() - file.lastModified() < TimeUnit.MINUTES.toMillis(30)
                ) return@forEach

                // The size is read before deleting, since a deleted file reports length 0.
                val size = file.length()
                if (file.delete()) {
                    filesRemoved++
                    bytesFreed += size
                } else {
                    filesFailed++
                }
            }
        }

        // Descarta registros de acesso com 30 segundos ou mais.
        synchronized(mediaCache.lock) {
            // An entry released 30 000 ms or more ago is removed, and one released 29 999 ms ago
            // stays.
            mediaCache.releasedAt.entries.removeAll { mediaCache.clock() - it.value >= 30_000L }
        }

        val result = CacheClearResult(filesRemoved, filesFailed, bytesFreed)
        logger?.let { monitor ->
            synchronized(monitor) {
                // The monitor state is reloaded before the copy so that fields written elsewhere
                // are not overwritten.
                monitor.load()
                monitor.state = monitor.state.copy(
                    cleanupAt = System.currentTimeMillis(),
                    cleanupBytes = bytesFreed,
                    freedBytes = monitor.state.freedBytes + bytesFreed
                )
                // With nothing removed and nothing failed, the state is only persisted. Otherwise
                // an event is added, at WARN level if even one deletion failed.
                if (filesRemoved <= 0 && filesFailed <= 0) {
                    monitor.persist()
                } else {
                    monitor.addEvent(
                        if (filesFailed > 0) "WARN" else "INFO",
                        "STORAGE",
                        "Limpeza: $filesRemoved arquivos, $bytesFreed bytes liberados, $filesFailed falhas"
                    )
                }
            }
        }
        return result
    }

    /**
     * Atualiza o cache sob o mutex, publicando o andamento em [state].
     */
    @JvmName("updateLocked")
    suspend fun update(
        apiUrl: String,
        cdnUrl: String,
        clientId: Int,
        progress: (String) -> Unit
    ) = mutex.withLock {
        // Holding the mutex keeps updates, refreshes and `cleanup` from overlapping.
        performUpdate(apiUrl, cdnUrl, clientId, progress)
    }

    private suspend fun performUpdate(
        apiUrl: String,
        cdnUrl: String,
        clientId: Int,
        progress: (String) -> Unit
    ) {
        try {
            // Callers see "running" before any network work starts.
            stateFlow.emit(syncStatusOf(running = true, message = "Iniciando atualização…"))
            progress("Iniciando atualização…")
            withContext(Dispatchers.IO) {
                updateLocked(apiUrl, cdnUrl, clientId, progress)
            }
        } catch (error: CancellationException) {
            // `NonCancellable` lets the log write finish even though the coroutine is already
            // cancelled.
            withContext(NonCancellable + Dispatchers.IO) {
                logger?.addEvent("INFO", "CACHE", "Atualização cancelada preservando cache anterior")
            }
            stateFlow.emit(
                syncStatusOf(
                    running = false,
                    message = "Atualização adiada; programação local preservada."
                )
            )
            throw error
        } catch (error: Exception) {
            withContext(Dispatchers.IO) {
                logger?.recordSyncFailure(error.message)
            }

            stateFlow.emit(
                syncStatusOf(
                    running = false,
                    message = "Falha ao atualizar: ${error.message}. Nova tentativa automática; cache preservado.",
                    failed = true,
                    insufficientStorage = error is InsufficientStorageException
                )
            )
            throw error
        } finally {
            // Runs on every exit path and re-emits the last status through SyncStatus.stopped.
            stateFlow.emit(SyncStatus.stopped(stateFlow.value))
        }
    }

    /**
     * The whole sync, run under the mutex on IO: asks the API, downloads the media that are
     * missing or have the wrong size, and only then replaces profile, schedules and media in one
     * transaction. A refused licence comes back with empty lists and stores the profile alone.
     * RemoteSnapshot keeps its lists in Object fields, hence the casts.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("syncLocked")
    private suspend fun updateLocked(
        apiUrl: String,
        cdnUrl: String,
        clientId: Int,
        progress: (String) -> Unit
    ) {
        // Marks the attempt started before any request, so even a failed sync leaves a record.
        logger?.markAttemptStarted()
        try {
            progress("Consultando a programação…")
            val remote = TvCoroutineTask(RemoteApi(apiUrl)).syncRemoteAsSnapshotSuspend(clientId, "")
            val mediaCache = storage.mediaCache.also { it.ensureRoot() }
            // Surrounding spaces and trailing slashes are dropped so that `"$cdn/name"` has a
            // single separator. The hash input uses this normalized form, while the stored profile
            // keeps the raw `cdnUrl`.
            val cdn = cdnUrl.trim().trimEnd('/')
            val config = remote.config
            val profile = CleanupConfig(
                1, apiUrl, cdnUrl, config.clientId, config.title, config.blocked,
                config.licenseUntil, config.streaming, System.currentTimeMillis(), config.updateIntervalMinutes
            )
            // Schedules are sorted before storage, using `ItemIdComparator(1)`.
            val schedules = (remote.schedules as List<Schedule>).map {
                ScheduleEntity(
                    it.id, it.weekday, it.startMinute, it.startDate, it.endDate,
                    it.playlist, it.programId, it.spotId, it.priority, it.mode
                )
            }.sortedWith(ItemIdComparator(1))
            // A file is named after the SHA-256 of its download address, so equal media share it.
            val media = ((remote.tracks as List<Track>).map { it to false } + (remote.spots as List<Track>).map { it to true }).map { (track, spot) ->
                MediaEntity(
                    track.programId, track.id, spot, track.name, track.order, track.expectedBytes,
                    mediaCache.root.path + "/" + sha256("$cdn/${track.name}") + ".media"
                )
            }.sortedWith(TieBreakComparator(TieBreakComparator(ItemIdComparator(0), 0), 1))

            // A complete file is kept; with expectedBytes 0 (size unknown) any non-empty file is.
            val downloads = media.distinctBy(MediaEntity::localPath).filterNot(ContentRules::isComplete)
            // Sizes of 0 add nothing, so the total undercounts when sizes are unknown.
            val totalBytes = downloads.sumOf { it.expectedBytes }
            logger?.updateProgress(0, downloads.size, 0L, totalBytes)
            // The lease keeps the ".part" files from the cleanup while they are written.
            mediaCache.acquire(false).use { lease ->
                lease.updatePaths(ArrayList(downloads.map(MediaEntity::localPath)))
                var doneBytes = 0L
                downloads.forEachIndexed { index, item ->
                    coroutineContext.ensureActive()
                    progress("Baixando mídia ${index + 1} de ${downloads.size}…")
                    // The space check runs per file with that file's expected size, before it is
                    // written.
                    mediaCache.checkSpace(item.expectedBytes)
                    // The download goes to a `.part` file, and `replace` puts it at the final path
                    // only after the copy completes.
                    val part = File(item.localPath + ".part")
                    URL("$cdn/${item.name}").openStream().use { input ->
                        part.outputStream().use { input.copyTo(it) }
                    }
                    // Progress counts the bytes actually written, not `expectedBytes`.
                    doneBytes += part.length()
                    mediaCache.replace(part, File(item.localPath))
                    logger?.updateProgress(index + 1, downloads.size, doneBytes, totalBytes)
                }
            }

            // Rows are replaced only after every download has succeeded. Any earlier exception
            // leaves the previous profile, schedules and media untouched.
            dao.replaceEntriesAtomically(profile, schedules, media)
            logger?.recordOutcome("SUCCESS", "")
            progress("Programação atualizada.")
        } catch (error: CancellationException) {
            logger?.recordOutcome("CANCELLED", "")
            throw error
        }
        // Reached only on success, because every failure or cancellation above propagates out of
        // this method.
        cleanupDeferred()
    }

    /**
     * Produces 64 lowercase hex characters, two per digest byte.
     */
    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    suspend fun refreshIfStale(manual: Boolean) {
        mutex.withLock {
            // Without a stored profile there is nothing to refresh from.
            val profile = dao.snapshot()?.profile ?: return
            if (manual) {
                // Only a stored interval from 1 to 5 minutes is used, and anything else becomes 5.
                // With 3, a manual call 2 minutes after the last sync returns, and one 4 minutes
                // after proceeds; with 10 the limit is 5 minutes.
                val minutes = profile.updateIntervalMinutes.takeIf { it > 0 && it <= 5 } ?: 5
                if (System.currentTimeMillis() - profile.syncedAt < minutes * 60_000L) return
            }
            // Calls `performUpdate` rather than `update`, since calling `update` while holding the
            // non-reentrant mutex would suspend forever. A non-manual call always updates.
            performUpdate(profile.apiUrl, profile.cdnUrl, profile.clientId) {}
        }
    }

    /**
     * Lets callers outside this class start `cleanupDeferred` with a repository passed in.
     */
    companion object {
        /** The static form that HealthContinuation calls. */
        @JvmStatic
        suspend fun cleanupDeferred(owner: CacheRepository) = owner.cleanupDeferred()
    }
}

/** MediaCache.managedPaths for a Kotlin list; this file and StorageStatsCollector call it. */
internal fun MediaCache.toManagedPaths(paths: List<String>) = managedPaths(ArrayList(paths))

/**
 * The `failed` and `insufficientStorage` flags are false unless set, as for the starting and
 * cancelled states.
 */
private fun syncStatusOf(
    running: Boolean,
    message: String,
    failed: Boolean = false,
    insufficientStorage: Boolean = false
) = SyncStatus(running, message, failed, insufficientStorage)
