package app.cache

import kotlinx.coroutines.flow.Flow

/** The upstream flow that RetryFlowCollector recollects after a failure. */
interface GuardedFlow : Flow<Any?>
