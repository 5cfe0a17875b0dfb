/*
 * Gathers a diagnostics report off the main thread and turns it into an indented JSON file.
 * collect must finish first, because write only reads the report's health, storage and local
 * parts. Server addresses pass through address before they reach the file.
 */
package app.cache2

import android.content.Context
import android.net.Uri
import app.flow.StorageStatsCollector
import br.com.renroza.tvplayer.TvApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/** Builds the diagnostics report and writes it as the JSON file the support share sends. */
object DiagnosticsReporter {
    /** Reads the database, the cache folder and the device state on the IO dispatcher. */
    suspend fun collect(app: TvApplication): PlayerDiagnosticReport = withContext(Dispatchers.IO) {
        // StorageStatsCollector does the work. Its result is cast to PlayerDiagnosticReport, so
        // any other return type throws ClassCastException.
        StorageStatsCollector(4, app)() as PlayerDiagnosticReport
    }

    /**
     * Writes the report to cache/diagnostics/diagnostico.json (the FileProvider path) and returns
     * the file. Media is only counted, and the server addresses keep scheme, host, port and path.
     */
    fun write(context: Context, report: PlayerDiagnosticReport): File {
        val health = report.health
        val storage = report.storage
        val local = report.local
        // Each health event becomes one object with its four fields, in the order the list holds
        // them.
        val events = JSONArray()
        health.events.forEach {
            events.put(JSONObject().put("at", it.at).put("level", it.level).put("category", it.category).put("message", it.message))
        }
        // JSONObject.NULL keeps databaseError and client in the file as null; putting a plain null
        // would remove the key instead.
        val json = JSONObject()
            .put("generatedAt", report.collectedAt)
            .put("network", report.network)
            .put("videoRotationDegrees", report.rotation)
            .put("autoStartEnabled", report.autoStart)
            .put("overlayPermissionGranted", report.overlayAllowed)
            .put("databaseError", report.databaseError ?: JSONObject.NULL)
            .put("client", if (local == null) JSONObject.NULL else JSONObject()
                .put("clientId", local.profile.clientId)
                .put("title", local.profile.title)
                .put("api", address(local.profile.apiUrl))
                .put("cdn", address(local.profile.cdnUrl))
                .put("blocked", local.profile.blocked)
                .put("licenseUntil", local.profile.licenseUntil)
                .put("syncedAt", local.profile.syncedAt)
                .put("updateIntervalMinutes", local.profile.updateIntervalMinutes)
                .put("schedules", local.schedules.size)
                .put("media", local.media.size))
            .put("downloadedMedia", report.validFiles)
            .put("storage", JSONObject()
                .put("availableBytes", storage.availableBytes)
                .put("totalBytes", storage.totalBytes)
                .put("mediaBytes", storage.mediaBytes)
                .put("mediaFiles", storage.mediaFiles)
                .put("partialBytes", storage.partialBytes)
                .put("partialFiles", storage.partialFiles)
                .put("removableBytes", storage.removableBytes)
                .put("protectedFiles", storage.protectedFiles))
            .put("sync", JSONObject()
                .put("attemptAt", health.attemptAt)
                .put("successAt", health.successAt)
                .put("endAt", health.endAt)
                .put("outcome", health.outcome)
                .put("error", health.error)
                .put("errorAt", health.errorAt)
                .put("running", health.running)
                .put("doneFiles", health.doneFiles)
                .put("totalFiles", health.totalFiles)
                .put("doneBytes", health.doneBytes)
                .put("totalBytes", health.totalBytes)
                .put("cleanupAt", health.cleanupAt)
                .put("cleanupBytes", health.cleanupBytes)
                .put("freedBytes", health.freedBytes))
            .put("events", events)
        // mkdirs does nothing when the folder already exists. writeText replaces any earlier file,
        // so only the latest report is kept, indented by two spaces.
        val dir = File(context.cacheDir, "diagnostics").apply { mkdirs() }
        return File(dir, "diagnostico.json").apply { writeText(json.toString(2)) }
    }

    /** Drops user info, query and fragment, where tokens or passwords could be. */
    private fun address(url: String): String {
        // Uri.parse does not validate its input, so a string with no host produces an empty
        // address instead of an exception.
        val uri = Uri.parse(url)
        return if (uri.host == null) "" else "${uri.scheme}://${uri.host}${if (uri.port >= 0) ":" + uri.port else ""}${uri.path.orEmpty()}"
    }
}
