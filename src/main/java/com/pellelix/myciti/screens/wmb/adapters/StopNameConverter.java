/*
 * Turns a chosen stop row into its gtfs_stop_name text, which an auto-complete field shows in
 * place of the typed text.
 */
package com.pellelix.myciti.screens.wmb.adapters;

import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

class StopNameConverter implements SimpleCursorAdapter.CursorToStringConverter {

    final StopSearchAdapter adapter;

    StopNameConverter(StopSearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("gtfs_stop_name"));
    }
}
