// Stand-in for a library internal that no public API reaches, used only by a copy of library code (see README).
package app.room

/** Stand-in for the Room invalidation-tracker internal whose sync the copied library lambda calls. */
interface DatabaseSource {
    suspend fun refresh()
}
