/*
 * Reads the cached profile together with its schedules and media, and swaps the whole cache for a
 * new sync result, through Room's DBUtil helpers. Three EntityInsertAdapter instances do the
 * inserts, and in each one createQuery and bind must list the same columns in the same order.
 * fillSchedules and fillMedia read related rows and add them to lists keyed by profileId.
 * loadSnapshot blocks the caller while snapshot suspends; both run a ProfileQuery in a read-only
 * transaction. replaceAll deletes and inserts inside one write transaction.
 */
package app.cache2;

import java.util.ArrayList;
import java.util.List;

import androidx.collection.LongSparseArray;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/*
 * Reads and replaces the profile with its schedules and media, in the shape of Room's generated code.
 */
public final class CacheDao {
    /**
     * Every performBlocking and performSuspending call goes through this database, so all reads
     * and writes use its connections and transactions.
     */
    public final RoomDatabase database;

    /**
     * Binding positions are 1-based and follow the column list of the query; the playlist flag is
     * stored as 1 or 0. INSERT OR REPLACE overwrites a row with the same id, weekday and
     * startMinute instead of failing.
     */
    public final EntityInsertAdapter<ScheduleEntity> scheduleWriter = new EntityInsertAdapter<ScheduleEntity>() {
        @Override
        protected String createQuery() {
            return "INSERT OR REPLACE INTO `schedules` (`id`,`profileId`,`weekday`,`startMinute`,`startDate`,`endDate`,`playlist`,`programId`,`spotId`,`priority`,`mode`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        protected void bind(SQLiteStatement statement, ScheduleEntity entity) {
            statement.bindLong(1, entity.id);
            statement.bindLong(2, entity.profileId);
            statement.bindLong(3, entity.weekday);
            statement.bindLong(4, entity.startMinute);
            statement.bindText(5, entity.startDate);
            statement.bindText(6, entity.endDate);
            statement.bindLong(7, entity.playlist ? 1L : 0L);
            statement.bindLong(8, entity.programId);
            statement.bindLong(9, entity.spotId);
            statement.bindLong(10, entity.priority);
            statement.bindLong(11, entity.mode);
        }
    };

    /**
     * Media follows the same pattern: spot becomes 1 or 0 and expectedBytes stays a long. A row is
     * replaced when programId, mediaId, spot and position all match an existing one.
     */
    public final EntityInsertAdapter<MediaEntity> mediaWriter = new EntityInsertAdapter<MediaEntity>() {
        @Override
        protected String createQuery() {
            return "INSERT OR REPLACE INTO `media` (`programId`,`mediaId`,`spot`,`profileId`,`name`,`position`,`expectedBytes`,`localPath`) VALUES (?,?,?,?,?,?,?,?)";
        }

        @Override
        protected void bind(SQLiteStatement statement, MediaEntity entity) {
            statement.bindLong(1, entity.programId);
            statement.bindLong(2, entity.mediaId);
            statement.bindLong(3, entity.spot ? 1L : 0L);
            statement.bindLong(4, entity.profileId);
            statement.bindText(5, entity.name);
            statement.bindLong(6, entity.position);
            statement.bindLong(7, entity.expectedBytes);
            statement.bindText(8, entity.localPath);
        }
    };

    /**
     * Only replaceAll writes the profile. Because of OR REPLACE, inserting a profile with an
     * existing id overwrites that row instead of adding a second one.
     */
    private final EntityInsertAdapter<CleanupConfig> profileWriter = new EntityInsertAdapter<CleanupConfig>() {
        @Override
        protected String createQuery() {
            return "INSERT OR REPLACE INTO `profile` (`id`,`apiUrl`,`cdnUrl`,`clientId`,`title`,`blocked`,`licenseUntil`,`streaming`,`syncedAt`,`updateIntervalMinutes`) VALUES (?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        protected void bind(SQLiteStatement statement, CleanupConfig entity) {
            statement.bindLong(1, entity.id);
            statement.bindText(2, entity.apiUrl);
            statement.bindText(3, entity.cdnUrl);
            statement.bindLong(4, entity.clientId);
            statement.bindText(5, entity.title);
            statement.bindLong(6, entity.blocked ? 1L : 0L);
            statement.bindText(7, entity.licenseUntil);
            statement.bindLong(8, entity.streaming ? 1L : 0L);
            statement.bindLong(9, entity.syncedAt);
            statement.bindLong(10, entity.updateIntervalMinutes);
        }
    };

    public CacheDao(RoomDatabase database) {
        this.database = database;
    }

    public final LocalSnapshot loadSnapshot() {
        // The two booleans ask for a read-only connection inside a transaction, so the profile and
        // its related rows are read as one consistent state.
        return (LocalSnapshot) DBUtil.performBlocking(this.database, true, true, new ProfileQuery(this, 0));
    }

