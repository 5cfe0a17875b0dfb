package app.room

/** Stand-in for the Room invalidation-tracker internal whose trigger sync the copied library lambda calls. */
interface TableIdsHolder {
    suspend fun loadIds()
}
