/*
 * Carries the version upgrade for the database helper. migrate hands the open database and its old
 * version to DatabaseMigrator, and turns a false result into an exception that names both
 * versions.
 */
package com.pellelix.myciti.database.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pellelix.myciti.database.migration.DatabaseMigrator;
import com.pellelix.myciti.database.migration.MigrationException;

/**
 * Hooks the helper calls around create, open and upgrade. The create and open hooks do nothing.
 */
public class MyCitiDatabaseCallbacks {
    /**
     * Public and non-final, so a subclass can override these hooks to act around creation or on
     * each open.
     */
    public void onPreCreate(Context context, SQLiteDatabase db) {
    }

    public void onCreateComplete(Context context, SQLiteDatabase db) {
    }

    public void onOpen(Context context, SQLiteDatabase db) {

    }

    /**
     * A failed step that throws MigrationException itself propagates from DatabaseMigrator.migrate
     * before the success check runs.
     */
    public void migrate(Context context, SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The migrator receives only oldVersion. newVersion is used only in the failure message.
        boolean success = DatabaseMigrator.migrate(sqLiteDatabase, oldVersion);

        if (!success) {
            // Throwing here aborts the open. The upgrade transaction is not committed and the
            // stored version stays at oldVersion.
            throw new RuntimeException(new MigrationException(String.format("Migration failed, from %d to %d.", oldVersion, newVersion)));
        }
    }

}
