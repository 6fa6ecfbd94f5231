/*
 * Collects column values for a widget_card_link row into the values field inherited from
 * InsertBuilder, aimed at this table's URI.
 */
package com.pellelix.myciti.database.provider.widgetcardlink;

import android.net.Uri;

import com.pellelix.myciti.database.provider.base.InsertBuilder;

public class WidgetCardLinkUpdate extends InsertBuilder {
    @Override
    public Uri getContentUri() {
        return WidgetCardLinkContract.CONTENT_URI;
    }

    public WidgetCardLinkUpdate setWidgetId(int value) {
        values.put(WidgetCardLinkContract.Columns.WIDGET_ID, value);
        return this;
    }

    /**
     * Required.
     */
    public WidgetCardLinkUpdate setMyCitiCardNfcTag(String value) {
        // Rejects null before touching values, so a failed call leaves the builder unchanged.
        if (value == null) throw new IllegalArgumentException("value for myCitiCardNfcTag must not be null");
        values.put(WidgetCardLinkContract.Columns.MY_CITI_CARD_NFC_TAG, value);
        return this;
    }
}
