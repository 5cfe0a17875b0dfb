// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

internal object CleanupLockedContinuation {
    /** Collects the flow; returns its failure, or null when it completes. A failure of the collector itself is rethrown. */
    suspend fun collectCatching(flow: Flow<Any?>, collector: FlowCollector<Any?>): Throwable? {
        val fromDownstream = Ref.ObjectRef<Any?>()
        try {
            flow.collect(DistinctStateCollector(collector, fromDownstream))
        } catch (e: Throwable) {
            if (e === fromDownstream.element) throw e
            return e
        }
        return null
    }
}
