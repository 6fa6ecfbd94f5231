/*
 * Builds a selection over the stop_code table and runs it through a ContentResolver, returning the
 * rows as a StopCodeCursor. Each where method returns this, so conditions can be chained before
 * query reads getSelection and getSelectionArgs from the builder.
 */
package com.pellelix.myciti.database.provider.stopcode;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.SelectionBuilder;

public class StopCodeQuery extends SelectionBuilder<StopCodeQuery> {
    public StopCodeCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        Cursor cursor = contentResolver.query(getContentUri(),
                projection,
                getSelection(),
                getSelectionArgs(),
                sortOrder);
        // ContentResolver.query may return null, for example when no provider answers the URI;
        // that null is passed on rather than wrapped.
        if (cursor == null) return null;
        return new StopCodeCursor(cursor);
    }

    /**
     * Equivalent of calling {@code query(contentResolver, null, null)}.
     */
    public StopCodeCursor queryAll(ContentResolver contentResolver) {
        return query(contentResolver, null, null);
    }

    @Override
    public Uri getContentUri() {
        return StopCodeContract.CONTENT_URI;
    }

    /**
     * Match any {@link StopCodeContract.Columns#STOP_CODE} values in the provided list.
     */
    public StopCodeQuery whereStopCode(String... stopCode) {
        // The cast hands the String array over as the whole value list, so each code is one
        // candidate value.
        addCondition("stop_code." + StopCodeContract.Columns.STOP_CODE, (Object[]) stopCode);
        return this;
    }

    /**
     * Match if {@link StopCodeContract.Columns#USER_STOP_ID} is greater than the given {@code value}.
     */
    public StopCodeQuery whereUserStopId(int value) {
        // The comparison is strict: whereUserStopId(0) matches a user_stop_id of 1 and above but
        // not 0.
        addGreaterThan("stop_code." + StopCodeContract.Columns.USER_STOP_ID, value);
        return this;
    }
}
