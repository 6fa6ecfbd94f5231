/*
 * Holds the lifecycle hooks a database helper forwards to: the open, table-creation and
 * index-creation hooks do nothing, and migrate acts only by failing.
 */
package com.pellelix.myciti.database.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pellelix.myciti.database.migration.DatabaseMigrator;
import com.pellelix.myciti.database.migration.MigrationException;

public class DatabaseCallbacks {
	
	public void onOpen(Context context, SQLiteDatabase db) {
	}

	public void createTables(Context context,	SQLiteDatabase db) {
	}

	public void createIndexes(Context context,SQLiteDatabase db) {
	}

	public void migrate(Context context,	SQLiteDatabase db, int oldVersion, int newVersion) {	
        // Try and migrate using the database migrator.
        if (!DatabaseMigrator.shouldMigrate(db, oldVersion)) {
        	// Rethrown unchecked, so when shouldMigrate returns false for the old version, the
        	// upgrade and the database open both fail with both versions in the message.
        	throw new RuntimeException(new MigrationException(String.format("Migration failed, from %d to %d.", oldVersion, newVersion)));
        }
	}

}
