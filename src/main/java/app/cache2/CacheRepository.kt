package app.cache2

import androidx.room.CoroutinesRoom
import app.api.RemoteApi
import app.remote.Schedule
import app.remote.Track
import app.cache2.HealthStore as AdvancedHealthMonitor
import app.cache2.syncStatusOf as SyncStatus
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
    private val logger: AdvancedHealthMonitor?
) {
    private val mutex = Mutex()
    /**
     * Re-runs loadSnapshot inside a transaction whenever the schedules, media or profile table
     * changes.
     */
    val changes = CoroutinesRoom.createFlow(
        dao.database,
        true,
        arrayOf("schedules", "media", "profile"),
        Callable { dao.loadSnapshot() }
    )

    private val stateFlow = MutableStateFlow(SyncStatus())
    val state: StateFlow<SyncStatus> = stateFlow.asStateFlow()

    /**
     * Limpa apenas arquivos de cache próprio confirmadamente desconhecidos pelo Room.
     */
    @JvmName("cleanupLocked")
    suspend fun cleanup(force: Boolean): CacheClearResult = mutex.withLock {
        withContext(Dispatchers.IO) {
            cleanupLocked(force)
        }
    }

    /**
     * Runs without taking the mutex. Only failures other than cancellation are swallowed and
     * logged.
     */
    suspend fun cleanupDeferred() {
        try {
            cleanupLocked(force = false)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            logger?.log("WARN", "STORAGE", "Limpeza adiada: ${error.message}")
        }
    }

    @JvmName("cleanupFiles")
    private suspend fun cleanupLocked(force: Boolean): CacheClearResult {
        val mediaCache = storage.mediaCache.also { it.ensureRoot() }
        // With no snapshot the active set is empty, so only isProtected and the age rule keep a
        // file.
        val activePaths = mediaCache.toManagedPaths(dao.snapshot()?.entries.orEmpty().map(CachedEntry::path))

        var filesRemoved = 0
        var filesFailed = 0
        var bytesFreed = 0L

        // A null listing leaves nothing to delete and all counters at zero.
        mediaCache.root.listFiles().orEmpty().forEach { file ->
            synchronized(mediaCache.lock) {
                val path = mediaCache.toManagedPath(file) ?: return@forEach
                // Directories are skipped, and isProtected is told whether the file is a partial
                // download.
                if (!file.isFile || mediaCache.isProtected(path, activePaths, file.name.endsWith(".part"))) {
                    return@forEach
                }

                // Sem força, arquivos completos com menos de 30 minutos são mantidos.
                if (!force && !file.name.endsWith(".part") &&
                    mediaCache.clock() - file.lastModified() < TimeUnit.MINUTES.toMillis(30)
                ) return@forEach

                // Size is read before deleting, so bytesFreed counts what the file held.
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
            mediaCache.accessTimes.entries.removeAll { mediaCache.clock() - it.value >= 30_000L }
        }

        val result = CacheClearResult(filesRemoved, filesFailed, bytesFreed)
        logger?.let { monitor ->
            synchronized(monitor) {
                monitor.refresh()
                monitor.state = monitor.state.copy(
                    lastCleanupAt = System.currentTimeMillis(),
                    lastCleanupBytes = bytesFreed,
                    totalCleanupBytes = monitor.state.totalCleanupBytes + bytesFreed
                )
                // With nothing removed or failed, the new totals are persisted without writing a
                // log line.
                if (filesRemoved <= 0 && filesFailed <= 0) {
                    monitor.persist()
                } else {
                    monitor.log(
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
        urlConfig: String,
        email: String,
        configId: Int,
        progress: (String) -> Unit
    ) = mutex.withLock {
        performUpdate(urlConfig, email, configId, progress)
    }

    private suspend fun performUpdate(
        urlConfig: String,
        email: String,
        configId: Int,
        progress: (String) -> Unit
    ) {
        try {
            stateFlow.emit(SyncStatus(running = true, message = "Iniciando atualização…"))
            progress("Iniciando atualização…")
            withContext(Dispatchers.IO) {
                updateLocked(urlConfig, email, configId, progress)
            }
        } catch (error: CancellationException) {
            // NonCancellable lets the log write finish even though this coroutine is already
            // cancelled.
            withContext(NonCancellable + Dispatchers.IO) {
                logger?.log("INFO", "CACHE", "Atualização cancelada preservando cache anterior")
            }
            stateFlow.emit(
                SyncStatus(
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
                SyncStatus(
                    running = false,
                    message = "Falha ao atualizar: ${error.message}. Nova tentativa automática; cache preservado.",
                    failed = true,
                    insufficientStorage = error is InsufficientStorageException
                )
            )
            throw error
        } finally {
            // Runs on every exit path and re-emits the last status through asStopped.
            stateFlow.emit(stateFlow.value.asStopped())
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
        urlConfig: String,
        email: String,
        configId: Int,
        progress: (String) -> Unit
    ) {
        logger?.markAttemptStarted()
        try {
            progress("Consultando a programação…")
            val remote = TvCoroutineTask(RemoteApi(urlConfig)).syncRemoteAsSnapshotSuspend(configId, "")
            val mediaCache = storage.mediaCache.also { it.ensureRoot() }
            val cdn = email.trim().trimEnd('/')
            val config = remote.config
            val profile = CleanupConfig(
                1, urlConfig, email, config.clientId, config.title, config.blocked,
                config.licenseUntil, config.streaming, System.currentTimeMillis(), config.updateIntervalMinutes
            )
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
            val totalBytes = downloads.sumOf { it.expectedBytes }
            logger?.updateProgress(0, downloads.size, 0L, totalBytes)
            // The lease keeps the ".part" files from the cleanup while they are written.
            mediaCache.acquire(false).use { lease ->
                lease.updatePaths(ArrayList(downloads.map(MediaEntity::localPath)))
                var doneBytes = 0L
                downloads.forEachIndexed { index, item ->
                    coroutineContext.ensureActive()
                    progress("Baixando mídia ${index + 1} de ${downloads.size}…")
                    mediaCache.checkSpace(item.expectedBytes)
                    val part = File(item.localPath + ".part")
                    URL("$cdn/${item.name}").openStream().use { input ->
                        part.outputStream().use { input.copyTo(it) }
                    }
                    doneBytes += part.length()
                    mediaCache.replace(part, File(item.localPath))
                    logger?.updateProgress(index + 1, downloads.size, doneBytes, totalBytes)
                }
            }

            dao.replaceEntriesAtomically(profile, schedules, media)
            logger?.recordOutcome("SUCCESS", "")
            progress("Programação atualizada.")
        } catch (error: CancellationException) {
            logger?.recordOutcome("CANCELLED", "")
            throw error
        }
        cleanupDeferred()
    }

    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    suspend fun refreshIfStale(manual: Boolean) {
        mutex.withLock {
            // Without stored metadata there is nothing to refresh from.
            val metadata = dao.snapshot()?.metadata ?: return
            if (manual) {
                // Values outside 1..5 fall back to 5. For example, 3 skips a manual refresh
                // fetched under 3 minutes ago, while 0 or 10 use 5. A non-manual call always
                // updates.
                val minutes = metadata.maxAgeMinutes.takeIf { it > 0 && it <= 5 } ?: 5
                if (System.currentTimeMillis() - metadata.fetchedAt < minutes * 60_000L) return
            }
            // Calls performUpdate directly because the mutex is already held and Mutex is not
            // reentrant.
            performUpdate(metadata.urlConfig, metadata.emailConfig, metadata.configId) {}
        }
    }

    companion object {
        /** The static form that HealthContinuation calls. */
        @JvmStatic
        suspend fun cleanupDeferred(owner: CacheRepository) = owner.cleanupDeferred()
    }
}

// The calls above use the first commit's names; these map them to MediaCache, HealthState,
// SyncStatus, LocalSnapshot and CleanupConfig.

/** MediaCache.managedPaths for a Kotlin list, under the name this file and StorageStatsCollector call. */
internal fun MediaCache.toManagedPaths(paths: List<String>) = managedPaths(ArrayList(paths))

private val MediaCache.accessTimes get() = releasedAt

private typealias CachedEntry = MediaEntity

private val CachedEntry.path: String get() = localPath

private fun HealthState.copy(lastCleanupAt: Long, lastCleanupBytes: Long, totalCleanupBytes: Long) =
    copy(cleanupAt = lastCleanupAt, cleanupBytes = lastCleanupBytes, freedBytes = totalCleanupBytes)

private val HealthState.totalCleanupBytes get() = freedBytes

private fun syncStatusOf(
    running: Boolean,
    message: String,
    failed: Boolean = false,
    insufficientStorage: Boolean = false
) = app.cache2.SyncStatus(running, message, failed, insufficientStorage)

private fun SyncStatus.asStopped() = SyncStatus.stopped(this)

private val LocalSnapshot.entries get() = media

private val LocalSnapshot.metadata get() = profile

private val CleanupConfig.maxAgeMinutes get() = updateIntervalMinutes

private val CleanupConfig.fetchedAt get() = syncedAt

private val CleanupConfig.urlConfig get() = apiUrl

private val CleanupConfig.emailConfig get() = cdnUrl

private val CleanupConfig.configId get() = clientId
