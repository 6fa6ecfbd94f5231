/*
 * Builds a filter over the wmb_search table and runs it through a ContentResolver, wrapping the
 * result in WmbSearchCursor. Each where method adds one clause through the SelectionBuilder base
 * and returns this for chaining. query then passes the accumulated selection and arguments to the
 * contract's content URI.
 */
package com.pellelix.myciti.database.provider.search;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.SelectionBuilder;

public class WmbSearchSelection extends SelectionBuilder<WmbSearchSelection> {

    /**
     * Returns null when the resolver returns null, so callers must check before reading.
     */
    public WmbSearchCursor query(ContentResolver contentResolver, String [] projection, String sortOrder) {
        Cursor cursor = contentResolver.query(getContentUri(), projection, getSelection(), getSelectionArgs(), sortOrder);
        if(cursor == null) {
            return null;
        }
        return new WmbSearchCursor(cursor);
    }

    /**
     * A null projection and sort order leave the columns and row order to the provider, while
     * conditions already added still apply.
     */
    public WmbSearchCursor queryAll(ContentResolver contentResolver) {
        return query(contentResolver, null, null);
    }

    @Override
    public Uri getContentUri() {
        return WmbSearchContract.CONTENT_URI;
    }

    /**
     * boxLongs turns the primitive ids into objects so that any number of ids forms a single
     * condition on _id.
     */
    public WmbSearchSelection whereId(long... id) {
        addCondition("_id",  boxLongs(id));
        return this;
    }

    public WmbSearchSelection whereSearchQuery(String... searchQuery) {
        // The Object[] cast makes the String array serve as the varargs array itself rather than
        // as one element.
        addCondition("wmb_search.search_query",  (Object[])searchQuery);
        return this;
    }

    public WmbSearchSelection whereFavourite(Boolean favourite) {
        addCondition("wmb_search.favourite", boxBoolean(favourite));
        return this;
    }
}
