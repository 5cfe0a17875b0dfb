// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.data

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/** Emits the names of the tables whose version changed since the last versions seen (all of them at first). */
class InvalidatedTablesCollector(
    private val currentVersions: Ref.ObjectRef<IntArray?>,
    private val collector: FlowCollector<*>,
    private val tableNames: Array<String>,
    private val tableIds: IntArray,
) : FlowCollector<IntArray> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: IntArray) {
        val previous = currentVersions.element
        currentVersions.element = value
        val changed = tableNames.filterIndexed { i, _ -> previous == null || previous[tableIds[i]] != value[tableIds[i]] }
        if (changed.isNotEmpty()) (collector as FlowCollector<Set<String>>).emit(changed.toSet())
    }
}
