package com.pellelix.myciti.database.provider.search;

import android.database.Cursor;

import com.pellelix.myciti.database.provider.base.BaseCursor;

import java.util.Date;

/**
 * Typed reads of wmb_search rows, using the same column names that WmbSearchUpdater writes.
 */
public class WmbSearchCursor extends BaseCursor {

    public WmbSearchCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Is the search favourited
     */
    public Boolean getFavourite() {
        return readBoolean("favourite");
    }

    /**
     * The time of last search
     */
    public Date getLastSearchTime() {
        // Pairs with setLastSearchTime, which stores the time as epoch milliseconds.
        return readDate("last_search_time");
    }

    /**
     * The number of times this search has been executed.
     */
    public Integer getSearchCount() {
        return readInt("search_count");
    }

    /**
     * The search string/query
     */
    public String getSearchQuery() {
        String s = getString(columnIndexOf("search_query"));
        return s;
    }
}
