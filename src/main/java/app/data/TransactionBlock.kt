package app.data

import kotlinx.coroutines.CoroutineScope

/** The block a Room transaction runs. */
typealias TransactionBlock = suspend CoroutineScope.() -> Any?
