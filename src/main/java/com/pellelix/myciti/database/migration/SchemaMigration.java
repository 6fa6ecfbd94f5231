/*
 * upgrade builds the target schema in a throwaway in-memory database and walks its sqlite_master
 * entries, applying each one to the user database. columnsOf serves two purposes: it tests whether
 * a table exists, and it lists the columns that addMissingColumns diffs against. Any SQLException
 * is rethrown as MigrationException, and the scratch database is closed either way.
 */
package com.pellelix.myciti.database.migration;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pellelix.myciti.database.provider.MyCitiDatabaseHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Brings a user database of any older version to the current shape, keeping its rows: missing
 * tables are created, missing columns added and missing indexes built. No schema history is kept,
 * so every version step runs this same idempotent upgrade; the current shape is read from a scratch
 * database made by {@link MyCitiDatabaseHelper#createTables}.
 */
class SchemaMigration {

    private final SQLiteDatabase db;

    SchemaMigration(SQLiteDatabase db) {
        this.db = db;
    }

    void upgrade() {
        // A null path gives an in-memory database, so the target schema is built without touching
        // any file.
        SQLiteDatabase current = SQLiteDatabase.create(null);
        try {
            MyCitiDatabaseHelper.createTables(current);
            // Sorting type descending puts 'table' rows before 'index' rows, so a table and its
            // new columns exist before any index on them is built. Rows with null sql and internal
            // sqlite_ objects have no CREATE statement to replay, so they are skipped.
            Cursor schema = current.rawQuery("SELECT type, name, sql FROM sqlite_master WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite_%' ORDER BY type DESC", null);
            try {
                while (schema.moveToNext()) {
                    String name = schema.getString(1);
                    String sql = schema.getString(2);
                    if ("index".equals(schema.getString(0))) {
                        // With IF NOT EXISTS, replaying an index that the user database already
                        // has is harmless, which keeps the step repeatable.
                        db.execSQL(sql.replaceFirst("CREATE INDEX", "CREATE INDEX IF NOT EXISTS"));
                    } else if (columnsOf(db, name).isEmpty()) {
                        // An empty column set means the table is absent from the user database, so
                        // its CREATE statement runs unchanged.
                        db.execSQL(sql);
                    } else {
                        // The table exists, so only the columns it lacks are added and its rows
                        // stay.
                        addMissingColumns(current, name);
                    }
                }
            } finally {
                schema.close();
            }
        } catch (SQLException e) {
            throw new MigrationException("Migration failed: " + e.getMessage(), e);
        } finally {
            current.close();
        }
    }

    /**
     * Compares the target table's columns with the user table's by name and adds each missing one,
     * in the target's declared order.
     */
    private void addMissingColumns(SQLiteDatabase current, String table) {
        Set<String> existing = columnsOf(db, table);
        Cursor columns = current.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (columns.moveToNext()) {
                String column = columns.getString(columns.getColumnIndex("name"));
                if (existing.contains(column)) {
                    continue;
                }
                boolean notNull = columns.getInt(columns.getColumnIndex("notnull")) == 1;
                // SQLite refuses to add a NOT NULL column without a non-null default, hence
                // DEFAULT 0. For example, a target column "n INTEGER NOT NULL" becomes ALTER TABLE
                // t ADD COLUMN n INTEGER NOT NULL DEFAULT 0. Other constraints and defaults of the
                // target column are not copied.
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " "
                        + columns.getString(columns.getColumnIndex("type")) + (notNull ? " NOT NULL DEFAULT 0" : ""));
            }
        } finally {
            columns.close();
        }
    }

    private static Set<String> columnsOf(SQLiteDatabase database, String table) {
        Set<String> names = new HashSet<>();
        Cursor columns = database.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (columns.moveToNext()) {
                names.add(columns.getString(columns.getColumnIndex("name")));
            }
        } finally {
            columns.close();
        }
        return names;
    }
}
