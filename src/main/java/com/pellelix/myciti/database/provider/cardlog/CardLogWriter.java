/*
 * Collects column values for one card log row in the inherited values map. Each setter returns the
 * writer so calls chain, and the target URI comes from the card log columns.
 */
package com.pellelix.myciti.database.provider.cardlog;

import android.net.Uri;

import com.pellelix.myciti.database.provider.base.InsertBuilder;

import java.util.Date;

public class CardLogWriter extends InsertBuilder {

    @Override
    public Uri getContentUri() {
        return CardLogColumns.contentUri;
    }

    public CardLogWriter setMyCitiCardNfcTag(String value) {
        // The tag is required: a null tag fails here instead of being stored.
        if (value == null) throw new IllegalArgumentException("value for myCitiCardNfcTag must not be null");
        values.put("my_citi_card_nfc_tag", value);
        return this;
    }

    public CardLogWriter setWriteDate(Date value) {
        // Dates are stored as epoch milliseconds, and a null date stores an explicit null.
        values.put("write_date", value == null ? null : value.getTime());
        return this;
    }

    public CardLogWriter setLog(String value) {
        values.put("log", value);
        return this;
    }
}
