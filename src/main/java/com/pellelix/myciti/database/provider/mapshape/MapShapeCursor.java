/*
 * Gives named getters for one map shape row, reading by column name through BaseCursor.
 */
package com.pellelix.myciti.database.provider.mapshape;

import android.database.Cursor;

import com.pellelix.myciti.database.provider.base.BaseCursor;

public class MapShapeCursor extends BaseCursor {
    public MapShapeCursor(Cursor cursor) {
        super(cursor);
    }

    public Double getLat() {
        // Boxed, so a NULL coordinate comes back as null rather than 0.0.
        return readDouble(MapShapeColumns.LAT);
    }

    public Double getLng() {
        return readDouble(MapShapeColumns.LNG);
    }

    public String getRouteColour() {
        return getString(columnIndexOf(MapShapeColumns.ROUTE_COLOUR));
    }

    public String getRouteId() {
        return getString(columnIndexOf(MapShapeColumns.ROUTE_ID));
    }
}
