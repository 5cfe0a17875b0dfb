// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.flow

import app.data.TableObserverTracker
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Marks the tracker's observed tables as synced. */
class TriggerSyncBlock(
    private val tracker: TableObserverTracker,
    continuation: Continuation<*>?,
    variant: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        tracker.tableStates.needsSync = false
    }
}
