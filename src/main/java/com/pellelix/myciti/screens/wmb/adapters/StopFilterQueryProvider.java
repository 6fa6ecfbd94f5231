/*
 * Runs when the stop search filter changes. It stores a lowercased, trimmed copy of the typed text
 * on the adapter for highlighting, then returns the adapter's stop-name query cursor.
 */
package com.pellelix.myciti.screens.wmb.adapters;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

class StopFilterQueryProvider implements FilterQueryProvider {

    final StopSearchAdapter adapter;

    StopFilterQueryProvider(StopSearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        adapter.query = String.valueOf(constraint).toLowerCase().trim();

        return adapter.queryStops(constraint);
    }
}
