/*
 * Runs one of five suspend tasks picked by an integer state, reading its inputs from four untyped
 * fields whose meaning changes with the state. State 0 gets a worker's foreground info and applies
 * it through a foreground updater on the worker's serial executor, suspending on the resulting
 * future. State 1 runs a transaction block in a context built from the caller's dispatcher and
 * passes the result to a waiting continuation. State 2 counts observers per table, may sync
 * triggers, then forwards invalidated tables to a flow collector. State 3 runs a repository sync
 * for a player view model and shows the outcome in its UI state, and any other state runs a block
 * under a mutex.
 */
package app.worker

import android.content.Context
import app.cache2.InsufficientStorageException
import app.callbacks.SyncCallback
import app.concurrent.CancelFutureHandler
import com.google.common.util.concurrent.Uninterruptibles
import androidx.concurrent.futures.DirectExecutor
import app.data.AppDatabase
import app.data.InvalidatedTablesCollector
import app.data.TableObserverTracker
import app.data.TransactionBlock
import app.data.TransactionContextElement
import app.data.databaseContext
import androidx.concurrent.futures.CallbackToFutureAdapter.getFuture as futureOf
import app.diagnostics.PlayerState
import app.diagnostics.PlayerViewModel
import app.flow.TriggerSyncBlock
import kotlin.jvm.internal.Ref.ObjectRef
import androidx.work.ListenableWorker
import app.work.ExecutorResolver
import androidx.work.ForegroundInfo
import androidx.work.Logger
import app.work.impl.FutureResumer
import androidx.work.impl.awaitWithin
import androidx.work.impl.model.WorkSpec
import androidx.work.ForegroundUpdater
import androidx.work.impl.utils.taskexecutor.SerialExecutor as SerialTaskExecutor
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import kotlin.concurrent.withLock
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.resume

/**
 * Suspend block whose work is chosen by [state]; the receiver is the scope or
 * flow collector the block runs on.
 */
