/*
 * Holds the content URI, the table-qualified projection and the bare column names for the card log
 * table. The card log query, cursor and writer all target rows through this URI.
 */
package com.pellelix.myciti.database.provider.cardlog;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class CardLogColumns implements BaseColumns {
    public static final Uri contentUri = Uri.parse("content://com.pellelix.myciti.provider/my_citi_card_log");

    public static final String[] projection = new String[] {
            "my_citi_card_log._id AS _id",
            "my_citi_card_log.my_citi_card_nfc_tag",
            "my_citi_card_log.write_date",
            "my_citi_card_log.log"
    };

    /**
     * Bare column names without the table prefix, filled once by the static block below.
     */
    private static final Set<String> columns = new HashSet<>();

    static {
        columns.add(_ID);
        columns.add("my_citi_card_nfc_tag");
        columns.add("write_date");
        columns.add("log");
    }
}
