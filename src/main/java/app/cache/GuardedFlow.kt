// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.cache

import kotlinx.coroutines.flow.Flow

/** The upstream flow that RetryFlowCollector recollects after a failure. */
interface GuardedFlow : Flow<Any?>
