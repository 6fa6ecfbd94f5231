/*
 * Builds WHERE conditions on the card table and runs them as a query through a ContentResolver,
 * wrapping the result in a CardCursor.
 */
package com.pellelix.myciti.database.provider.card;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.SelectionBuilder;

@SuppressWarnings("unused")
public class CardSelection extends SelectionBuilder<CardSelection> {
    @Override
    public Uri getContentUri() {
        return CardColumns.CONTENT_URI;
    }

    public CardSelection whereNfcTag(String... values) {
        // Table-qualified like PROJECTION; passing no values yields "IN ()", which matches no row.
        addCondition("my_citi_card." + CardColumns.NFC_TAG, values);
        return this;
    }

    public CardCursor query(ContentResolver resolver, String[] projection, String sortOrder) {
        Cursor cursor = resolver.query(getContentUri(), projection, getSelection(),
                getSelectionArgs(), sortOrder);
        // A null cursor from the resolver is passed on as null instead of being wrapped.
        if (cursor == null) return null;
        return new CardCursor(cursor);
    }

    public CardCursor queryAll(ContentResolver resolver) {
        // A null projection and null sort order leave the choice of columns and row order to the
        // provider.
        return query(resolver, null, null);
    }
}
