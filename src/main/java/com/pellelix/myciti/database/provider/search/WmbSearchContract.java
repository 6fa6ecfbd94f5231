/*
 * Describes the wmb_search table for a content provider: its content URI, a projection qualified
 * with the table name, and the bare column names.
 */
package com.pellelix.myciti.database.provider.search;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

/**
 * Easy access the contents of the {@code wmb_search} table.
 */
public class WmbSearchContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.pellelix.myciti.provider/wmb_search");

    /**
     * Each column is qualified with the table name. The alias keeps the result column named plain
     * _id, the name that Android's cursor adapters look up.
     */
    public static final String[] PROJECTION = {
            "wmb_search._id AS _id"  ,
            "wmb_search.last_search_time" ,
            "wmb_search.search_count" ,
            "wmb_search.search_query" ,
            "wmb_search.favourite" ,
    };

    /**
     * Unqualified names of the five columns, filled once by the static block below.
     */
    private static final Set<String> COLUMNS = new HashSet<>();
    static {
        COLUMNS.add(_ID);
        COLUMNS.add("last_search_time");
        COLUMNS.add("search_count");
        COLUMNS.add("search_query");
        COLUMNS.add("favourite");
    }

}
