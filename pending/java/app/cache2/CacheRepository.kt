package app.cache2

import androidx.room.CoroutinesRoom
import app.settings.AppSettingsStore
import app.storage.StorageBundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

class CacheRepository(
    private val dao: CacheDao,
    private val settings: AppSettingsStore,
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
}
