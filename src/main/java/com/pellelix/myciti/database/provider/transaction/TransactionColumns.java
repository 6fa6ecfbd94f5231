/*
 * Holds the content URI, the table-qualified projection and the bare column names for the
 * transaction table. The transaction query, cursor and writer all address rows through this URI.
 */
package com.pellelix.myciti.database.provider.transaction;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

/**
 * Columns for the {@code my_citi_transaction} table.
 */
public class TransactionColumns implements BaseColumns {
    public static final Uri contentUri = Uri.parse("content://com.pellelix.myciti.provider/my_citi_transaction");

    /**
     * Entries carry the table prefix so names stay unambiguous across tables, and the alias keeps
     * the id result column named _id, the BaseColumns key.
     */
    public static final String[] projection = new String[] {
            "my_citi_transaction._id AS _id",
            "my_citi_transaction.my_citi_card_nfc_tag",
            "my_citi_transaction.transaction_date",
            "my_citi_transaction.amount",
            "my_citi_transaction.currency_code",
            "my_citi_transaction.app_transaction_counter",
            "my_citi_transaction.app_default_action",
            "my_citi_transaction.cryptogram_info_data",
            "my_citi_transaction.raw_data"
    };

    /**
     * Bare names, one for each of the nine projection entries, without the table prefix.
     */
    private static final Set<String> columns = new HashSet<>();

    static {
        columns.add(_ID);
        columns.add("my_citi_card_nfc_tag");
        columns.add("transaction_date");
        columns.add("amount");
        columns.add("currency_code");
        columns.add("app_transaction_counter");
        columns.add("app_default_action");
        columns.add("cryptogram_info_data");
        columns.add("raw_data");
    }
}
