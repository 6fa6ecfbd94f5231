/*
 * Builds WHERE conditions on the fare table by stop ids or row ids, for use with delete or with
 * FareValuesBuilder.update.
 */
package com.pellelix.myciti.database.provider.fare;

import android.net.Uri;

import com.pellelix.myciti.database.provider.base.SelectionBuilder;

@SuppressWarnings("unused")
public class FareSelection extends SelectionBuilder<FareSelection> {
    @Override
    public Uri getContentUri() {
        return FareColumns.CONTENT_URI;
    }

    public FareSelection whereFromStopId(String... values) {
        addCondition("fare." + FareColumns.FROM_STOP_ID, values);
        return this;
    }

    public FareSelection whereId(long... values) {
        // The ids are boxed and matched on plain _id, e.g. whereId(4) gives "_id=?" with argument
        // "4".
        addCondition("_id", boxLongs(values));
        return this;
    }

    public FareSelection whereToStopId(String... values) {
        addCondition("fare." + FareColumns.TO_STOP_ID, values);
        return this;
    }
}
