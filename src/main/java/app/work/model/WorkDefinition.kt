// app.work.model.WorkDefinition is androidx.work.impl.model.WorkSpec under the first commit's name.
package app.work.model

typealias WorkDefinition = androidx.work.impl.model.WorkSpec
