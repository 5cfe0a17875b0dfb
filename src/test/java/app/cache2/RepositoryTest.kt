package app.cache2

import apistub.ApiStub
import br.com.renroza.tvplayer.TvApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val app = RuntimeEnvironment.getApplication() as TvApplication
    private val profile = CleanupConfig(1, "http://127.0.0.1:9/", "http://127.0.0.1:9/", 77, "Recepção", true, "2000-01-01", true, System.currentTimeMillis(), 15)

    @Test
    fun changesEmitTheSnapshotWrittenThroughTheDao() = runBlocking(Dispatchers.IO) {
        val seen = async { app.repository.changes.first { it != null } }
        val media = listOf(MediaEntity(3, 10, false, "a.mp4", 1, 100L, "/m/" + "a".repeat(64) + ".media"))
        val schedules = listOf(ScheduleEntity(7, 1, 480, "2024-01-01", "2030-12-31", true, 3, 0, 1, 0))
        app.repository.dao.replaceEntriesAtomically(profile, schedules, media)
        assertEquals(LocalSnapshot(profile, schedules, media), seen.await())
    }

    @Test
    fun cleanupDeletesOnlyUnreferencedFilesAndWaitsForYoungOnesUnlessForced() = runBlocking(Dispatchers.IO) {
        val root = app.mediaCache.value.apply { ensureRoot() }.root
        val kept = File(root, "a".repeat(64) + ".media").apply { writeText("kept") }
        val stray = File(root, "b".repeat(64) + ".media").apply { writeText("stray!") }
        val foreign = File(root, "notes.txt").apply { writeText("x") }
        app.repository.dao.replaceEntriesAtomically(profile, emptyList<ScheduleEntity>(), listOf(MediaEntity(3, 10, false, "a.mp4", 1, 4L, kept.path)))

        assertEquals(CacheClearResult(0, 0, 0L), app.repository.cleanup(false))
        assertEquals(CacheClearResult(1, 0, 6L), app.repository.cleanup(true))
        assertEquals(listOf(true, false, true), listOf(kept.exists(), stray.exists(), foreign.exists()))
        assertEquals(6L, app.healthStore.value.state.freedBytes)
    }

    @Test
    fun syncWithRefusedLicenceStoresTheProfileAndFailuresKeepIt() = runBlocking(Dispatchers.IO) {
        val stub = ApiStub.start(0)
        try {
            val progress = mutableListOf<String>()
            app.repository.update(stub.baseUrl(), "http://127.0.0.1:9/", 1234) { progress += it }
            val stored = app.repository.dao.loadSnapshot()
            assertEquals(listOf(1234, "Loja Centro", stub.baseUrl(), true, 5), stored.profile.run { listOf(clientId, title, apiUrl, blocked, updateIntervalMinutes) })
            assertEquals(emptyList<Any>() to emptyList<Any>(), stored.schedules to stored.media)
            assertEquals("Programação atualizada.", progress.last())
            assertEquals(listOf("SUCCESS", false), app.healthStore.value.state.run { listOf(outcome, running) })
            assertEquals(false, app.repository.state.value.running)

            // An unknown client fails: the outcome is recorded and the stored profile stays.
            assertThrows(NoSuchElementException::class.java) { runBlocking { app.repository.update(stub.baseUrl(), "", 999) {} } }
            assertEquals(listOf("ERROR", "Cliente 999 não encontrado na API."), app.healthStore.value.state.run { listOf(outcome, error) })
            assertEquals(listOf(true, false), app.repository.state.value.run { listOf(failed, running) })
            assertEquals(stored, app.repository.dao.loadSnapshot())
        } finally {
            stub.stop()
        }
    }
}
