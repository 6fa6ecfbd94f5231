/*
 * Wraps a cursor over card log rows and reads the log text by looking up its column by bare name.
 */
package com.pellelix.myciti.database.provider.cardlog;

import android.database.Cursor;

import com.pellelix.myciti.database.provider.base.BaseCursor;

/**
 * Cursor wrapper for the {@code my_citi_card_log} table.
 */
public class CardLogCursor extends BaseCursor {
    public CardLogCursor(Cursor cursor) {
        super(cursor);
    }

    public String getLog() {
        return getString(columnIndexOf("log"));
    }
}
