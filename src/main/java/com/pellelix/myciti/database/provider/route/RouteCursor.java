/*
 * Wraps a cursor over route rows with getters that read string columns by bare name. Only the id,
 * short name, combined name, colour and timetable columns have getters here.
 */
package com.pellelix.myciti.database.provider.route;

import android.database.Cursor;

import com.pellelix.myciti.database.provider.base.BaseCursor;

/**
 * Cursor wrapper for the {@code route} table.
 */
public class RouteCursor extends BaseCursor {
    public RouteCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * The colour comes back exactly as stored, with no parsing.
     */
    public String getRouteColour() {
        return getString(columnIndexOf("route_colour"));
    }

    public String getRouteCombinedName() {
        return getString(columnIndexOf("route_combined_name"));
    }

    public String getRouteId() {
        return getString(columnIndexOf("route_id"));
    }

    public String getRouteShortName() {
        return getString(columnIndexOf("route_short_name"));
    }

    public String getTimetableDoc() {
        return getString(columnIndexOf("timetable_doc"));
    }
}
