// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.data

import kotlinx.coroutines.CoroutineScope

/** The block a Room transaction runs. */
typealias TransactionBlock = suspend CoroutineScope.() -> Any?
