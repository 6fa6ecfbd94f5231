/*
 * Holds the column names, content URI and default projection for the map shape table. The URI uses
 * a separate ".read" authority, unlike the card and fare URIs.
 */
package com.pellelix.myciti.database.provider.mapshape;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class MapShapeColumns implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.pellelix.myciti.provider.read/map_shape");
    public static final String ROUTE_ID = "route_id";
    public static final String SEQUENCE = "sequence";
    public static final String ROUTE_COLOUR = "route_colour";
    public static final String LAT = "lat";
    public static final String LNG = "lng";

    /**
     * Table-qualified columns, with _id aliased back to plain _id for BaseCursor.getId.
     */
    public static final String[] PROJECTION = {
            "map_shape." + _ID + " AS " + _ID,
            "map_shape." + MapShapeColumns.ROUTE_ID,
            "map_shape." + MapShapeColumns.SEQUENCE,
            "map_shape." + MapShapeColumns.ROUTE_COLOUR,
            "map_shape." + MapShapeColumns.LAT,
            "map_shape." + MapShapeColumns.LNG
    };

    private static final Set<String> KNOWN_COLUMNS = new HashSet<>();

    static {
        KNOWN_COLUMNS.add(_ID);
        KNOWN_COLUMNS.add(ROUTE_ID);
        KNOWN_COLUMNS.add(SEQUENCE);
        KNOWN_COLUMNS.add(ROUTE_COLOUR);
        KNOWN_COLUMNS.add(LAT);
        KNOWN_COLUMNS.add(LNG);
    }
}
