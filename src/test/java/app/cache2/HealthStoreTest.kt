package app.cache2

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HealthStoreTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun keepsTheLast100EventsAcrossInstancesAndMarksAnOpenAttemptInterrupted() {
        val store = HealthStore(app)
        repeat(130) { store.addEvent("INFO", "TEST", "  evento\n $it ") }
        assertEquals(100, store.state.events.size)
        assertEquals(listOf("evento 30", "evento 129"), listOf(store.state.events.first().message, store.state.events.last().message))

        store.markAttemptStarted()
        val reloaded = HealthStore(app).apply { load() }
        assertEquals(store.state.events, reloaded.state.events)
        assertEquals("INTERRUPTED", reloaded.state.outcome)

        reloaded.recordOutcome("ERROR", "x".repeat(400))
        val third = HealthStore(app).apply { load() }
        assertEquals(listOf("ERROR", 300, false), third.state.run { listOf(outcome, error.length, running) })
        assertEquals(third.state.errorAt, third.state.endAt)
        assertEquals(0L, third.state.successAt)
    }
}
