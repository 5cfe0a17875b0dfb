package app.flow

import app.action.SinkAction
import app.sink.Sink
import app.sink.SinkEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ChainedCollector private constructor(
    private val mode: Int,
    private val first: Any,
    private val second: Any
) : FlowCollector<Any?> {
    constructor(
        downstream: FlowCollector<Any?>,
        action: suspend (Any?) -> Unit
    ) : this(0, downstream, action)

    constructor(
        first: Sink,
        second: SinkAction
    ) : this(1, first, second)

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        // Mode 0 runs the action first, so if it throws, the value is never emitted. Mode 1
        // requires a SinkEvent value.
        if (mode == 0) {
            (second as suspend (Any?) -> Unit)(value)
            (first as FlowCollector<Any?>).emit(value)
        } else {
            (first as Sink).dispatch(second as SinkAction, value as SinkEvent)
        }
    }
}

/** WorkManager's constraint listener call, under the name mode 1 uses. */
private fun Sink.dispatch(spec: SinkAction, state: SinkEvent) = onConstraintsStateChanged(spec, state)
