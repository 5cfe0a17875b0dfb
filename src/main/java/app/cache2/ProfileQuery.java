/*
 * Reads the profile row with id 1 and builds a LocalSnapshot from it plus its schedule and media
 * lists, or returns null when no such row exists. A first pass over the result collects each row
 * id into two maps of empty lists, the maps are passed to the owner's fillSchedules and fillMedia
 * on the same connection, then the statement is stepped again to read the row's columns. The mode
 * chosen in the constructor selects a switch branch, but both branches run the same steps. Any
 * throwable is rethrown unchanged.
 */
package app.cache2;

import java.util.ArrayList;
import java.util.List;

import androidx.collection.LongSparseArray;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.internal.Intrinsics;

/*
 * Reads the profile row and assembles it with its schedule and media relations.
 */
public final class ProfileQuery implements kotlin.jvm.functions.Function1 {
    /**
     * Switch selector: 0 takes the first branch, any other value the default branch; both produce
     * the same result.
     */
    public final int mode;
    /**
     * DAO whose fillSchedules and fillMedia receive the relation maps.
     */
    public final CacheDao owner;

    /**
     * Expects an SQLiteConnection; the statement is closed in finally on every path, including
     * thrown ones.
     */
    @Override
    public final Object invoke(Object value) {
        try {
            switch (mode) {
            case 0: {
                SQLiteConnection connection = (SQLiteConnection) value;
                Intrinsics.checkNotNullParameter(connection, "_connection");
                SQLiteStatement cursor = connection.prepare("SELECT * FROM profile WHERE id = 1");
                try {
                    // Each lookup throws if the column is absent, so a profile table lacking
                    // updateIntervalMinutes fails here before any row is read.
                    int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "id");
                    int apiUrlIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "apiUrl");
                    int cdnUrlIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "cdnUrl");
                    int clientIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "clientId");
                    int titleIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "title");
                    int blockedIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "blocked");
                    int licenseUntilIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "licenseUntil");
                    int streamingIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "streaming");
                    int syncedAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "syncedAt");
                    int updateIntervalIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "updateIntervalMinutes");
                    // Keyed by profile id; each value starts as an empty ArrayList that is handed
                    // to the fill step.
                    LongSparseArray schedulesById = new LongSparseArray();
                    LongSparseArray mediaById = new LongSparseArray();
                    while (cursor.step()) {
                        long scheduleKey = cursor.getLong(idIndex);
                        // Duplicate ids keep the first list, so each id maps to exactly one list.
                        if (!schedulesById.containsKey(scheduleKey)) {
                            schedulesById.put(scheduleKey, new ArrayList());
                        }
                        long mediaKey = cursor.getLong(idIndex);
                        if (!mediaById.containsKey(mediaKey)) {
                            mediaById.put(mediaKey, new ArrayList());
                        }
                    }
                    // Rewinds the statement so the row can be read again after the key pass.
                    cursor.reset();
                    // Both maps are filled before the row is read, so the lists attached to the
                    // snapshot are the same objects passed to the fill methods.
                    this.owner.fillSchedules(connection, schedulesById);
                    this.owner.fillMedia(connection, mediaById);
                    // Only the first row is read; any later rows are ignored.
                    if (cursor.step()) {
                        // Integer columns are read as long and narrowed to int, keeping only the
                        // low 32 bits.
                        int id = (int) cursor.getLong(idIndex);
                        String apiUrl = cursor.getText(apiUrlIndex);
                        String cdnUrl = cursor.getText(cdnUrlIndex);
                        int clientId = (int) cursor.getLong(clientIdIndex);
                        String title = cursor.getText(titleIndex);
                        // Stored integers map to booleans by a nonzero test, so 0 gives false and
                        // 1 or 2 give true.
                        boolean blocked = ((int) cursor.getLong(blockedIndex)) != 0;
                        String licenseUntil = cursor.getText(licenseUntilIndex);
                        boolean streaming = ((int) cursor.getLong(streamingIndex)) != 0;
                        long syncedAt = cursor.getLong(syncedAtIndex);
                        int updateIntervalMinutes = (int) cursor.getLong(updateIntervalIndex);
                        CleanupConfig profile = new CleanupConfig(id, apiUrl, cdnUrl, clientId, title, blocked, licenseUntil, streaming, syncedAt, updateIntervalMinutes);
                        // The list is looked up again by the same id that seeded the map in the
                        // first pass.
                        Object schedulesValue = schedulesById.get(cursor.getLong(idIndex));
                        if (schedulesValue == null) {
                            // Thrown when no list is stored under the id.
                            throw new IllegalStateException("Required value was null.");
                        }
                        List list = (List) schedulesValue;
                        Object mediaValue = mediaById.get(cursor.getLong(idIndex));
                        if (mediaValue == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        LocalSnapshot local = new LocalSnapshot(profile, list, (List) mediaValue);
                        return local;
                    }
                    // No row with id 1: the empty maps were still passed to the fill methods, and
                    // null is returned.
                    return null;
                }
                finally {
                    // Runs after either return or an exception, so the statement never outlives
                    // this call.
                    cursor.close();
                }
            }
            // Same query, key pass, fill calls and snapshot assembly as case 0.
            default: {
                SQLiteConnection connection = (SQLiteConnection) value;
                Intrinsics.checkNotNullParameter(connection, "_connection");
                SQLiteStatement cursor = connection.prepare("SELECT * FROM profile WHERE id = 1");
                try {
                    int idIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "id");
                    int apiUrlIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "apiUrl");
                    int cdnUrlIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "cdnUrl");
                    int clientIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "clientId");
                    int titleIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "title");
                    int blockedIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "blocked");
                    int licenseUntilIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "licenseUntil");
                    int streamingIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "streaming");
                    int syncedAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "syncedAt");
                    int updateIntervalIndex = SQLiteStatementUtil.getColumnIndexOrThrow(cursor, "updateIntervalMinutes");
                    LongSparseArray schedulesById = new LongSparseArray();
                    LongSparseArray mediaById = new LongSparseArray();
                    while (cursor.step()) {
                        long scheduleKey = cursor.getLong(idIndex);
                        if (!schedulesById.containsKey(scheduleKey)) {
                            schedulesById.put(scheduleKey, new ArrayList());
                        }
                        long mediaKey = cursor.getLong(idIndex);
                        if (!mediaById.containsKey(mediaKey)) {
                            mediaById.put(mediaKey, new ArrayList());
                        }
                    }
                    // Rewind before re-reading, as in case 0.
                    cursor.reset();
                    this.owner.fillSchedules(connection, schedulesById);
                    this.owner.fillMedia(connection, mediaById);
                    if (cursor.step()) {
                        int id = (int) cursor.getLong(idIndex);
                        String apiUrl = cursor.getText(apiUrlIndex);
                        String cdnUrl = cursor.getText(cdnUrlIndex);
                        int clientId = (int) cursor.getLong(clientIdIndex);
                        String title = cursor.getText(titleIndex);
                        boolean blocked = ((int) cursor.getLong(blockedIndex)) != 0;
                        String licenseUntil = cursor.getText(licenseUntilIndex);
                        boolean streaming = ((int) cursor.getLong(streamingIndex)) != 0;
                        long syncedAt = cursor.getLong(syncedAtIndex);
                        int updateIntervalMinutes = (int) cursor.getLong(updateIntervalIndex);
                        CleanupConfig profile = new CleanupConfig(id, apiUrl, cdnUrl, clientId, title, blocked, licenseUntil, streaming, syncedAt, updateIntervalMinutes);
                        Object schedulesValue = schedulesById.get(cursor.getLong(idIndex));
                        if (schedulesValue == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        List list = (List) schedulesValue;
                        Object mediaValue = mediaById.get(cursor.getLong(idIndex));
                        if (mediaValue == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        LocalSnapshot local = new LocalSnapshot(profile, list, (List) mediaValue);
                        return local;
                    }
                    // No profile row yields null, as in case 0.
                    return null;
                }
                finally {
                    cursor.close();
                }
            }
            }
        } catch (Throwable thrown) {
            // Passes the throwable on unchanged, checked or not; the outer throw only makes the
            // statement end the method, since sneakyThrow never returns normally.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * mode selects the switch branch in invoke; dao supplies the relation fill methods.
     */
    public ProfileQuery(CacheDao dao, int mode) {
        this.mode = mode;
        this.owner = dao;
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown as is, without
        // wrapping.
        throw (T) thrown;
    }
}
