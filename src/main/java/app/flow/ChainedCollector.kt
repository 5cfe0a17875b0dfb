/*
 * One FlowCollector with two behaviours fixed by the constructor used: run an action on each value
 * and then forward it downstream, or hand each value to a constraints listener as the state of a
 * fixed WorkSpec.
 */
package app.flow

import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.flow.FlowCollector

/**
 * The public constructors set mode only to 0 or 1, and mode decides how emit casts first and
 * second.
 */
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
        first: OnConstraintsStateChangedListener,
        second: WorkSpec
    ) : this(1, first, second)

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        // Mode 0 runs the action first, so if it throws, the value is never emitted. Mode 1
        // requires a ConstraintsState value.
        if (mode == 0) {
            (second as suspend (Any?) -> Unit)(value)
            (first as FlowCollector<Any?>).emit(value)
        } else {
            (first as OnConstraintsStateChangedListener).onConstraintsStateChanged(second as WorkSpec, value as ConstraintsState)
        }
    }
}
