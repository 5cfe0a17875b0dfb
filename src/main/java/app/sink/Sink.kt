// app.sink.Sink is androidx.work.impl.constraints.OnConstraintsStateChangedListener and app.sink.SinkEvent is
// androidx.work.impl.constraints.ConstraintsState, under the first commit's names.
package app.sink

typealias Sink = androidx.work.impl.constraints.OnConstraintsStateChangedListener
typealias SinkEvent = androidx.work.impl.constraints.ConstraintsState
