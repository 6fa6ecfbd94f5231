package com.pellelix.myciti.database.provider.route;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.SelectionBuilder;

/**
 * Selection for the {@code route} table.
 */
public class RouteQuery extends SelectionBuilder<RouteQuery> {

    @Override
    public Uri getContentUri() {
        return RouteColumns.contentUri;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection      A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @param sortOrder       How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing null will use the default sort order, which may be unordered.
     * @return A {@link RouteCursor} object, which is positioned before the first entry, or null.
     */
    public RouteCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        // ContentResolver.query may return null. The null is passed through unwrapped, so callers
        // must check before reading or closing.
        Cursor cursor = contentResolver.query(getContentUri(), projection, getSelection(), getSelectionArgs(), sortOrder);
        if (cursor == null)
            return null;
        return new RouteCursor(cursor);
    }

    /**
     * Equivalent to calling {@link #query(ContentResolver, String[], String)} with null {@code sortOrder}
     * and {@code projection}.
     */
    public RouteCursor queryAll(ContentResolver contentResolver) {
        return query(contentResolver, null, null);
    }

    public RouteQuery filterByShortName(String... values) {
        addCondition("route.route_short_name", (Object[]) values);
        return this;
    }

    /**
     * route_id is a column of its own, separate from the _id row key.
     */
    public RouteQuery filterByRouteId(String... values) {
        addCondition("route.route_id", (Object[]) values);
        return this;
    }
}
