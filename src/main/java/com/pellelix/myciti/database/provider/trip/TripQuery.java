package com.pellelix.myciti.database.provider.trip;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.SelectionBuilder;

import java.util.Date;

/**
 * Selection for the {@code my_citi_trip} table.
 */
public class TripQuery extends SelectionBuilder<TripQuery> {

    @Override
    public Uri getContentUri() {
        return TripColumns.contentUri;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection      A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @param sortOrder       How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing null will use the default sort order, which may be unordered.
     * @return A {@link TripCursor} object, which is positioned before the first entry, or null.
     */
    public TripCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        // ContentResolver.query may return null, so the check comes before wrapping. Callers must
        // null-check and close the returned cursor.
        Cursor cursor = contentResolver.query(getContentUri(), projection, getSelection(), getSelectionArgs(), sortOrder);
        if (cursor == null)
            return null;
        return new TripCursor(cursor);
    }

    /**
     * Equivalent to calling {@link #query(ContentResolver, String[], String)} with null {@code sortOrder}
     * and {@code projection}.
     */
    public TripCursor queryAll(ContentResolver contentResolver) {
        return query(contentResolver, null, null);
    }

    public TripQuery filterByNfcTag(String... values) {
        addCondition("my_citi_trip.my_citi_card_nfc_tag", (Object[]) values);
        return this;
    }

    /**
     * Values are passed as Date objects, while start_time stores epoch milliseconds as written by
     * TripWriter.
     */
    public TripQuery filterByStartTime(Date... values) {
        addCondition("my_citi_trip.start_time", values);
        return this;
    }
}