    public final Object snapshot(Continuation<? super LocalSnapshot> continuation) {
        return DBUtil.performSuspending(this.database, true, true, new ProfileQuery(this, 1), continuation);
    }

    /** Replaces the profile and all schedules and media in one transaction. */
    public final Object replaceEntriesAtomically(CleanupConfig profile, List schedules, List media, Continuation<? super Unit> continuation) {
        return replaceAll(this, profile, schedules, media, continuation);
    }

    public static Object replaceAll(CacheDao dao, CleanupConfig profile, List schedules, List media, Continuation continuation) {
        // The work is not read-only and runs in a transaction, so the deletes and all inserts
        // commit together, and an exception from any step rolls the cache back to its previous
        // contents.
        return DBUtil.performSuspending(dao.database, false, true, (Function1<SQLiteConnection, Unit>) connection -> {
            // Old schedules and media are deleted first, so rows missing from the new sync do not
            // survive; the profile row is not deleted but overwritten by the insert below.
            SQLite.execSQL(connection, "DELETE FROM `schedules`");
            SQLite.execSQL(connection, "DELETE FROM `media`");
            dao.profileWriter.insert(connection, profile);
            new CollectionWriter(dao, schedules, 0).invoke(connection);
            new CollectionWriter(dao, media, 1).invoke(connection);
            return Unit.INSTANCE;
        }, continuation);
    }

    public final void fillSchedules(SQLiteConnection connection, LongSparseArray<ArrayList<ScheduleEntity>> map) {
        if (map.isEmpty()) {
            return;
        }
        // When there are more than 999 keys, RelationUtil splits the map into smaller maps and
        // calls back through RelationWriter for each one. This keeps every IN list within the
        // bind-variable count.
        if (map.size() > 999) {
            RelationUtil.recursiveFetchLongSparseArray(map, true, new RelationWriter(this, connection, 0));
            return;
        }
        // Example: keys 1 and 7 give "... IN (?,?)", with 1 bound to the first ? and 7 to the
        // second.
        SQLiteStatement statement = prepareByProfile(connection, "SELECT `id`,`profileId`,`weekday`,`startMinute`,`startDate`,`endDate`,`playlist`,`programId`,`spotId`,`priority`,`mode` FROM `schedules` WHERE `profileId` IN (", map);
        try {
            while (statement.step()) {
                // Column 1 is profileId. Each row joins the list of its profile, and a row whose
                // profileId has no list in the map is skipped.
                ArrayList<ScheduleEntity> list = map.get(statement.getLong(1));
                if (list != null) {
                    list.add(new ScheduleEntity((int) statement.getLong(0), (int) statement.getLong(1), (int) statement.getLong(2), (int) statement.getLong(3), statement.getText(4), statement.getText(5), statement.getLong(6) != 0, (int) statement.getLong(7), (int) statement.getLong(8), (int) statement.getLong(9), (int) statement.getLong(10)));
                }
            }
        } finally {
            // The statement is closed in finally, so it is released even when reading a row
            // throws.
            statement.close();
        }
    }

    public final void fillMedia(SQLiteConnection connection, LongSparseArray<ArrayList<MediaEntity>> map) {
        if (map.isEmpty()) {
            return;
        }
        if (map.size() > 999) {
            RelationUtil.recursiveFetchLongSparseArray(map, true, new RelationWriter(this, connection, 1));
            return;
        }
        SQLiteStatement statement = prepareByProfile(connection, "SELECT `programId`,`mediaId`,`spot`,`profileId`,`name`,`position`,`expectedBytes`,`localPath` FROM `media` WHERE `profileId` IN (", map);
        try {
            while (statement.step()) {
                // Here profileId is column 3, matching the column order of the media query.
                ArrayList<MediaEntity> list = map.get(statement.getLong(3));
                if (list != null) {
                    list.add(new MediaEntity((int) statement.getLong(0), (int) statement.getLong(1), statement.getLong(2) != 0, (int) statement.getLong(3), statement.getText(4), (int) statement.getLong(5), statement.getLong(6), statement.getText(7)));
                }
            }
        } finally {
            statement.close();
        }
    }

    /**
     * Builds an IN list with one placeholder per map key and binds the keys in map order. The
     * caller owns the returned statement and must close it.
     */
    private static SQLiteStatement prepareByProfile(SQLiteConnection connection, String select, LongSparseArray<?> map) {
        StringBuilder sql = new StringBuilder(select);
        StringUtil.appendPlaceholders(sql, map.size());
        sql.append(")");
        SQLiteStatement statement = connection.prepare(sql.toString());
        for (int i = 0; i < map.size(); i++) {
            statement.bindLong(i + 1, map.keyAt(i));
        }
        return statement;
    }
}
