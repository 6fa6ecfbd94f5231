/*
 * Collects card column values into ContentValues for an insert, through InsertBuilder, or for an
 * update restricted by a CardSelection. Each setter returns the builder so calls can be chained,
 * and each date is stored as epoch milliseconds, taken from a Date or given directly as a Long.
 * Only the NFC tag setter rejects null; every other setter writes a null value as it is.
 */
package com.pellelix.myciti.database.provider.card;

import android.content.ContentResolver;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.InsertBuilder;

import java.util.Date;

@SuppressWarnings("unused")
public class CardValuesBuilder extends InsertBuilder {
    @Override
    public Uri getContentUri() {
        return CardColumns.CONTENT_URI;
    }

    public CardValuesBuilder setCardExpiryDate(Date value) {
        // A null Date writes a null for the column rather than skipping it; a non-null one stores
        // getTime(), e.g. the epoch itself stores 0.
        values.put(CardColumns.CARD_EXPIRY_DATE, value == null ? null : value.getTime());
        return this;
    }

    public CardValuesBuilder setLastScanDate(Date value) {
        values.put(CardColumns.LAST_SCAN_DATE, value == null ? null : value.getTime());
        return this;
    }

    public CardValuesBuilder setCardName(String value) {
        values.put(CardColumns.CARD_NAME, value);
        return this;
    }

    public CardValuesBuilder setHistoricalBytes(String value) {
        values.put(CardColumns.HISTORICAL_BYTES, value);
        return this;
    }

    public CardValuesBuilder setNfcTag(String value) {
        if (value == null) {
            // Rejected before the put, so the tag column is never set to null through this
            // builder.
            throw new IllegalArgumentException("value for nfcTag must not be null");
        }
        values.put(CardColumns.NFC_TAG, value);
        return this;
    }

    public CardValuesBuilder setRawData(String value) {
        values.put(CardColumns.RAW_DATA, value);
        return this;
    }

    public int update(ContentResolver resolver, CardSelection where) {
        // A null selection passes both selection and arguments as null, which applies the values
        // to whatever rows the provider's update targets without a WHERE.
        return resolver.update(getContentUri(), getValues(), where == null ? null : where.getSelection(), where != null ? where.getSelectionArgs() : null);
    }

    /**
     * Takes raw epoch milliseconds, the same unit the Date overload stores.
     */
    public CardValuesBuilder setCardExpiryDate(Long value) {
        values.put(CardColumns.CARD_EXPIRY_DATE, value);
        return this;
    }

    public CardValuesBuilder setCardIssuerCountryCode(String value) {
        values.put(CardColumns.CARD_ISSUER_COUNTRY_CODE, value);
        return this;
    }

    public CardValuesBuilder setCardAccountNumber(String value) {
        values.put(CardColumns.CARD_ACCOUNT_NUMBER, value);
        return this;
    }

    public CardValuesBuilder setCardAppCurrencyCode(String value) {
        values.put(CardColumns.CARD_APP_CURRENCY_CODE, value);
        return this;
    }

    public CardValuesBuilder setCardEffectiveDate(Date value) {
        values.put(CardColumns.CARD_EFFECTIVE_DATE, value == null ? null : value.getTime());
        return this;
    }

    public CardValuesBuilder setBalanceRands(Double value) {
        values.put(CardColumns.BALANCE_RANDS, value);
        return this;
    }

    public CardValuesBuilder setCardEffectiveDate(Long value) {
        values.put(CardColumns.CARD_EFFECTIVE_DATE, value);
        return this;
    }

    public CardValuesBuilder setBalancePoints(Double value) {
        values.put(CardColumns.BALANCE_POINTS, value);
        return this;
    }
}
