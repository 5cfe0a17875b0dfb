package app.migration;

import errors.NotImplementedError;

import runtime.Checks;

import sqlite.SQLiteConnection;

import sqlitedb.SupportSQLiteDatabase;

import sqlitedriver.SupportSQLiteConnection;

/** @noinspection unused, RedundantSuppression */
public abstract class Migration {
    /**
     * Versions this migration moves the schema from and to, stored as given.
     */
    public final int startVersion;
    public final int endVersion;

    public Migration(int startVersion, int endVersion) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    /**
     * Only a SupportSQLiteConnection can be unwrapped to its database. Any other connection throws
     * here unless a subclass overrides this method.
     */
    public void migrate(SQLiteConnection connection) {
        Checks.checkNotNullParameter(connection, "connection");
        if (!(connection instanceof SupportSQLiteConnection)) {
            throw new NotImplementedError("" + "Migration functionality with a provided SQLiteDriver requires overriding" + " the migrate(SQLiteConnection) function.");
        }
        this.migrate(((SupportSQLiteConnection) connection).db);
    }

    /** @noinspection unused, RedundantSuppression */
    public void migrate(SupportSQLiteDatabase db) {
        // This default always throws, so a subclass used without a driver must override this
        // overload.
        Checks.checkNotNullParameter(db, "db");
        throw new NotImplementedError("" + "Migration functionality with a SupportSQLiteDatabase (without a provided SQLiteDriver)" + " requires overriding the migrate(SupportSQLiteDatabase) function.");
    }
}
