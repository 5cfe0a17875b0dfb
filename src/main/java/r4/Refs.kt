// r4.j_2 is kotlin.jvm.internal.Ref.BooleanRef and r4.k_2 is kotlin.jvm.internal.Ref.ObjectRef<Any?>, under the first commit's names.
package r4

typealias j_2 = kotlin.jvm.internal.Ref.BooleanRef

/** The captured-variable box that the diagnostics and setup actions share. */
typealias k_2 = kotlin.jvm.internal.Ref.ObjectRef<Any?>
