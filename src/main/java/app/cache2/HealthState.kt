/*
 * Holds sync progress and cleanup totals as an immutable value. Outcome and error default to
 * "NONE" and an empty string; counters and times default to zero. Mask bit n is 1 shl n, counted
 * in primary-constructor parameter order from attemptAt at 0 to events at 14. Example for the
 * secondary constructor: mask 16392 (8 plus 16384) resets outcome to "NONE" and events to empty,
 * while the other persisted fields come from the arguments. Where a bit is clear, outcome, error
 * and events must be non-null, or !! throws NullPointerException.
 */
package app.cache2

/**
 * Sync health kept by HealthStore. Java reads the fields directly; the masked constructor and the
 * static copy are the shapes HealthStore calls: a set bit at a field's position keeps the default
 * (constructor) or the current value (copy) instead of the argument.
 */
data class HealthState(
    @JvmField val attemptAt: Long = 0L,
    @JvmField val successAt: Long = 0L,
    @JvmField val endAt: Long = 0L,
    @JvmField val outcome: String = "NONE",
    @JvmField val error: String = "",
    @JvmField val errorAt: Long = 0L,
    @JvmField val running: Boolean = false,
    @JvmField val doneFiles: Int = 0,
    @JvmField val totalFiles: Int = 0,
    @JvmField val doneBytes: Long = 0L,
    @JvmField val totalBytes: Long = 0L,
    @JvmField val cleanupAt: Long = 0L,
    @JvmField val cleanupBytes: Long = 0L,
    @JvmField val freedBytes: Long = 0L,
    @JvmField val events: List<LogEntry> = emptyList(),
) {
    /** The persisted fields only; progress (bits 6 to 10) always starts at its defaults. */
    constructor(
        attemptAt: Long, successAt: Long, endAt: Long, outcome: String?, error: String?, errorAt: Long,
        cleanupAt: Long, cleanupBytes: Long, freedBytes: Long, events: List<LogEntry>?, mask: Int,
    ) : this(
        if ((mask and 1) != 0) 0L else attemptAt,
        if ((mask and 2) != 0) 0L else successAt,
        if ((mask and 4) != 0) 0L else endAt,
        if ((mask and 8) != 0) "NONE" else outcome!!,
        if ((mask and 16) != 0) "" else error!!,
        if ((mask and 32) != 0) 0L else errorAt,
        cleanupAt = if ((mask and 2048) != 0) 0L else cleanupAt,
        cleanupBytes = if ((mask and 4096) != 0) 0L else cleanupBytes,
        freedBytes = if ((mask and 8192) != 0) 0L else freedBytes,
        events = if ((mask and 16384) != 0) emptyList() else events!!,
    )

    companion object {
        // JvmStatic lets Java call HealthState.copy directly. With mask 32767, all fifteen bits
        // set, the result equals state; with mask 0, every field comes from the arguments.
        @JvmStatic
        fun copy(
            state: HealthState, attemptAt: Long, successAt: Long, endAt: Long, outcome: String?, error: String?,
            errorAt: Long, running: Boolean, doneFiles: Int, totalFiles: Int, doneBytes: Long, totalBytes: Long,
            cleanupAt: Long, cleanupBytes: Long, freedBytes: Long, events: List<LogEntry>?, mask: Int,
        ) = HealthState(
            if ((mask and 1) != 0) state.attemptAt else attemptAt,
            if ((mask and 2) != 0) state.successAt else successAt,
            if ((mask and 4) != 0) state.endAt else endAt,
            if ((mask and 8) != 0) state.outcome else outcome!!,
            if ((mask and 16) != 0) state.error else error!!,
            if ((mask and 32) != 0) state.errorAt else errorAt,
            if ((mask and 64) != 0) state.running else running,
            if ((mask and 128) != 0) state.doneFiles else doneFiles,
            if ((mask and 256) != 0) state.totalFiles else totalFiles,
            if ((mask and 512) != 0) state.doneBytes else doneBytes,
            if ((mask and 1024) != 0) state.totalBytes else totalBytes,
            if ((mask and 2048) != 0) state.cleanupAt else cleanupAt,
            if ((mask and 4096) != 0) state.cleanupBytes else cleanupBytes,
            if ((mask and 8192) != 0) state.freedBytes else freedBytes,
            if ((mask and 16384) != 0) state.events else events!!,
        )
    }
}
