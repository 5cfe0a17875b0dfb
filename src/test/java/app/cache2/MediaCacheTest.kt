package app.cache2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.io.IOException

class MediaCacheTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun name(c: Char) = c.toString().repeat(64) + ".media"

    @Test
    fun leasesProtectTheirPathsAndPlaybackLeavesA30SecondGrace() {
        val cache = MediaCache(tmp.root)
        val a = File(cache.root, name('a')).path
        val b = File(cache.root, name('b')).path
        val none = emptySet<String>()
        val playback = cache.acquire(true)
        playback.updatePaths(arrayListOf(a, "$b.part", "/elsewhere/" + name('c'), File(cache.root, "A" + name('a').drop(1)).path))
        assertEquals(setOf(a, b), cache.leases[playback.leaseId]!!.paths)
        assertTrue(cache.isProtected(a, none, false))
        assertFalse(cache.isProtected(a, none, true))

        playback.updatePaths(arrayListOf(b))
        assertTrue(cache.isProtected(a, none, false))
        cache.releasedAt[a] = cache.clock() - 30_000L
        assertFalse(cache.isProtected(a, none, false))
        assertTrue(cache.isProtected(a, setOf(a), false))

        playback.close()
        playback.close()
        assertTrue(cache.leases.isEmpty())
        assertTrue(cache.isProtected(b, none, false))

        val download = cache.acquire(false)
        download.updatePaths(arrayListOf("$a.part"))
        assertTrue(cache.isProtected(a, none, true))
        download.close()
        assertFalse(cache.isProtected(a, none, true))
        assertFalse(cache.releasedAt.containsKey(a) && cache.clock() - cache.releasedAt[a]!! < 30_000L)
    }

    @Test
    fun replaceSparesPlayedFilesAndCheckSpaceKeepsTheReserve() {
        val cache = MediaCache(tmp.root)
        val target = File(cache.root, name('a'))
        val part = File(cache.root, name('a') + ".part").apply { writeText("new") }
        cache.replace(part, target)
        assertEquals("new" to false, target.readText() to part.exists())

        cache.acquire(true).updatePaths(arrayListOf(target.path))
        part.writeText("newer")
        assertThrows(IOException::class.java) { cache.replace(part, target) }
        assertEquals("new", target.readText())
        assertThrows(IllegalArgumentException::class.java) { cache.replace(part, File(cache.root, name('b'))) }

        val free = cache.freeSpace()
        val full = assertThrows(InsufficientStorageException::class.java) { cache.checkSpace(free) }
        assertTrue(full is IOException)
        cache.checkSpace(free - 200L * 1024 * 1024)
        assertThrows(IllegalArgumentException::class.java) { cache.checkSpace(-1L) }
    }
}
