// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.work

import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.Executor

/** Runs the task on the executor and completes the future with its result or failure. */
class ExecutorResolver(
    variant: Int,
    private val executor: Executor,
    private val task: () -> Any?,
) : CallbackToFutureAdapter.Resolver<Any?> {
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        executor.execute {
            try {
                completer.set(task())
            } catch (e: Throwable) {
                completer.setException(e)
            }
        }
        return "setForegroundAsync"
    }
}
