/*
 * Describes the stop table for readers of the content provider: its URI, bare column names, a
 * table-qualified projection, and a check that a requested projection names a known column.
 * StopQuery sends its selections to CONTENT_URI, and StopCursor reads the Columns names back from
 * each returned row.
 */
package com.pellelix.myciti.database.provider.stop;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class StopContract implements BaseColumns {


    /**
     * Uses the provider.read authority, unlike the service_update and stop_code contracts.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pellelix.myciti.provider.read/stop");

    /**
     * Convenience constant for {@link BaseColumns#_ID}.
     */
    public static final String ID = _ID;

    /**
     * Each entry reads from the stop. prefix, and only the key carries an AS alias, so its result
     * column is _id.
     */
    public static final String[] PROJECTION = new String[]{
            "stop." + ID + " AS " + ID,
            "stop." + Columns.STOP_ID,
            "stop." + Columns.NAME,
            "stop." + Columns.DESCRIPTION,
            "stop." + Columns.SHORT_DESCRIPTION,
            "stop." + Columns.REFERS_TO,
            "stop." + Columns.IS_STATION,
            "stop." + Columns.FARE_STOP_ID,
            "stop." + Columns.GTFS_STOP_ID,
            "stop." + Columns.GTFS_STOP_NAME,
            "stop." + Columns.GTFS_LAT,
            "stop." + Columns.GTFS_LNG,
            "stop." + Columns.COS_LAT,
            "stop." + Columns.SIN_LAT,
            "stop." + Columns.COS_LNG,
            "stop." + Columns.SIN_LNG,
    };


    public interface Columns {
        /**
         * Primary key.
         */
        String ID = BaseColumns._ID;
        String STOP_ID = "stop_id";
        String NAME = "name";
        String DESCRIPTION = "description";
        String SHORT_DESCRIPTION = "short_description";
        String REFERS_TO = "refers_to";
        String IS_STATION = "is_station";
        String FARE_STOP_ID = "fare_stop_id";
        String GTFS_STOP_ID = "gtfs_stop_id";
        String GTFS_STOP_NAME = "gtfs_stop_name";
        String GTFS_LAT = "gtfs_lat";
        String GTFS_LNG = "gtfs_lng";
        String COS_LAT = "cos_lat";
        String SIN_LAT = "sin_lat";
        String COS_LNG = "cos_lng";
        String SIN_LNG = "sin_lng";
    }

    /**
     * Bare names only, filled once by the static block below and read by hasKnownColumn.
     */
    private static final Set<String> COLUMNS = new HashSet<>();

    static {
        COLUMNS.add(Columns.ID);
        COLUMNS.add(Columns.STOP_ID);
        COLUMNS.add(Columns.NAME);
        COLUMNS.add(Columns.DESCRIPTION);
        COLUMNS.add(Columns.SHORT_DESCRIPTION);
        COLUMNS.add(Columns.REFERS_TO);
        COLUMNS.add(Columns.IS_STATION);
        COLUMNS.add(Columns.FARE_STOP_ID);
        COLUMNS.add(Columns.GTFS_STOP_ID);
        COLUMNS.add(Columns.GTFS_STOP_NAME);
        COLUMNS.add(Columns.GTFS_LAT);
        COLUMNS.add(Columns.GTFS_LNG);
        COLUMNS.add(Columns.COS_LAT);
        COLUMNS.add(Columns.SIN_LAT);
        COLUMNS.add(Columns.COS_LNG);
        COLUMNS.add(Columns.SIN_LNG);
    }

    /**
     * Returns true when projection is null or when at least one entry equals a bare name in
     * COLUMNS. The match is exact, so {"stop_id", "x"} passes, {"stop.stop_id"} returns false, and
     * an empty array also returns false.
     */
    public static boolean hasKnownColumn(String[] projection) {
        // A null projection counts as known, since a null projection in a ContentResolver query
        // selects every column.
        if (projection == null)
            return true;
        // Stops at the first match, so later entries are not inspected.
        for (String col : projection) {
            if (COLUMNS.contains(col))
                return true;
        }
        return false;
    }

}
