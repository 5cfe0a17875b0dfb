package app.room

/** Stand-in for the Room invalidation-tracker internal whose sync the copied library lambda calls. */
interface DatabaseSource {
    suspend fun refresh()
}
