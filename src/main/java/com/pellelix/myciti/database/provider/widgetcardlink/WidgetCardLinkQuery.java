/*
 * Builds a selection over widget_card_link, for example to find the tag linked to a widget or the
 * widgets linked to a tag, and runs it through a ContentResolver. Each where method returns this
 * for chaining, and query wraps a non-null result in a WidgetCardLinkCursor.
 */
package com.pellelix.myciti.database.provider.widgetcardlink;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.SelectionBuilder;

public class WidgetCardLinkQuery extends SelectionBuilder<WidgetCardLinkQuery> {
    public WidgetCardLinkCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        Cursor cursor = contentResolver.query(getContentUri(),
                projection,
                getSelection(),
                getSelectionArgs(),
                sortOrder);
        // A null from ContentResolver.query is returned as null, so callers must check for it.
        if (cursor == null) return null;
        return new WidgetCardLinkCursor(cursor);
    }

    /**
     * Equivalent of calling {@code query(contentResolver, null, null)}.
     */
    public WidgetCardLinkCursor queryAll(ContentResolver contentResolver) {
        return query(contentResolver, null, null);
    }

    @Override
    public Uri getContentUri() {
        return WidgetCardLinkContract.CONTENT_URI;
    }

    /**
     * Match any {@link WidgetCardLinkContract.Columns#WIDGET_ID} values in the provided list.
     */
    public WidgetCardLinkQuery whereWidgetId(int... widgetId) {
        // An int array cannot be cast to Object[], so the ids are boxed first; whereWidgetId(7, 9)
        // yields the values 7 and 9.
        addCondition("widget_card_link." + WidgetCardLinkContract.Columns.WIDGET_ID, boxInts(widgetId));
        return this;
    }

    /**
     * Match any {@link WidgetCardLinkContract.Columns#MY_CITI_CARD_NFC_TAG} values in the provided list.
     */
    public WidgetCardLinkQuery whereMyCitiCardNfcTag(String... myCitiCardNfcTag) {
        addCondition("widget_card_link." + WidgetCardLinkContract.Columns.MY_CITI_CARD_NFC_TAG, (Object[]) myCitiCardNfcTag);
        return this;
    }
}
