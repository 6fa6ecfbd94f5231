package com.pellelix.myciti.database.provider.stop;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.SelectionBuilder;

public class StopQuery extends SelectionBuilder<StopQuery> {
    public StopCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        // The selection and its arguments both come from this builder, so the placeholders and
        // values stay in step.
        Cursor cursor = contentResolver.query(getContentUri(),
                projection,
                getSelection(),
                getSelectionArgs(),
                sortOrder);
        // ContentResolver.query can return null, and that null goes to the caller instead of a
        // cursor.
        if (cursor == null) return null;
        return new StopCursor(cursor);
    }

    /**
     * Equivalent of calling {@code query(contentResolver, null, null)}.
     */
    public StopCursor queryAll(ContentResolver contentResolver) {
        // A null projection asks for all columns, and a null sort order leaves the ordering to the
        // provider.
        return query(contentResolver, null, null);
    }

    @Override
    public Uri getContentUri() {
        return StopContract.CONTENT_URI;
    }

    /**
     * Match any {@link StopContract.Columns#GTFS_STOP_NAME} values in the provided list.
     */
    public StopQuery whereGtfsStopName(String... gtfsStopName) {
        // The cast passes the array as the match list itself rather than as a single element.
        addCondition("stop." + StopContract.Columns.GTFS_STOP_NAME, (Object[]) gtfsStopName);
        return this;
    }

    /**
     * Match any {@link StopContract.Columns#STOP_ID} values in the provided list.
     */
    public StopQuery whereStopId(Integer... stopId) {
        addCondition("stop." + StopContract.Columns.STOP_ID, (Object[]) stopId);
        return this;
    }

    /**
     * Match any {@link StopContract.Columns#GTFS_STOP_ID} values in the provided list.
     */
    public StopQuery whereGtfsStopId(String... gtfsStopId) {
        addCondition("stop." + StopContract.Columns.GTFS_STOP_ID, (Object[]) gtfsStopId);
        return this;
    }
}
