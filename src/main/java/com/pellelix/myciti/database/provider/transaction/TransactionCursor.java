/*
 * Wraps a cursor over transaction rows. Amount and date go through the base helpers readDouble and
 * readDate, while the default action is read as a plain string by column name.
 */
package com.pellelix.myciti.database.provider.transaction;

import android.database.Cursor;

import com.pellelix.myciti.database.provider.base.BaseCursor;

import java.util.Date;

/**
 * Cursor wrapper for the {@code my_citi_transaction} table.
 */
public class TransactionCursor extends BaseCursor {
    public TransactionCursor(Cursor cursor) {
        super(cursor);
    }

    public Double getAmount() {
        return this.readDouble("amount");
    }

    public String getAppDefaultAction() {
        return getString(columnIndexOf("app_default_action"));
    }

    public Date getTransactionDate() {
        return this.readDate("transaction_date");
    }
}
