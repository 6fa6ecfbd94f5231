/*
 * Builds selections over the transaction table against the shared URI. filterByNfcTag adds a
 * condition on the table-qualified tag column, matched against the given values.
 */
package com.pellelix.myciti.database.provider.transaction;

import android.net.Uri;

import com.pellelix.myciti.database.provider.base.SelectionBuilder;

/**
 * Selection for the {@code my_citi_transaction} table.
 */
public class TransactionQuery 
    extends SelectionBuilder<TransactionQuery> {

    @Override
    public Uri getContentUri() {
        return TransactionColumns.contentUri;
    }

    public TransactionQuery filterByNfcTag(String... values) {
        addCondition("my_citi_transaction.my_citi_card_nfc_tag", (Object[]) values);
        return this;
    }
}
