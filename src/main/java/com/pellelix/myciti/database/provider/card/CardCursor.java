/*
 * Gives named, typed getters for a card row, each resolving its column through BaseCursor.
 */
package com.pellelix.myciti.database.provider.card;

import android.database.Cursor;

import com.pellelix.myciti.database.provider.base.BaseCursor;

import java.util.Date;

public class CardCursor extends BaseCursor {
    public CardCursor(Cursor cursor) {
        super(cursor);
    }

    public Double getBalancePoints() {
        return readDouble(CardColumns.BALANCE_POINTS);
    }

    public Double getBalanceRands() {
        return readDouble(CardColumns.BALANCE_RANDS);
    }

    public String getCardAccountNumber() {
        // Read directly with getString, so no null mapping of its own is applied.
        return getString(columnIndexOf(CardColumns.CARD_ACCOUNT_NUMBER));
    }

    public Date getCardExpiryDate() {
        return readDate(CardColumns.CARD_EXPIRY_DATE);
    }

    public String getCardName() {
        return getString(columnIndexOf(CardColumns.CARD_NAME));
    }

    public Date getLastScanDate() {
        return readDate(CardColumns.LAST_SCAN_DATE);
    }

    public String getNfcTag() {
        return getString(columnIndexOf(CardColumns.NFC_TAG));
    }
}
