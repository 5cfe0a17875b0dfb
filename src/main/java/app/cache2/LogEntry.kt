package app.cache2

/** One line of the health log; [at] is the wall-clock time in milliseconds. */
data class LogEntry(
    @JvmField val at: Long,
    @JvmField val level: String,
    @JvmField val category: String,
    @JvmField val message: String,
)
