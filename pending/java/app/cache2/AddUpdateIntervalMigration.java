package app.cache2;

/*
 * Adds the updateIntervalMinutes column to the profile table.
 */
public final class AddUpdateIntervalMigration extends p2.a_2 {
    @Override
    public final void b(v2.a_2 db) {
        r4.g_2.e(db, "db");
        // In SQLite, a NOT NULL column added this way needs the DEFAULT. Existing profile rows get
        // 5.
        db.n("ALTER TABLE profile ADD COLUMN updateIntervalMinutes INTEGER NOT NULL DEFAULT 5");
    }

    public AddUpdateIntervalMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }
}
