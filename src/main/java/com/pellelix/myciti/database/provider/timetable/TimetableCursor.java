package com.pellelix.myciti.database.provider.timetable;

import android.database.Cursor;

import com.pellelix.myciti.database.provider.base.BaseCursor;

/**
 * Typed getters over a timetable result. Each reads its column by name, so the query projection
 * must include every column a caller reads.
 */
public class TimetableCursor extends BaseCursor {

    public TimetableCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the {@link TimetableContract.Columns#DIRECTION_ID} value.
     * Can be {@code null}.
     */
    public Integer getDirectionId() {
        return readInt(TimetableContract.Columns.DIRECTION_ID);
    }

    /**
     * Get the {@link TimetableContract.Columns#PASS} value.
     * Can be {@code null}.
     */
    public Integer getPass() {
        return readInt(TimetableContract.Columns.PASS);
    }

    /**
     * Get the {@code route_colour} value.
     * Can be {@code null}.
     */
    public String getRouteColour() {
        // route_colour, direction_0, direction_1, route_long_name and route_short_name are not
        // TimetableContract columns. They are present only when the provider's result carries
        // them.
        return getString(columnIndexOf("route_colour"));
    }

    /**
     * Get the {@code direction_0} value.
     * Can be {@code null}.
     */
    public String getDirection0() {
        return getString(columnIndexOf("direction_0"));
    }

    /**
     * Get the {@code direction_1} value.
     * Can be {@code null}.
     */
    public String getDirection1() {
        return getString(columnIndexOf("direction_1"));
    }

    /**
     * Get the {@code route_id} value.
     * Can be {@code null}.
     */
    public String getRouteId() {
        // Reads the same name as Columns.ROUTE_ID, but through a literal string and as a String.
        return getString(columnIndexOf("route_id"));
    }

    /**
     * Get the {@code route_long_name} value.
     * Can be {@code null}.
     */
    public String getRouteLongName() {
        return getString(columnIndexOf("route_long_name"));
    }

    /**
     * Get the {@code route_short_name} value.
     * Can be {@code null}.
     */
    public String getRouteShortName() {
        return getString(columnIndexOf("route_short_name"));
    }

    /**
     * Get the {@link TimetableContract.Columns#STOP_ID} value.
     * Can be {@code null}.
     */
    public Integer getStopId() {
        return readInt(TimetableContract.Columns.STOP_ID);
    }

    /**
     * Get the {@link TimetableContract.Columns#STOP_NAME} value.
     * Can be {@code null}.
     */
    public String getStopName() {
        return getString(columnIndexOf(TimetableContract.Columns.STOP_NAME));
    }

    /**
     * Get the {@link TimetableContract.Columns#TIME} value.
     * Can be {@code null}.
     */
    public String getTime() {
        return getString(columnIndexOf(TimetableContract.Columns.TIME));
    }

}
