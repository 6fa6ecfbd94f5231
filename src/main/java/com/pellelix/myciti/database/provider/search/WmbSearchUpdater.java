/*
 * Collects column values for the wmb_search table and applies them as an update through a
 * ContentResolver. Each setter puts one column into the inherited values and returns this for
 * chaining. update then sends those values to the contract URI, limited by an optional
 * WmbSearchSelection.
 */
package com.pellelix.myciti.database.provider.search;

import android.content.ContentResolver;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.InsertBuilder;

import java.util.Date;

public class WmbSearchUpdater extends InsertBuilder {

    @Override
    public Uri getContentUri() {
        return WmbSearchContract.CONTENT_URI;
    }

    /**
     * With a null selection it passes no where clause or arguments. It returns the row count that
     * ContentResolver.update reports.
     */
    public int update(ContentResolver contentResolver, WmbSearchSelection selection) {
        return contentResolver.update(getContentUri(), getValues(), selection == null ? null : selection.getSelection(), selection == null ? null : selection.getSelectionArgs());
    }

    /**
     * The time of last search
     */
    public WmbSearchUpdater setLastSearchTime(Date lastSearchTime) {
        // Stores epoch milliseconds from Date.getTime, so a Date 1,000 ms after the epoch stores
        // 1000. A null Date puts an explicit null, which sets the column to null instead of
        // leaving it unchanged.
        values.put("last_search_time", lastSearchTime == null ? null : lastSearchTime.getTime());
        return this;
    }

    /**
     * The number of times this search has been executed.
     */
    public WmbSearchUpdater setSearchCount(Integer searchCount) {
        values.put("search_count", searchCount);
        return this;
    }

    /**
     * The search string/query
     */
    public WmbSearchUpdater setSearchQuery(String searchQuery) {
        values.put("search_query", searchQuery);
        return this;
    }

    /**
     * Is the search favourited
     */
    public WmbSearchUpdater setFavourite(Boolean favourite) {
        // A null Boolean is put as an explicit null, which sets the column to null rather than
        // leaving it out of the update.
        values.put("favourite", favourite);
        return this;
    }
}
