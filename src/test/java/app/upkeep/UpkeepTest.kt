package app.upkeep

import androidx.work.Configuration
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import apistub.ApiStub
import app.cache2.CleanupConfig
import br.com.renroza.tvplayer.TvApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import scheduling.isValidOn
import java.time.LocalDate
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UpkeepTest {
    @Test fun appStartRunsUpkeepLoop() {
        val app = RuntimeEnvironment.getApplication() as TvApplication
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val work = WorkManager.getInstance(app)
        fun periodic() = work.getWorkInfosForUniqueWork("cache-upkeep-periodic").get().singleOrNull()
        val dao = app.playerDatabase.value.playerDao
        val health = app.healthStore.value
        val stub = ApiStub.start(0)
        try {
            runBlocking(Dispatchers.IO) {
                // Stored profile (licence refused) last synced an hour ago, interval 3.
                dao.replaceEntriesAtomically(
                    CleanupConfig(1, stub.baseUrl(), "http://127.0.0.1:9", 1234, "", true, "2000-01-01", false, System.currentTimeMillis() - 3_600_000L, 3),
                    emptyList<Any>(), emptyList<Any>()
                )
                app.onCreate()
                app.onCreate() // a second start keeps the loop already running
                assertEquals(WorkInfo.State.RUNNING, work.getWorkInfosForUniqueWork("cache-upkeep").get().single().state)

                withTimeout(20_000) { while (health.state.attemptAt == 0L || health.state.running) delay(50) }
                val profile = dao.loadSnapshot().profile
                assertEquals(1234 to "Loja Centro", profile.clientId to profile.title)
                assertFalse(profile.toLicense().isValidOn(LocalDate.now()))
                val request = periodic()!!
                assertEquals(TimeUnit.MINUTES.toMillis(15), request.periodicityInfo!!.repeatIntervalMillis)
                assertEquals(NetworkType.CONNECTED, request.constraints.requiredNetworkType)

                // Next pass: the synced interval (5) replaces the request; no new sync within it.
                val attempt = health.state.attemptAt
                withTimeout(20_000) { while (periodic()!!.generation == 0) delay(50) }
                delay(500)
                assertEquals(attempt, health.state.attemptAt)
            }
        } finally {
            work.cancelAllWork().result.get()
            stub.stop()
        }
    }
}
