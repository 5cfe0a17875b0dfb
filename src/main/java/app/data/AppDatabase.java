/*
 * Defines the player's Room database by hand: the three table schemas, how Room creates, drops and
 * validates them, and which tables it watches. create opens player.db at version 2 and runs
 * AddUpdateIntervalMigration on a version-1 file. Room then validates the schema through
 * onValidateSchema, which compares each table with the expected columns built by check. The single
 * CacheDao is built on this instance, so it shares its connections and transactions.
 */
package app.data;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import app.cache2.AddUpdateIntervalMigration;
import app.cache2.CacheDao;
import kotlin.jvm.JvmClassMappingKt;

/*
 * The player's Room database (profile, schedules, media), with the open delegate Room would generate.
 */
public final class AppDatabase extends RoomDatabase {
    /**
     * Passed as both the identity hash and the legacy hash. Room compares it with the hash stored
     * in an existing file and refuses to open the file on a mismatch.
     */
    private static final String IDENTITY_HASH = "5b0c7e2a9d4f41c3a8e6f1d2b7c94e10";

    /**
     * Each statement must agree with the columns check expects, including the DEFAULT 5 on
     * updateIntervalMinutes and the composite primary keys, or validation fails on open.
     */
    private static final String[] CREATE_TABLES = {
        "CREATE TABLE IF NOT EXISTS `profile` (`id` INTEGER NOT NULL, `apiUrl` TEXT NOT NULL, `cdnUrl` TEXT NOT NULL, `clientId` INTEGER NOT NULL, `title` TEXT NOT NULL, `blocked` INTEGER NOT NULL, `licenseUntil` TEXT NOT NULL, `streaming` INTEGER NOT NULL, `syncedAt` INTEGER NOT NULL, `updateIntervalMinutes` INTEGER NOT NULL DEFAULT 5, PRIMARY KEY(`id`))",
        "CREATE TABLE IF NOT EXISTS `schedules` (`id` INTEGER NOT NULL, `profileId` INTEGER NOT NULL, `weekday` INTEGER NOT NULL, `startMinute` INTEGER NOT NULL, `startDate` TEXT NOT NULL, `endDate` TEXT NOT NULL, `playlist` INTEGER NOT NULL, `programId` INTEGER NOT NULL, `spotId` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `mode` INTEGER NOT NULL, PRIMARY KEY(`id`, `weekday`, `startMinute`))",
        "CREATE TABLE IF NOT EXISTS `media` (`programId` INTEGER NOT NULL, `mediaId` INTEGER NOT NULL, `spot` INTEGER NOT NULL, `profileId` INTEGER NOT NULL, `name` TEXT NOT NULL, `position` INTEGER NOT NULL, `expectedBytes` INTEGER NOT NULL, `localPath` TEXT NOT NULL, PRIMARY KEY(`programId`, `mediaId`, `spot`, `position`))"
    };

    public final CacheDao playerDao = new CacheDao(this);

    /** The app's single database file, player.db, upgraded from version 1 by AddUpdateIntervalMigration. */
    public static AppDatabase create(Context context) {
        return new Builder<>(JvmClassMappingKt.getKotlinClass(AppDatabase.class), "player.db", AppDatabase::new, context)
            .addMigrations(new AddUpdateIntervalMigration(1, 2))
            .build();
    }

