/*
 * Migration adding a non-null updateIntervalMinutes integer column to the profile table.
 */
package app.cache2;

/*
 * Adds the updateIntervalMinutes column to the profile table.
 */
public final class AddUpdateIntervalMigration extends app.migration.Migration {
    @Override
    public final void migrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(db, "db");
        // SQLite rejects adding a NOT NULL column without a default, so existing rows get 5.
        db.execSQL("ALTER TABLE profile ADD COLUMN updateIntervalMinutes INTEGER NOT NULL DEFAULT 5");
    }

    public AddUpdateIntervalMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
