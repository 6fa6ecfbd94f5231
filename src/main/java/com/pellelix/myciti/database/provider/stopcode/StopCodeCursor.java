/*
 * Wraps a raw cursor from StopCodeQuery.query and reads the stop_code columns from the row it is
 * positioned on, looking each column up by name.
 */
package com.pellelix.myciti.database.provider.stopcode;

import android.database.Cursor;

import com.pellelix.myciti.database.provider.base.BaseCursor;

public class StopCodeCursor extends BaseCursor {

    public StopCodeCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the {@link StopCodeContract.Columns#STOP_CODE} value.
     */
    public String getStopCode() {
        // Read as text through the standard Cursor getString, while the two id getters go through
        // readInt.
        return getString(columnIndexOf(StopCodeContract.Columns.STOP_CODE));
    }

    /**
     * Get the {@link StopCodeContract.Columns#STOP_ID} value.
     */
    public Integer getStopId() {
        return readInt(StopCodeContract.Columns.STOP_ID);
    }

    /**
     * Get the {@link StopCodeContract.Columns#USER_STOP_ID} value.
     */
    public Integer getUserStopId() {
        return readInt(StopCodeContract.Columns.USER_STOP_ID);
    }
}