    @Override
    protected RoomOpenDelegate createOpenDelegate() {
        // Version 2 must equal the end version of the migration added in create; Room does not
        // open a file at another version that has no migration path.
        return new RoomOpenDelegate(2, IDENTITY_HASH, IDENTITY_HASH) {
            @Override
            public void createAllTables(SQLiteConnection connection) {
                for (String sql : CREATE_TABLES) {
                    SQLite.execSQL(connection, sql);
                }
            }

            @Override
            public void dropAllTables(SQLiteConnection connection) {
                // Removes all three tables, so any data in them is lost.
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `profile`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `schedules`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `media`");
            }

            @Override
            public void onCreate(SQLiteConnection connection) {
            }

            @Override
            public void onOpen(SQLiteConnection connection) {
                // Starts the invalidation tracker on each open, so changes to the three tables
                // reach observers.
                internalInitInvalidationTracker(connection);
            }

            @Override
            public void onPreMigrate(SQLiteConnection connection) {
            }

            @Override
            public void onPostMigrate(SQLiteConnection connection) {
            }

            @Override
            public ValidationResult onValidateSchema(SQLiteConnection connection) {
                // Tables are checked in order, and checking stops at the first mismatch, whose
                // message is returned. The primary-key counts 1, 3 and 4 match CREATE_TABLES, so
                // the key columns must come first: for schedules, id, weekday and startMinute are
                // listed before profileId.
                ValidationResult result = check(connection, "profile", 1, "id", "INTEGER", "apiUrl", "TEXT", "cdnUrl", "TEXT", "clientId", "INTEGER", "title", "TEXT", "blocked", "INTEGER", "licenseUntil", "TEXT", "streaming", "INTEGER", "syncedAt", "INTEGER", "updateIntervalMinutes", "INTEGER");
                if (result.isValid) {
                    result = check(connection, "schedules", 3, "id", "INTEGER", "weekday", "INTEGER", "startMinute", "INTEGER", "profileId", "INTEGER", "startDate", "TEXT", "endDate", "TEXT", "playlist", "INTEGER", "programId", "INTEGER", "spotId", "INTEGER", "priority", "INTEGER", "mode", "INTEGER");
                }
                if (result.isValid) {
                    result = check(connection, "media", 4, "programId", "INTEGER", "mediaId", "INTEGER", "spot", "INTEGER", "position", "INTEGER", "profileId", "INTEGER", "name", "TEXT", "expectedBytes", "INTEGER", "localPath", "TEXT");
                }
                return result;
            }
        };
    }

    /**
     * Compares the table on disk with the expected columns (name, type pairs, all NOT NULL, the
     * first primaryKeyColumns of them forming the primary key in that order).
     */
    private static RoomOpenDelegate.ValidationResult check(SQLiteConnection connection, String table, int primaryKeyColumns, String... columns) {
        HashMap<String, TableInfo.Column> expectedColumns = new HashMap<>();
        for (int i = 0; i < columns.length; i += 2) {
            // Only updateIntervalMinutes carries a default, "5", matching its DEFAULT 5 clause;
            // every other column is expected to have none.
            String defaultValue = columns[i].equals("updateIntervalMinutes") ? "5" : null;
            // Example for schedules, with primaryKeyColumns 3: at i = 2 the column is weekday,
            // pair index 1, so its key position is 2. At i = 6 the column is profileId, pair index
            // 3, so it gets 0 and is not part of the key.
            int primaryKeyPosition = i / 2 < primaryKeyColumns ? i / 2 + 1 : 0;
            expectedColumns.put(columns[i], new TableInfo.Column(columns[i], columns[i + 1], true, primaryKeyPosition, defaultValue, TableInfo.CREATED_FROM_ENTITY));
        }
        // The foreign-key and index sets are empty, so a table on disk that has either does not
        // compare equal.
        TableInfo expected = new TableInfo(table, expectedColumns, new HashSet<>(), new HashSet<>());
        TableInfo existing = TableInfo.read(connection, table);
        if (!expected.equals(existing)) {
            return new RoomOpenDelegate.ValidationResult(false, table + "(app.data.AppDatabase).\n Expected:\n" + expected + "\n Found:\n" + existing);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The shadow-table and view maps are empty; only profile, schedules and media are tracked.
        return new InvalidationTracker(this, Collections.emptyMap(), Collections.emptyMap(), "profile", "schedules", "media");
    }

    @Override
    public void clearAllTables() {
        // Deletes every row of the three tables; false says none of them has foreign keys.
        performClear(false, "profile", "schedules", "media");
    }
}
