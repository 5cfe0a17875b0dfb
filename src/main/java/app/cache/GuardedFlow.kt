// Stand-in for a library internal that no public API reaches, used only by a first-commit library copy (see README).
package app.cache

import kotlinx.coroutines.flow.Flow

/** The upstream flow that RetryFlowCollector recollects after a failure. */
interface GuardedFlow : Flow<Any?>
