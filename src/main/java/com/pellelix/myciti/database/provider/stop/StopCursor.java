package com.pellelix.myciti.database.provider.stop;

import android.database.Cursor;

import com.pellelix.myciti.database.provider.base.BaseCursor;

/**
 * Typed getters over a stop result. Each reads its column by name, so the query projection must
 * include that column.
 */
public class StopCursor extends BaseCursor {

    public StopCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the {@link StopContract.Columns#DESCRIPTION} value.
     */
    public String getDescription() {
        return getString(columnIndexOf(StopContract.Columns.DESCRIPTION));
    }

    /**
     * Get the {@link StopContract.Columns#GTFS_LAT} value.
     */
    public Double getGtfsLat() {
        // The return type is a boxed Double, so check for null before unboxing.
        return readDouble(StopContract.Columns.GTFS_LAT);
    }

    /**
     * Get the {@link StopContract.Columns#GTFS_LNG} value.
     */
    public Double getGtfsLng() {
        return readDouble(StopContract.Columns.GTFS_LNG);
    }

    /**
     * Get the {@link StopContract.Columns#GTFS_STOP_ID} value.
     */
    public String getGtfsStopId() {
        return getString(columnIndexOf(StopContract.Columns.GTFS_STOP_ID));
    }

    /**
     * Get the {@link StopContract.Columns#GTFS_STOP_NAME} value.
     */
    public String getGtfsStopName() {
        return getString(columnIndexOf(StopContract.Columns.GTFS_STOP_NAME));
    }

    /**
     * Get the {@link StopContract.Columns#IS_STATION} value.
     */
    public Boolean isStation() {
        // A Boolean can be null, so compare with Boolean.TRUE rather than unboxing.
        return readBoolean(StopContract.Columns.IS_STATION);
    }

    /**
     * Get the {@link StopContract.Columns#STOP_ID} value.
     */
    public Integer getStopId() {
        return readInt(StopContract.Columns.STOP_ID);
    }
}
