// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.data

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/** Marks a coroutine context as running inside a transaction on the given dispatcher. */
class TransactionContextElement(val transactionDispatcher: ContinuationInterceptor) :
    AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<TransactionContextElement>
}
