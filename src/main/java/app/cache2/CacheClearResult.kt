package app.cache2

/** Outcome of one cache cleanup: files deleted, files that could not be deleted, bytes freed. */
data class CacheClearResult(val removedCount: Int, val failedCount: Int, val freedBytes: Long)
