/*
 * Has no logic of its own: building it passes the database to SchemaMigration, whose upgrade does
 * all the work.
 */
package com.pellelix.myciti.database.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * Upgrade step from version 9: the shared upgrade to the current shape.
 */
class MigrationFromVersion9 extends SchemaMigration {

    MigrationFromVersion9(SQLiteDatabase db) {
        super(db);
    }
}
