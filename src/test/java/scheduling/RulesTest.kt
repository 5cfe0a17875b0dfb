/*
 * Plain JUnit tests of three rules. `findActiveSchedule` picks the slot that applies at a date and
 * time. `ContentRules.hasPlayableContent` checks a media file on disk against its expected size. A
 * refused licence makes PlaybackPolicy ineligible. The helpers fill fixed values so each assertion
 * changes only one field.
 */
package scheduling

import app.cache2.CleanupConfig
import app.cache2.LocalSnapshot
import app.cache2.MediaEntity
import app.policy.PlaybackPolicy
import app.remote.Schedule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import rules.ContentRules
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime

class RulesTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Each slot covers 2025 by default. The caller sets its day, start minute and priority.
     */
    private fun slot(id: Int, day: Int, minute: Int, priority: Int = 0, from: String = "2025-01-01", to: String = "2025-12-31") =
        Schedule(id, day, minute, from, to, true, id, 0, priority, 0)

    // Never a valid licence: blocked, expired or unreadable.
    private fun profile(blocked: Boolean, until: String) =
        CleanupConfig(1, "a", "c", 1234, "t", blocked, until, false, 0L, 5)

    private fun snap(profile: CleanupConfig, vararg media: MediaEntity) = LocalSnapshot(profile, emptyList<Any>(), media.toList())

    @Test fun findActiveSchedule() {
        // Wednesday counts as day 3, and 10:00 is minute 600.
        val now = LocalDateTime.of(2025, 6, 4, 10, 0) // a Wednesday (3)
        fun pick(vararg slots: Schedule) = findActiveSchedule(slots.toList(), now)?.id
        assertNull(pick(slot(1, 2, 0)))
        // A start after now (601 > 600) does not match, while starting exactly now does.
        assertNull(pick(slot(1, 3, 601)))
        assertEquals(1, pick(slot(1, 3, 600)))
        assertNull(pick(slot(1, 3, 0, from = "2025-06-05")))
        assertNull(pick(slot(1, 3, 0, to = "2025-06-03")))
        // The date range includes both ends.
        assertEquals(1, pick(slot(1, 3, 0, from = "2025-06-04", to = "2025-06-04")))
        // A date that is not in ISO format never matches.
        assertNull(pick(slot(1, 3, 0, from = "04/06/2025")))
        // The latest start that has already begun wins, even over a higher priority.
        assertEquals(2, pick(slot(1, 3, 480, priority = 9), slot(2, 3, 540)))
        // When the start is the same, the higher priority wins.
        assertEquals(3, pick(slot(1, 3, 540, priority = 1), slot(3, 3, 540, priority = 2)))
    }

    @Test fun hasPlayableContent() {
        fun file(name: String, size: Int) = File(tmp.root, name).apply { writeBytes(ByteArray(size)) }.path
        fun has(path: String, expected: Long = 0L, spot: Boolean = false) =
            ContentRules.hasPlayableContent(snap(profile(true, ""), MediaEntity(1, 1, spot, "v", 0, expected, path)))
        val good = file("a.media", 3)
        assertFalse(ContentRules.hasPlayableContent(null))
        assertFalse(has(File(tmp.root, "gone.media").path))
        assertFalse(has(file("e.media", 0)))
        // A 3-byte file does not match an expected size of 4.
        assertFalse(has(good, 4L))
        assertFalse(has(good, spot = true))
        assertTrue(has(good, 3L))
        // An expected size of 0 skips the size check.
        assertTrue(has(good))
    }

    @Test fun licenceRefusals() {
        val content = MediaEntity(1, 1, false, "v", 0, 0L, File(tmp.root, "v").apply { writeText("x") }.path)
        val today = LocalDate.now()
        // A blocked licence, an expired licence and an unreadable date are all refused.
        for (refused in listOf(profile(true, "2999-01-01"), profile(false, today.minusDays(1).toString()), profile(false, "junho"))) {
            assertFalse(refused.toLicense().isValidOn(today))
            assertFalse(PlaybackPolicy.isEligible(snap(refused, content)))
        }
        assertFalse(PlaybackPolicy.isEligible(null))
    }
}
