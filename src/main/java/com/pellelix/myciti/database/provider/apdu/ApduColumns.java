/*
 * Names the content URI and columns of the apdu_cmd table, which ApduQuery and ApduValues use when
 * they go through a ContentResolver.
 */
package com.pellelix.myciti.database.provider.apdu;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class ApduColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.pellelix.myciti.provider/apdu_cmd");

    private static final Set<String> ALL_COLUMNS = new HashSet<String>();

    /**
     * Each column is qualified with its table name, and _id is aliased back to _id so cursors
     * still find it under that name.
     */
    public static final String[] PROJECTION = {"apdu_cmd._id AS _id", "apdu_cmd.description", "apdu_cmd.sort", "apdu_cmd.apdu", "apdu_cmd.enabled", "apdu_cmd.type"};

    static {
        ALL_COLUMNS.add(_ID);
        ALL_COLUMNS.add("description");
        ALL_COLUMNS.add("sort");
        ALL_COLUMNS.add("apdu");
        ALL_COLUMNS.add("enabled");
        ALL_COLUMNS.add("type");
    }
}
