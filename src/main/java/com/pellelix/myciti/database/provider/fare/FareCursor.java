/*
 * Gives named getters for one fare row, built on BaseCursor's by-name readers and its index cache.
 */
package com.pellelix.myciti.database.provider.fare;

import android.database.Cursor;

import com.pellelix.myciti.database.provider.base.BaseCursor;

import java.util.Date;

public class FareCursor extends BaseCursor {
    public FareCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Epoch milliseconds in the column come back as a Date, or null when the column is NULL.
     */
    public Date getCalculatedAt() {
        return readDate(FareColumns.CALCULATED_AT);
    }

    public String getDistanceBand() {
        return getString(columnIndexOf(FareColumns.DISTANCE_BAND));
    }

    /**
     * The Double from readDouble is unboxed for the primitive return, so this and the other fare
     * getters need a non-null column value.
     */
    public double getFareMaxPossible() {
        return readDouble(FareColumns.FARE_MAX_POSSIBLE);
    }

    public double getFareMoverOffPeak() {
        return readDouble(FareColumns.FARE_MOVER_OFF_PEAK);
    }

    public double getFareMoverPeak() {
        return readDouble(FareColumns.FARE_MOVER_PEAK);
    }

    public double getFareStandardOffPeak() {
        return readDouble(FareColumns.FARE_STANDARD_OFF_PEAK);
    }

    public double getFareStandardPeak() {
        return readDouble(FareColumns.FARE_STANDARD_PEAK);
    }

    public String getFromStopId() {
        return getString(columnIndexOf(FareColumns.FROM_STOP_ID));
    }

    public String getFromStopName() {
        return getString(columnIndexOf(FareColumns.FROM_STOP_NAME));
    }

    public String getToStopId() {
        return getString(columnIndexOf(FareColumns.TO_STOP_ID));
    }

    public String getToStopName() {
        return getString(columnIndexOf(FareColumns.TO_STOP_NAME));
    }

    /**
     * Kept boxed, so a NULL count comes back as null rather than 0.
     */
    public Integer getViewCount() {
        return readInt(FareColumns.VIEW_COUNT);
    }
}
