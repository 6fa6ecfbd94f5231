/*
 * Wraps a cursor returned by WidgetCardLinkQuery and reads the NFC tag column by name from the row
 * the cursor is positioned on.
 */
package com.pellelix.myciti.database.provider.widgetcardlink;

import android.database.Cursor;

import com.pellelix.myciti.database.provider.base.BaseCursor;

public class WidgetCardLinkCursor extends BaseCursor {

    public WidgetCardLinkCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the {@link WidgetCardLinkContract.Columns#MY_CITI_CARD_NFC_TAG} value.
     */
    public String getMyCitiCardNfcTag() {
        return getString(columnIndexOf(WidgetCardLinkContract.Columns.MY_CITI_CARD_NFC_TAG));
    }
}
