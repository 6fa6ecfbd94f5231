/*
 * Holds the column names, content URI and default projection for the fare table of the app's
 * content provider. FareSelection, FareValuesBuilder and FareCursor use these constants so that
 * every query, write and read refers to the same column names. The projection names each column
 * with its table prefix and keeps _id under its plain name for BaseCursor.
 */
package com.pellelix.myciti.database.provider.fare;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class FareColumns implements BaseColumns {
    /**
     * Same provider authority as the card table, with the path selecting the fare table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pellelix.myciti.provider/fare");
    public static final String CALCULATED_AT = "calculated_at";
    public static final String LAST_VIEWED = "last_viewed";
    public static final String VIEW_COUNT = "view_count";
    public static final String FROM_STOP_ID = "from_stop_id";
    public static final String FROM_STOP_NAME = "from_stop_name";
    public static final String TO_STOP_ID = "to_stop_id";
    public static final String TO_STOP_NAME = "to_stop_name";
    public static final String DISTANCE_BAND = "distance_band";
    public static final String FARE_MAX_POSSIBLE = "fare_max_possible";
    public static final String FARE_MOVER_PEAK = "fare_mover_peak";
    public static final String FARE_MOVER_OFF_PEAK = "fare_mover_off_peak";
    public static final String FARE_STANDARD_PEAK = "fare_standard_peak";
    public static final String FARE_STANDARD_OFF_PEAK = "fare_standard_off_peak";

    /**
     * _id is aliased back to plain _id so BaseCursor.getId finds it; the rest keep the table
     * prefix.
     */
    public static final String[] PROJECTION = {
            "fare." + _ID + " AS " + _ID,
            "fare." + FareColumns.CALCULATED_AT,
            "fare." + FareColumns.LAST_VIEWED,
            "fare." + FareColumns.VIEW_COUNT,
            "fare." + FareColumns.FROM_STOP_ID,
            "fare." + FareColumns.FROM_STOP_NAME,
            "fare." + FareColumns.TO_STOP_ID,
            "fare." + FareColumns.TO_STOP_NAME,
            "fare." + FareColumns.DISTANCE_BAND,
            "fare." + FareColumns.FARE_MAX_POSSIBLE,
            "fare." + FareColumns.FARE_MOVER_PEAK,
            "fare." + FareColumns.FARE_MOVER_OFF_PEAK,
            "fare." + FareColumns.FARE_STANDARD_PEAK,
            "fare." + FareColumns.FARE_STANDARD_OFF_PEAK
    };

    /**
     * Unqualified names of every column listed in PROJECTION, added once when the class loads.
     */
    private static final Set<String> KNOWN_COLUMNS = new HashSet<>();

    static {
        KNOWN_COLUMNS.add(_ID);
        KNOWN_COLUMNS.add(CALCULATED_AT);
        KNOWN_COLUMNS.add(LAST_VIEWED);
        KNOWN_COLUMNS.add(VIEW_COUNT);
        KNOWN_COLUMNS.add(FROM_STOP_ID);
        KNOWN_COLUMNS.add(FROM_STOP_NAME);
        KNOWN_COLUMNS.add(TO_STOP_ID);
        KNOWN_COLUMNS.add(TO_STOP_NAME);
        KNOWN_COLUMNS.add(DISTANCE_BAND);
        KNOWN_COLUMNS.add(FARE_MAX_POSSIBLE);
        KNOWN_COLUMNS.add(FARE_MOVER_PEAK);
        KNOWN_COLUMNS.add(FARE_MOVER_OFF_PEAK);
        KNOWN_COLUMNS.add(FARE_STANDARD_PEAK);
        KNOWN_COLUMNS.add(FARE_STANDARD_OFF_PEAK);
    }
}
