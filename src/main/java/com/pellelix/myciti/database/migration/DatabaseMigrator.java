/*
 * Upgrades an open SQLite database by running version-numbered migration steps in sequence, and
 * reports whether they all succeeded.
 */
package com.pellelix.myciti.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.pellelix.myciti.MyCitiApplication;

public class DatabaseMigrator {

    // Runs every upgrade step from the given version onwards, in order.
    public static boolean migrate(SQLiteDatabase db, int oldVersion) {
        try {
            // Cases have no break, so execution falls through: an oldVersion of 10 runs the steps
            // for versions 10, 11 and 12. A value outside 1 to 12 matches no case, runs nothing
            // and returns true.
            switch (oldVersion) {
                case 1:
                    new MigrationFromVersion1(db).upgrade();
                case 2:
                    new MigrationFromVersion2(db).upgrade();
                case 3:
                    new MigrationFromVersion3(db).upgrade();
                case 4:
                    new MigrationFromVersion4(db).upgrade();
                case 5:
                    new MigrationFromVersion5(db).upgrade();
                case 6:
                    new MigrationFromVersion6(db).upgrade();
                case 7:
                    new MigrationFromVersion7(db).upgrade();
                case 8:
                    new MigrationFromVersion8(db).upgrade();
                case 9:
                    new MigrationFromVersion9(db).upgrade();
                case 10:
                    new MigrationFromVersion10(db).upgrade();
                case 11:
                    new MigrationFromVersion11(db).upgrade();
                case 12:
                    new MigrationFromVersion12(db).upgrade();
            }
        } catch (MigrationException me) {
            // A failing step stops the chain and the caller gets false; the steps that already ran
            // are not undone here.
            MyCitiApplication.logError(me);
            return false;
        }
        return true;
    }

    public static boolean shouldMigrate(SQLiteDatabase db, int newVersion) {
        // Returns true whatever the database and version.
        return true;
    }
}
