/*
 * Holds the content URI, the table-qualified projection and the bare column names for the trip
 * table. Trip queries, cursors and writers all address rows through this URI.
 */
package com.pellelix.myciti.database.provider.trip;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class TripColumns implements BaseColumns {
    public static final Uri contentUri = Uri.parse("content://com.pellelix.myciti.provider/my_citi_trip");

    /**
     * The alias keeps the id result column named _id, and the other entries carry the table
     * prefix.
     */
    public static final String[] projection = new String[] {
            "my_citi_trip._id AS _id",
            "my_citi_trip.my_citi_card_nfc_tag",
            "my_citi_trip.start_time",
            "my_citi_trip.end_time",
            "my_citi_trip.start_station_code",
            "my_citi_trip.end_station_code",
            "my_citi_trip.cost",
            "my_citi_trip.cost_type",
            "my_citi_trip.raw_data"
    };

    /**
     * Bare names matching the nine projection entries without their prefix.
     */
    private static final Set<String> columns = new HashSet<>();

    static {
        columns.add(_ID);
        columns.add("my_citi_card_nfc_tag");
        columns.add("start_time");
        columns.add("end_time");
        columns.add("start_station_code");
        columns.add("end_station_code");
        columns.add("cost");
        columns.add("cost_type");
        columns.add("raw_data");
    }
}
