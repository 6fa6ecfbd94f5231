/*
 * Builds selections over the card log table against the shared card log URI. filterByNfcTag adds a
 * condition on the table-qualified tag column, matched against the given values.
 */
package com.pellelix.myciti.database.provider.cardlog;

import android.net.Uri;

import com.pellelix.myciti.database.provider.base.SelectionBuilder;

/**
 * Selection for the {@code my_citi_card_log} table.
 */
@SuppressWarnings("unused")
public class CardLogQuery extends SelectionBuilder<CardLogQuery> {

    @Override
    public Uri getContentUri() {
        return CardLogColumns.contentUri;
    }

    public CardLogQuery filterByNfcTag(String... values) {
        addCondition("my_citi_card_log.my_citi_card_nfc_tag", (Object[]) values);
        return this;
    }
}
