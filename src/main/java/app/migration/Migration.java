/*
 * Bridges Room's two migration entry points so a subclass may override either one. The connection
 * overload unwraps a SupportSQLiteConnection to its database and forwards to the database
 * overload, while any other connection type throws NotImplementedError. The database overload
 * throws by default, so a subclass that overrides neither fails whenever the migration runs.
 */
package app.migration;

import kotlin.NotImplementedError;

import kotlin.jvm.internal.Intrinsics;

import androidx.sqlite.SQLiteConnection;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.sqlite.driver.SupportSQLiteConnection;

/** @noinspection unused, RedundantSuppression */
public abstract class Migration extends androidx.room.migration.Migration {
    public final int startVersion;
    public final int endVersion;

    public Migration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    public void migrate(SQLiteConnection connection) {
        Intrinsics.checkNotNullParameter(connection, "connection");
        if (!(connection instanceof SupportSQLiteConnection)) {
            throw new NotImplementedError("" + "Migration functionality with a provided SQLiteDriver requires overriding" + " the migrate(SQLiteConnection) function.");
        }
        // Forwarding lets a subclass that overrides only the database overload still run when Room
        // hands over a wrapped connection.
        this.migrate(((SupportSQLiteConnection) connection).getDb());
    }

    /** @noinspection unused, RedundantSuppression */
    public void migrate(SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        throw new NotImplementedError("" + "Migration functionality with a SupportSQLiteDatabase (without a provided SQLiteDriver)" + " requires overriding the migrate(SupportSQLiteDatabase) function.");
    }
}
