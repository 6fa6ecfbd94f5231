/*
 * Collects fare column values for an insert, through InsertBuilder, or for an update restricted by
 * a FareSelection. Dates go in as epoch milliseconds, and each setter returns the builder so calls
 * can be chained.
 */
package com.pellelix.myciti.database.provider.fare;

import android.content.ContentResolver;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.InsertBuilder;

import java.util.Date;

@SuppressWarnings("unused")
public class FareValuesBuilder extends InsertBuilder {
    @Override
    public Uri getContentUri() {
        return FareColumns.CONTENT_URI;
    }

    public FareValuesBuilder setLastViewed(Date value) {
        // A null Date writes a null for the column; otherwise its getTime() milliseconds are
        // stored.
        values.put(FareColumns.LAST_VIEWED, value == null ? null : value.getTime());
        return this;
    }

    public FareValuesBuilder setFromStopName(String value) {
        values.put(FareColumns.FROM_STOP_NAME, value);
        return this;
    }

    public FareValuesBuilder setToStopId(String value) {
        values.put(FareColumns.TO_STOP_ID, value);
        return this;
    }

    public FareValuesBuilder setToStopName(String value) {
        values.put(FareColumns.TO_STOP_NAME, value);
        return this;
    }

    public int update(ContentResolver resolver, FareSelection where) {
        // A null selection leaves both selection and arguments null when calling the resolver.
        return resolver.update(getContentUri(), getValues(), where == null ? null : where.getSelection(), where != null ? where.getSelectionArgs() : null);
    }

    public FareValuesBuilder setFromStopId(String value) {
        values.put(FareColumns.FROM_STOP_ID, value);
        return this;
    }

    /**
     * Takes a primitive double, so these fare setters cannot write a null value.
     */
    public FareValuesBuilder setFareMoverPeak(double value) {
        values.put(FareColumns.FARE_MOVER_PEAK, value);
        return this;
    }

    public FareValuesBuilder setFareStandardOffPeak(double value) {
        values.put(FareColumns.FARE_STANDARD_OFF_PEAK, value);
        return this;
    }

    public FareValuesBuilder setFareStandardPeak(double value) {
        values.put(FareColumns.FARE_STANDARD_PEAK, value);
        return this;
    }

    public FareValuesBuilder setCalculatedAt(Date value) {
        values.put(FareColumns.CALCULATED_AT, value == null ? null : value.getTime());
        return this;
    }

    public FareValuesBuilder setFareMoverOffPeak(double value) {
        values.put(FareColumns.FARE_MOVER_OFF_PEAK, value);
        return this;
    }

    /**
     * Boxed, so null is passed to the column as it is.
     */
    public FareValuesBuilder setViewCount(Integer value) {
        values.put(FareColumns.VIEW_COUNT, value);
        return this;
    }

    public FareValuesBuilder setDistanceBand(String value) {
        values.put(FareColumns.DISTANCE_BAND, value);
        return this;
    }

    public FareValuesBuilder setFareMaxPossible(double value) {
        values.put(FareColumns.FARE_MAX_POSSIBLE, value);
        return this;
    }
}
