// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.data

import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.locks.ReentrantLock

/** Observer counts and table versions of a database's observed tables. */
class TableObserverTracker(val database: RoomDatabase, tableCount: Int) {
    val tableStates = TableStates(tableCount)
    val invalidatedTables = MutableStateFlow(IntArray(tableCount))

    class TableStates(tableCount: Int) {
        val lock = ReentrantLock()
        val observerCounts = LongArray(tableCount)
        var needsSync = false
        var forceSync = false
    }
}
