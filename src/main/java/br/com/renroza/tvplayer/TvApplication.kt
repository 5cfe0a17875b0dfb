package br.com.renroza.tvplayer

import android.app.Application
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.cache2.CacheRepository
import app.cache2.CleanupWorker
import app.cache2.HealthStore
import app.cache2.MediaCache
import app.data.AppDatabase
import app.settings.DisplaySettings
import app.storage.StorageBundle
import java.io.File

/** Holds the app-wide single instances; each is created on first use. */
class TvApplication : Application() {
    val playerDatabase: Lazy<AppDatabase> = lazy { AppDatabase.create(this) }

    val healthStore: Lazy<HealthStore> = lazy { HealthStore(this) }

    /** Downloaded media live in files/media. */
    val mediaCache: Lazy<MediaCache> = lazy { MediaCache(File(filesDir, "media")) }

    val repository: CacheRepository by lazy {
        CacheRepository(
            playerDatabase.value.playerDao,
            DisplaySettings(this),
            StorageBundle(mediaCache.value),
            healthStore.value
        )
    }

    override fun onCreate() {
        super.onCreate()
        // The background upkeep loop: once per app start, unique so a second start keeps the loop
        // already running. A test may have initialised WorkManager first.
        if (!WorkManager.isInitialized()) WorkManager.initialize(this, Configuration.Builder().build())
        WorkManager.getInstance(this).enqueueUniqueWork(
            "cache-upkeep", ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(CleanupWorker::class.java)
        )
    }
}
