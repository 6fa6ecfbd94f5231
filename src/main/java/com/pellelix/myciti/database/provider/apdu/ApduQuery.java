package com.pellelix.myciti.database.provider.apdu;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.SelectionBuilder;

public class ApduQuery extends SelectionBuilder<ApduQuery> {

    /**
     * @param columns The columns to return.
     * @param orderBy How to order the rows, formatted as an SQL ORDER BY clause (excluding the
     *                ORDER BY itself).
     */
    public ApduCursor query(ContentResolver contentResolver, String[] columns, String orderBy) {
        Cursor cursor = contentResolver.query(
                getContentUri(),
                columns,
                getSelection(),
                getSelectionArgs(),
                orderBy);

        if (cursor == null) {
            return null;
        }

        return new ApduCursor(cursor);
    }

    public ApduQuery id(long... ids) {
        addCondition("_id", boxLongs(ids));

        return this;
    }

    @Override
    public Uri getContentUri() {
            return ApduColumns.CONTENT_URI;
    }

    public ApduQuery enabled(Boolean enabled) {
        addCondition("apdu_cmd.enabled", boxBoolean(enabled));

        return this;
    }

    /**
     * Stored rows hold ordinals written by ApduValues.type, so these values have to be compared as
     * ordinals to match.
     */
    public ApduQuery type(ApduAccessMode... value) {
        addCondition("apdu_cmd.type", value);

        return this;
    }
}
