package com.pellelix.myciti.database.provider.stopcode;

import android.content.ContentResolver;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.InsertBuilder;

/**
 * Builds the ContentValues for stop_code. An update writes only the columns set through this
 * builder.
 */
public class StopCodeUpdate extends InsertBuilder {
    @Override
    public Uri getContentUri() {
        return StopCodeContract.CONTENT_URI;
    }

    /**
     * Update the {@link StopCodeContract.Columns#USER_STOP_ID} column to the given {@code
     * userStopId}
     */
    public StopCodeUpdate setUserStopId(Integer userStopId) {
        values.put(StopCodeContract.Columns.USER_STOP_ID, userStopId);
        return this;
    }

    public StopCodeUpdate clearUserStopId() {
        // Writes an explicit NULL. Leaving the column unset keeps its stored value instead.
        values.putNull(StopCodeContract.Columns.USER_STOP_ID);
        return this;
    }

    /**
     * Updates the rows matched by {@code where}, or all rows if it is {@code null}.
     */
    public int update(ContentResolver contentResolver, StopCodeQuery where) {
        // Returns the number of rows the provider reports as changed, which can be zero.
        return contentResolver.update(getContentUri(),
                getValues(),
                where == null ? null : where.getSelection(),
                where != null ? where.getSelectionArgs() : null);
    }

    public StopCodeUpdate setStopCode(String stopCode) {
        values.put(StopCodeContract.Columns.STOP_CODE, stopCode);
        return this;
    }

    /**
     * Update the {@link StopCodeContract.Columns#STOP_ID} column to the given {@code stopId}
     */
    public StopCodeUpdate setStopId(Integer stopId) {
        values.put(StopCodeContract.Columns.STOP_ID, stopId);
        return this;
    }
}
