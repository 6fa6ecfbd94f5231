/*
 * Holds the column names, content URI and default projection for the card table served by the
 * app's content provider. Selection, value builder and cursor classes in the same package use
 * these names so that writes, queries and reads agree on each column. Dates in this table are
 * written as epoch milliseconds by CardValuesBuilder and read back as Date by CardCursor.
 */
package com.pellelix.myciti.database.provider.card;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class CardColumns implements BaseColumns {
    /**
     * Target URI for every card query, insert, update and delete built in this package.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pellelix.myciti.provider/my_citi_card");
    public static final String NFC_TAG = "nfc_tag";
    public static final String HISTORICAL_BYTES = "historical_bytes";
    public static final String LAST_SCAN_DATE = "last_scan_date";
    public static final String CARD_ACCOUNT_NUMBER = "card_account_number";
    public static final String CARD_EFFECTIVE_DATE = "card_effective_date";
    public static final String CARD_EXPIRY_DATE = "card_expiry_date";
    public static final String CARD_ISSUER_COUNTRY_CODE = "card_issuer_country_code";
    public static final String CARD_APP_CURRENCY_CODE = "card_app_currency_code";
    public static final String CARD_NAME = "card_name";
    public static final String BALANCE_RANDS = "balance_rands";
    public static final String BALANCE_POINTS = "balance_points";
    public static final String RAW_DATA = "raw_data";

    /**
     * Each column is qualified with the table name, and _id is aliased back to plain _id so
     * BaseCursor.getId can find it by that name.
     */
    public static final String[] PROJECTION = {
            "my_citi_card." + _ID + " AS " + _ID,
            "my_citi_card." + CardColumns.NFC_TAG,
            "my_citi_card." + CardColumns.HISTORICAL_BYTES,
            "my_citi_card." + CardColumns.LAST_SCAN_DATE,
            "my_citi_card." + CardColumns.CARD_ACCOUNT_NUMBER,
            "my_citi_card." + CardColumns.CARD_EFFECTIVE_DATE,
            "my_citi_card." + CardColumns.CARD_EXPIRY_DATE,
            "my_citi_card." + CardColumns.CARD_ISSUER_COUNTRY_CODE,
            "my_citi_card." + CardColumns.CARD_APP_CURRENCY_CODE,
            "my_citi_card." + CardColumns.CARD_NAME,
            "my_citi_card." + CardColumns.BALANCE_RANDS,
            "my_citi_card." + CardColumns.BALANCE_POINTS,
            "my_citi_card." + CardColumns.RAW_DATA
    };

    /**
     * Unqualified names of every column in PROJECTION, including _id, filled once in the static
     * block below.
     */
    private static final Set<String> KNOWN_COLUMNS = new HashSet<>();

    static {
        KNOWN_COLUMNS.add(_ID);
        KNOWN_COLUMNS.add(NFC_TAG);
        KNOWN_COLUMNS.add(HISTORICAL_BYTES);
        KNOWN_COLUMNS.add(LAST_SCAN_DATE);
        KNOWN_COLUMNS.add(CARD_ACCOUNT_NUMBER);
        KNOWN_COLUMNS.add(CARD_EFFECTIVE_DATE);
        KNOWN_COLUMNS.add(CARD_EXPIRY_DATE);
        KNOWN_COLUMNS.add(CARD_ISSUER_COUNTRY_CODE);
        KNOWN_COLUMNS.add(CARD_APP_CURRENCY_CODE);
        KNOWN_COLUMNS.add(CARD_NAME);
        KNOWN_COLUMNS.add(BALANCE_RANDS);
        KNOWN_COLUMNS.add(BALANCE_POINTS);
        KNOWN_COLUMNS.add(RAW_DATA);
    }
}
