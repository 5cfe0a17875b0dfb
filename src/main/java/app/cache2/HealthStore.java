/*
 * Keeps sync diagnostics as one JSON string under the key "health" in the "player_diagnostics"
 * preferences. It holds the attempt, success and end times, the last outcome and error, cleanup
 * figures and a log capped at 100 events. The first call of any recording method reads the state
 * through load, and each change replaces the whole state through HealthState.copy.
 * markAttemptStarted, addEvent and recordOutcome write back through persist; updateProgress only
 * changes memory. Because the attempt time is saved before the outcome, a process that dies
 * mid-sync leaves attempt later than end, and the next load reports that as interrupted.
 */
package app.cache2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import app.room.RoomCoroutines;
import kotlin.ranges.IntRange;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ResultKt;

public final class HealthStore {

    public final SharedPreferences prefs;

    public HealthState state;

    public boolean loaded;

    public HealthStore(Context context) {
        this.prefs = context.getSharedPreferences("player_diagnostics", 0);
        // Placeholder until load runs; load replaces it only when the stored JSON parses.
        this.state = new HealthState(0L, 0L, 0L, null, null, 0L, 0L, 0L, 0L, null, 32767);
    }

    /**
     * Reads the stored state once, keeping at most the last 100 events. An attempt that started
     * after the last recorded end is marked as interrupted.
     */
    public final void load() {
        if (!this.loaded) {
            // The flag is set before parsing, so a failed parse is not retried and the default
            // state stays.
            this.loaded = true;
            try {
                String stored = this.prefs.getString("health", "{}");
                if (stored == null) {
                    stored = "{}";
                }
                JSONObject root = new JSONObject(stored);
                JSONArray events = root.optJSONArray("events");
                if (events == null) {
                    events = new JSONArray();
                }
                long attemptAt = root.optLong("attempt");
                long successAt = root.optLong("success");
                long endAt = root.optLong("end");
                String outcome = root.optString("outcome", "NONE");
                Intrinsics.checkNotNullExpressionValue(outcome, "optString(...)");
                String error = root.optString("error");
                Intrinsics.checkNotNullExpressionValue(error, "optString(...)");
                long errorAt = root.optLong("errorAt");
                long cleanupAt = root.optLong("cleanupAt");
                long cleanupBytes = root.optLong("cleanupBytes");
                long freedBytes = root.optLong("freedBytes");
                // Keeps the newest 100 entries. With 130 stored events the range is 30 until 130,
                // which gives indices 30 to 129; with 40 events it is 0 until 40.
                IntRange range = RangesKt.until(Math.max(0, events.length() - 100), events.length());
                ArrayList entries = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator indices = range.iterator();
                while (((IntProgressionIterator) indices).hasNext()) {
                    JSONObject event = events.getJSONObject(((IntProgressionIterator) indices).nextInt());
                    // getLong and getString throw on a missing field, and that abandons the whole
                    // load, not just this entry.
                    long at = event.getLong("at");
                    String level = event.getString("level");
                    Intrinsics.checkNotNullExpressionValue(level, "getString(...)");
                    String category = event.getString("category");
                    Intrinsics.checkNotNullExpressionValue(category, "getString(...)");
                    String message = event.getString("message");
                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                    entries.add(new LogEntry(at, level, category, message));
                }
                this.state = new HealthState(attemptAt, successAt, endAt, outcome, error, errorAt, cleanupAt, cleanupBytes, freedBytes, entries, 1984);
                if (this.state.attemptAt > this.state.endAt) {
                    this.state = HealthState.copy(this.state, 0L, 0L, 0L, "INTERRUPTED", null, 0L, false, 0, 0, 0L, 0L, 0L, 0L, 0L, null, 32759);
                }
            } catch (Throwable th) {
                // Any parse error is caught and discarded here; nothing is rethrown.
                ResultKt.createFailure(th);
            }
        }
    }

    public final synchronized void addEvent(String level, String category, String message) {
        load();
        HealthState current = this.state;
        LogEntry logEntry = new LogEntry(System.currentTimeMillis(), level, category, RoomCoroutines.sanitizeMessage(message));
        // Appends the sanitized entry and keeps the last 100, so the 101st event pushes out the
        // oldest. The change is written at once.
        this.state = HealthState.copy(current, 0L, 0L, 0L, null, null, 0L, false, 0, 0, 0L, 0L, 0L, 0L, 0L, CollectionsKt.takeLast(CollectionsKt.plus(current.events, logEntry), 100), 16383);
        persist();
    }

    /** Records a failed sync with its message. */
    public final void recordSyncFailure(String message) {
        recordOutcome("ERROR", message);
    }

    public final synchronized void recordOutcome(String outcome, String detail) {
        boolean succeeded = outcome.equals("SUCCESS");
        load();
        long now = System.currentTimeMillis();
        boolean failed = outcome.equals("ERROR");
        // endAt becomes now for every outcome. successAt moves only on "SUCCESS", and the error
        // text and time only on "ERROR", so other outcomes keep the last error visible.
        this.state = HealthState.copy(this.state, 0L, succeeded ? now : this.state.successAt, now, outcome, failed ? RoomCoroutines.sanitizeMessage(detail) : this.state.error, failed ? now : this.state.errorAt, false, 0, 0, 0L, 0L, 0L, 0L, 0L, null, 32641);
        // addEvent persists both the outcome fields set above and the log entry. SUCCESS and
        // CANCELLED log fixed text, other outcomes log the given detail, and only "ERROR" is
        // logged at ERROR level.
        addEvent(outcome.equals("ERROR") ? "ERROR" : "INFO", "SYNC", outcome.equals("SUCCESS") ? "Programação verificada com sucesso" : outcome.equals("CANCELLED") ? "Atualização interrompida; conteúdo anterior preservado" : detail);
    }

    public final void persist() {
        try {
            JSONObject root = new JSONObject();
            // These key names must match the ones load reads.
            JSONObject filled = root.put("attempt", this.state.attemptAt).put("success", this.state.successAt).put("end", this.state.endAt).put("outcome", this.state.outcome).put("error", this.state.error).put("errorAt", this.state.errorAt).put("cleanupAt", this.state.cleanupAt).put("cleanupBytes", this.state.cleanupBytes).put("freedBytes", this.state.freedBytes);
            JSONArray events = new JSONArray();
            Iterator it = this.state.events.iterator();
            while (it.hasNext()) {
                LogEntry logEntry = (LogEntry) it.next();
                events.put(new JSONObject().put("at", logEntry.at).put("level", logEntry.level).put("category", logEntry.category).put("message", logEntry.message));
            }
            // commit writes synchronously; errors thrown while building or writing are caught and
            // dropped below.
            this.prefs.edit().putString("health", filled.put("events", events).toString()).commit();
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
    }

    public final synchronized void updateProgress(int doneFiles, int totalFiles, long doneBytes, long totalBytes) {
        load();
        // The progress counts live only in memory until a later call persists.
        this.state = HealthState.copy(this.state, 0L, 0L, 0L, null, null, 0L, false, doneFiles, totalFiles, doneBytes, totalBytes, 0L, 0L, 0L, null, 30847);
    }

    public final synchronized void markAttemptStarted() {
        load();
        this.state = HealthState.copy(this.state, System.currentTimeMillis(), 0L, 0L, null, null, 0L, true, 0, 0, 0L, 0L, 0L, 0L, 0L, null, 30782);
        // addEvent persists, so the new attempt time is on disk before any outcome is recorded.
        addEvent("INFO", "SYNC", "Consulta da programação iniciada");
    }
}
