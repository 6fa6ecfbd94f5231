/*
 * Describes the widget_card_link table, which pairs a widget_id with a card NFC tag value. It
 * gives the URI, the bare column names and a table-qualified projection used by the matching
 * query, cursor and update builders.
 */
package com.pellelix.myciti.database.provider.widgetcardlink;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class WidgetCardLinkContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://com.pellelix.myciti.provider/widget_card_link");

    /**
     * Convenience constant for {@link BaseColumns#_ID}.
     */
    public static final String ID = _ID;

    /**
     * The key is aliased to _id; the other two entries keep the widget_card_link. prefix.
     */
    public static final String[] PROJECTION = new String[]{
            "widget_card_link." + ID + " AS " + ID,
            "widget_card_link." + Columns.WIDGET_ID,
            "widget_card_link." + Columns.MY_CITI_CARD_NFC_TAG,
    };


    public interface Columns {
        /**
         * Primary key.
         */
        String ID = BaseColumns._ID;
        String WIDGET_ID = "widget_id";
        String MY_CITI_CARD_NFC_TAG = "my_citi_card_nfc_tag";
    }

    private static final Set<String> COLUMNS = new HashSet<>();

    static {
        COLUMNS.add(Columns.ID);
        COLUMNS.add(Columns.WIDGET_ID);
        COLUMNS.add(Columns.MY_CITI_CARD_NFC_TAG);
    }
}
