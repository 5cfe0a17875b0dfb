/*
 * A FlowCollector that shares a Ref.ObjectRef with its creator. In mode 0 it skips any value equal
 * to the last one forwarded, and in mode 1 it forwards each value and stores in the ref any
 * exception the next collector throws.
 */
package app.flow

import app.tvplayer.tasks.UnsetToken
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class DistinctStateCollector private constructor(
    private val mode: Int,
    private val state: Ref.ObjectRef<Any?>,
    private val upstream: FlowCollector<Any?>
) : FlowCollector<Any?> {
    constructor(
        unused: CacheStateCopy,
        state: Ref.ObjectRef<Any?>,
        upstream: FlowCollector<Any?>
    ) : this(0, state, upstream)

    constructor(
        upstream: FlowCollector<Any?>,
        state: Ref.ObjectRef<Any?>
    ) : this(1, state, upstream)

    override suspend fun emit(value: Any?) {
        if (mode == 0) {
            val previous = state.element
            // The ref holds UnsetToken before the first value, so that value passes; values 1, 1,
            // 2 forward only 1 and 2.
            if (previous === UnsetToken || previous != value) {
                state.element = value
                upstream.emit(value)
            }
        } else {
            // Guarda a falha do coletor seguinte antes de relançá-la.
            try {
                upstream.emit(value)
            } catch (error: Throwable) {
                state.element = error
                throw error
            }
        }
    }
}
