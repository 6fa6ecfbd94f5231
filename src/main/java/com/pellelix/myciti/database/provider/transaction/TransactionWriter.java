/*
 * Collects column values for one transaction row in the inherited values map. Setters chain by
 * returning the writer, and only the tag and the Date form of the transaction date reject null.
 */
package com.pellelix.myciti.database.provider.transaction;

import android.net.Uri;

import com.pellelix.myciti.database.provider.base.InsertBuilder;

import java.util.Date;

public class TransactionWriter extends InsertBuilder {

    @Override
    public Uri getContentUri() {
        return TransactionColumns.contentUri;
    }

    public TransactionWriter setCryptogramInfoData(String value) {
        values.put("cryptogram_info_data", value);
        return this;
    }

    public TransactionWriter setCurrencyCode(String value) {
        values.put("currency_code", value);
        return this;
    }

    public TransactionWriter setMyCitiCardNfcTag(String value) {
        // The tag is required, so a null tag fails here instead of being stored.
        if (value == null)
            throw new IllegalArgumentException("value for myCitiCardNfcTag must not be null");
        values.put("my_citi_card_nfc_tag", value);
        return this;
    }

    public TransactionWriter setRawData(String value) {
        values.put("raw_data", value);
        return this;
    }

    public TransactionWriter setTransactionDate(Date value) {
        // Both overloads store epoch milliseconds; the Date form rejects null, and the long form
        // cannot be null.
        if (value == null)
            throw new IllegalArgumentException("value for transactionDate must not be null");
        values.put("transaction_date", value.getTime());
        return this;
    }

    public TransactionWriter setTransactionDate(long value) {
        values.put("transaction_date", value);
        return this;
    }

    /**
     * Boxed parameters let a null amount or counter be stored as an explicit null.
     */
    public TransactionWriter setAmount(Double value) {
        values.put("amount", value);
        return this;
    }

    public TransactionWriter setAppTransactionCounter(Integer value) {
        values.put("app_transaction_counter", value);
        return this;
    }

    public TransactionWriter setAppDefaultAction(String value) {
        values.put("app_default_action", value);
        return this;
    }
}
