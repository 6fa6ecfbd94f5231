/*
 * Describes the timetable table read through the provider: its URI, bare column names and a
 * projection qualified with the timetable. prefix, which TimetableQuery also uses in its
 * conditions. Each row ties a route_id and direction_id to a stop_id and stop_name, a pass, a time
 * and a day_of_week.
 */
package com.pellelix.myciti.database.provider.timetable;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class TimetableContract implements BaseColumns {


    /**
     * Shares the provider.read authority with the stop contract.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pellelix.myciti.provider.read/timetable");

    /**
     * Convenience constant for {@link BaseColumns#_ID}.
     */
    public static final String ID = _ID;

    /**
     * Only the key is aliased, so its result column is named _id.
     */
    public static final String[] PROJECTION = new String[]{
            "timetable." + ID + " AS " + ID,
            "timetable." + Columns.ROUTE_ID,
            "timetable." + Columns.STOP_ID,
            "timetable." + Columns.STOP_NAME,
            "timetable." + Columns.DIRECTION_ID,
            "timetable." + Columns.PASS,
            "timetable." + Columns.TIME,
            "timetable." + Columns.DAY_OF_WEEK,
    };


    public interface Columns {
        /**
         * Primary key.
         */
        String ID = BaseColumns._ID;
        String ROUTE_ID = "route_id";
        String STOP_ID = "stop_id";
        String STOP_NAME = "stop_name";
        String DIRECTION_ID = "direction_id";
        String PASS = "pass";
        String TIME = "time";
        String DAY_OF_WEEK = "day_of_week";
    }

    /**
     * Bare names, filled once by the static block below when the class loads.
     */
    private static final Set<String> COLUMNS = new HashSet<>();

    static {
        COLUMNS.add(Columns.ID);
        COLUMNS.add(Columns.ROUTE_ID);
        COLUMNS.add(Columns.STOP_ID);
        COLUMNS.add(Columns.STOP_NAME);
        COLUMNS.add(Columns.DIRECTION_ID);
        COLUMNS.add(Columns.PASS);
        COLUMNS.add(Columns.TIME);
        COLUMNS.add(Columns.DAY_OF_WEEK);
    }
}
