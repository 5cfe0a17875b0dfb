// app.action.SinkAction is androidx.work.impl.model.WorkSpec under the first commit's name.
package app.action

typealias SinkAction = androidx.work.impl.model.WorkSpec