class WorkerCoroutine(
    private val state: Int,
    private val subject: Any?,
    private val source: Any?,
    private val target: Any?,
    private val argument: Any?,
) : suspend (Any?) -> Any? {

    /**
     * Each branch casts the constructor fields to the types it needs, so a field of the wrong type
     * for the given state fails with ClassCastException at its cast.
     */
    override suspend fun invoke(receiver: Any?): Any? {
        when (state) {
            0 -> {
                val workSpec = source as WorkSpec
                val worker = subject as ListenableWorker
                // A null foreground info becomes an IllegalStateException naming the worker class,
                // because a worker marked important must provide one.
                val foregroundInfo = worker.getForegroundInfoAsync().awaitWithin(worker) as ForegroundInfo?
                    ?: throw IllegalStateException(
                        "Worker was marked important (${workSpec.workerClassName}) but did not provide ForegroundInfo"
                    )
                Logger.get()
                val updater = target as ForegroundUpdater
                val context = argument as Context
                val workId = worker.id
                val executor = worker.taskExecutor.serialTaskExecutor as SerialTaskExecutor
                val task = ForegroundUpdateTask(updater, workId, foregroundInfo, context)
                // futureOf wraps the update task in a ListenableFuture that ExecutorResolver
                // completes through a CallbackToFutureAdapter completer.
                val future = futureOf(ExecutorResolver(0, executor, task))
                try {
                    if (future.isDone) {
                        // If the update has already finished, its value is read without
                        // suspending; getUninterruptibly returns at once here because isDone is
                        // already true.
                        return Uninterruptibles.getUninterruptibly(future)
                    }
                } catch (e: ExecutionException) {
                    // ExecutionException only wraps the update's own failure, so its cause is
                    // rethrown to the caller unchanged.
                    throw e.cause!!
                }
                // Waits for the future without blocking; cancelling the coroutine cancels the future
                return suspendCancellableCoroutine<Any?> { continuation ->
                    future.addListener(FutureResumer(future, continuation, 1), DirectExecutor.INSTANCE)
                    continuation.invokeOnCancellation(CancelFutureHandler(future))
                }
            }
            1 -> {
                val scope = receiver as CoroutineScope
                // The transaction reuses the dispatcher of the calling scope; the !! throws if the
                // scope has no ContinuationInterceptor.
                val dispatcher = scope.coroutineContext[ContinuationInterceptor]!!
                val database = source as AppDatabase
                val context = dispatcher + TransactionContextElement(dispatcher)
                // The context is built in layers: the dispatcher, then a TransactionContextElement
                // that remembers it, then the database's suspendingTransactionContext thread
                // local, which is set to this context on whichever thread the block resumes.
                val transactionContext = context + database.suspendingTransactionContext.asContextElement(context)
                val continuation = target as CancellableContinuation<Any?>
                val result = withContext(transactionContext, argument as TransactionBlock)
                // The result goes to the continuation given in target instead of being returned.
                // If the block throws, resume is skipped and the exception leaves invoke.
                continuation.resume(result)
                return Unit
            }
            2 -> {
                val collector = receiver as FlowCollector<*>
                val tableIds = target as IntArray
                val tracker = source as TableObserverTracker
                val states = tracker.tableStates
                // Registers the observer; triggers are synced when a table gets its first observer or a sync is pending
                val shouldSync = states.lock.withLock {
                    var firstObserver = false
                    for (tableId in tableIds) {
                        // The post-increment compares the old count, so only a table going from 0
                        // to 1 observers sets needsSync. For example, ids [0, 1] with counts [0,
                        // 2] end as [1, 3], and only table 0 sets the flag.
                        if (states.observerCounts[tableId]++ == 0L) {
                            states.needsSync = true
                            firstObserver = true
                        }
                    }
                    // This is decided under the lock, so it matches the counts just written.
                    firstObserver || states.needsSync || states.forceSync
                }
                if (shouldSync) {
                    val context = databaseContext(tracker.database, false)
                    // The trigger sync runs outside the lock, so other observers can register
                    // while it runs.
                    withContext(context, TriggerSyncBlock(tracker, null, 2))
                }
                // Collection never completes normally; the observer is released when it fails or is cancelled
                try {
                    // The collector receives the table names from argument, the ids from target
                    // and a fresh ObjectRef.
                    tracker.invalidatedTables.collect(
                        InvalidatedTablesCollector(ObjectRef(), collector, argument as Array<String>, tableIds)
                    )
                } finally {
                    states.lock.withLock {
                        var lastObserver = false
                        for (tableId in tableIds) {
                            // The post-decrement mirrors registration: a table dropping from 1 to
                            // 0 observers sets needsSync for a later sync.
                            if (states.observerCounts[tableId]-- == 1L) {
                                states.needsSync = true
                                lastObserver = true
                            }
                        }
                        lastObserver || states.needsSync || states.forceSync
                    }
                }
            }
            3 -> {
                val viewModel = subject as PlayerViewModel
                val uiState = viewModel.state
                try {
                    // The third value is parsed with toIntOrNull, so "12" gives 12, while "abc" or
                    // a number too large for an Int gives 0.
                    viewModel.repository.update(
                        source as String,
                        target as String,
                        (argument as String).toIntOrNull() ?: 0,
                        SyncCallback(viewModel),
                    )
                } catch (e: CancellationException) {
                    // Cancellation is rethrown before the generic Exception handler, so a
                    // cancelled sync is never shown as an error.
                    throw e
                } catch (e: Exception) {
                    // storageFull is true only for InsufficientStorageException, and a failure
                    // without a message uses the fallback text.
                    uiState.update {
                        it.copy(
                            errorMessage = "Falha ao sincronizar: " + (e.message ?: "erro desconhecido") +
                                ". Consulte o status do cache local.",
                            showError = true,
                            storageFull = e is InsufficientStorageException,
                        )
                    }
                } finally {
                    // This runs after success, failure and cancellation, so the syncing flag is
                    // cleared in every case.
                    uiState.update { it.copy(isSyncing = false) }
                }
                return Unit
            }
            else -> {
                val mutex = target as Mutex
                val block = argument as suspend CoroutineScope.() -> Any?
                mutex.withLock {
                    // The block runs in its own coroutineScope inside the lock, so the mutex is
                    // released only after every child the block launches has finished.
                    coroutineScope { block() }
                }
                // The block's result is dropped, and callers get Unit.
                return Unit
            }
        }
    }
}

// PlayerState's copy with the fields that the sync sets; masks 19 and 61 keep the other fields as
// they are.
private fun PlayerState.copy(errorMessage: String, showError: Boolean, storageFull: Boolean) =
    PlayerState.copy(this, null, false, errorMessage, showError, false, storageFull, 19)

/**
 * This is the update the state 3 sync applies when it ends, whatever the outcome.
 */
private fun PlayerState.copy(isSyncing: Boolean) = PlayerState.copy(this, null, isSyncing, "", false, false, false, 61)
