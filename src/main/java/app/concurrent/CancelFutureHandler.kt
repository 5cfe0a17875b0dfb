// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.concurrent

import com.google.common.util.concurrent.ListenableFuture

/** Cancels the awaited future when the waiting coroutine is cancelled. */
class CancelFutureHandler(private val future: ListenableFuture<*>) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        future.cancel(false)
    }
}
