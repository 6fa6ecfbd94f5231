/*
 * Collects column values for apdu_cmd rows and sends them to the apdu_cmd URI through a
 * ContentResolver. Each put method returns this so calls can be chained, and update applies
 * everything collected so far to the rows an ApduQuery selects.
 */
package com.pellelix.myciti.database.provider.apdu;

import android.content.ContentResolver;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.InsertBuilder;

public class ApduValues extends InsertBuilder  {

    @Override
    public Uri getContentUri() {
        return ApduColumns.CONTENT_URI;
    }


    public ApduValues putDescription(String description) {
        values.put("description", description);
        return this;
    }

    /**
     * @param query The selection to apply
     * */
    public int update(ContentResolver contentResolver, ApduQuery query) {
        // With a null query the selection and its arguments are null, which by content provider
        // convention matches every row; the result is the number of rows changed.
        return contentResolver.update(
                    getContentUri(),
                    getValues(),
                    query == null ? null : query.getSelection(),
                    query == null ? null : query.getSelectionArgs());
    }

    public ApduValues putSort(Integer sort) {
        values.put("sort", sort);
        return this;
    }

    public ApduValues putApdu(String apdu) {
        values.put("apdu", apdu);
        return this;
    }

    public ApduValues putEnabled(Boolean enabled) {
        // SQLite stores a Boolean as 1 or 0, which is the form ApduCursor.getEnabled reads back.
        values.put("enabled", enabled);
        return this;
    }

    /**
     * Stores the ordinal, so READ is written as 1 and comes back through ApduCursor.getAccessMode.
     * Null is rejected because the type column is NOT NULL.
     */
    public ApduValues putAccessMode(ApduAccessMode value) {

        if (value == null) {
            throw new IllegalArgumentException("value for type must not be null");
        }

        values.put("type", value.ordinal());
        return this;
    }
}
