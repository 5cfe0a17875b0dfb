/*
 * A Flow with two behaviours fixed by the constructor. Mode 0 collects a GuardedFlow again after
 * each failure for as long as block allows that attempt, and mode 1 wraps the collector in a
 * ChainedCollector so an action runs before each value goes on.
 */
package app.flow

import app.cache.GuardedFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RetryFlowCollector private constructor(
    private val mode: Int,
    private val upstream: Flow<Any?>,
    private val block: Any
) : Flow<Any?> {
    constructor(
        upstream: GuardedFlow,
        block: suspend (Long) -> Boolean
    ) : this(0, upstream, block)

    constructor(
        upstream: Flow<Any?>,
        action: suspend (Any?) -> Unit
    ) : this(1, upstream, action)

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        if (mode == 0) {
            var attempt = 0L
            while (true) {
                // A null result ends collect; otherwise block sees attempts 0, 1, 2 in turn, and a
                // false answer rethrows that failure.
                val failure = CleanupLockedContinuation.collectCatching(
                    upstream as GuardedFlow,
                    collector
                ) ?: return
                if (!(block as suspend (Long) -> Boolean)(attempt)) throw failure
                attempt++
            }
        } else {
            upstream.collect(ChainedCollector(collector, block as suspend (Any?) -> Unit))
        }
    }
}
