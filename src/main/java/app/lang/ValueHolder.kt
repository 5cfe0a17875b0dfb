// app.lang.ValueHolder is kotlin.jvm.internal.Ref.ObjectRef under the first commit's name.
package app.lang

typealias ValueHolder<T> = kotlin.jvm.internal.Ref.ObjectRef<T>
