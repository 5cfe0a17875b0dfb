// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.data

import androidx.room.RoomDatabase
import kotlin.coroutines.CoroutineContext

/** The context that database work outside a transaction runs on. */
fun databaseContext(database: RoomDatabase, inTransaction: Boolean): CoroutineContext = database.getQueryContext()
