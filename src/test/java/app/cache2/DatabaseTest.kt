/*
 * Checks under Robolectric that the player database writes a whole snapshot and reads it back, and
 * that a file built at schema version 1 still opens. The first test writes a profile, schedules
 * and media with replaceEntriesAtomically, compares them with what loadSnapshot returns, then
 * writes a smaller set and reads it again through snapshot(). The second test builds version-1
 * tables with raw SQL and then opens the same file with AppDatabase.create.
 */
package app.cache2

import android.database.sqlite.SQLiteDatabase
import app.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun replaceAllThenReadSnapshotBack() = runBlocking {
        val db = AppDatabase.create(app)
        val dao = db.playerDao
        // Nothing has been written yet, so the stored snapshot is null.
        assertNull(withContext(Dispatchers.IO) { dao.loadSnapshot() })

        val first = CleanupConfig(1, "http://api/", "http://cdn/", 1234, "Loja Centro", false, "2030-01-01", false, 1000L, 5)
        val schedules = listOf(
            ScheduleEntity(7, 1, 480, "2024-01-01", "2030-12-31", true, 3, 0, 1, 0),
            ScheduleEntity(7, 2, 480, "2024-01-01", "2030-12-31", true, 3, 0, 1, 0),
            ScheduleEntity(8, 3, 600, "2024-02-01", "2024-12-31", false, 0, 5, 2, 1)
        )
        val media = listOf(
            MediaEntity(3, 10, false, "a.mp4", 1, 100L, "/m/" + "a".repeat(64) + ".media"),
            MediaEntity(3, 10, false, "a.mp4", 2, 100L, "/m/" + "a".repeat(64) + ".media"),
            MediaEntity(0, 11, true, "b.mp4", 0, 0L, "/m/" + "b".repeat(64) + ".media")
        )
        dao.replaceEntriesAtomically(first, schedules, media)
        assertEquals(LocalSnapshot(first, schedules, media), withContext(Dispatchers.IO) { dao.loadSnapshot() })

        // A second sync replaces the profile and drops the rows it no longer lists.
        val second = CleanupConfig(1, "http://api2/", "http://cdn2/", 77, "Recepção", true, "2020-01-01", true, 2000L, 15)
        // Of three schedules only the first is kept, and of three media rows only the third, so
        // the equality below fails if any other row survives.
        dao.replaceEntriesAtomically(second, schedules.take(1), media.drop(2))
        assertEquals(LocalSnapshot(second, schedules.take(1), media.drop(2)), dao.snapshot())
        db.close()
    }

    @Test
    fun version1DatabaseOpensThroughMigration() = runBlocking {
        // The parent directory may not exist yet in a fresh test app, and openOrCreateDatabase
        // needs it.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("player.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE profile (id INTEGER NOT NULL, apiUrl TEXT NOT NULL, cdnUrl TEXT NOT NULL, clientId INTEGER NOT NULL, title TEXT NOT NULL, blocked INTEGER NOT NULL, licenseUntil TEXT NOT NULL, streaming INTEGER NOT NULL, syncedAt INTEGER NOT NULL, PRIMARY KEY(id))")
            it.execSQL("CREATE TABLE schedules (id INTEGER NOT NULL, profileId INTEGER NOT NULL, weekday INTEGER NOT NULL, startMinute INTEGER NOT NULL, startDate TEXT NOT NULL, endDate TEXT NOT NULL, playlist INTEGER NOT NULL, programId INTEGER NOT NULL, spotId INTEGER NOT NULL, priority INTEGER NOT NULL, mode INTEGER NOT NULL, PRIMARY KEY(id, weekday, startMinute))")
            it.execSQL("CREATE TABLE media (programId INTEGER NOT NULL, mediaId INTEGER NOT NULL, spot INTEGER NOT NULL, profileId INTEGER NOT NULL, name TEXT NOT NULL, position INTEGER NOT NULL, expectedBytes INTEGER NOT NULL, localPath TEXT NOT NULL, PRIMARY KEY(programId, mediaId, spot, position))")
            it.execSQL("INSERT INTO profile VALUES (?,?,?,?,?,?,?,?,?)", arrayOf<Any>(1, "http://api/", "http://cdn/", 77, "Recepção", 0, "2030-01-01", 1, 5000L))
            // Room reads this user_version on open, so the file counts as schema 1.
            it.version = 1
        }
        val db = AppDatabase.create(app)
        val snapshot = withContext(Dispatchers.IO) { db.playerDao.loadSnapshot() }
        // The version-1 profile row had nine columns, and it comes back with 5 as the tenth
        // CleanupConfig value. Schedules and media come back empty because no rows were inserted.
        assertEquals(LocalSnapshot(CleanupConfig(1, "http://api/", "http://cdn/", 77, "Recepção", false, "2030-01-01", true, 5000L, 5), emptyList<Any>(), emptyList<Any>()), snapshot)
        db.close()
    }
}
