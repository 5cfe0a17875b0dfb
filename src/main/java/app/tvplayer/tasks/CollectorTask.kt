// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.tvplayer.tasks

import kotlinx.coroutines.flow.FlowCollector

/** A collector that drops every value: the stand-in for kotlinx's internal NopCollector that launchIn collects with. */
object CollectorTask : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {}
}
