/*
 * Collects column values for a trip row and either inserts them through the base builder or
 * applies them as an update. The tag, start station, start Date and cost type reject null, and
 * each setter returns the writer for chaining.
 */
package com.pellelix.myciti.database.provider.trip;

import android.content.ContentResolver;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.InsertBuilder;

import java.util.Date;

public class TripWriter extends InsertBuilder {

    @Override
    public Uri getContentUri() {
        return TripColumns.contentUri;
    }

    public TripWriter setMyCitiCardNfcTag(String value) {
        if (value == null)
            throw new IllegalArgumentException("value for myCitiCardNfcTag must not be null");
        values.put("my_citi_card_nfc_tag", value);
        return this;
    }

    /**
     * putNull keeps the key with an explicit null, so an update clears the stored end time instead
     * of leaving it untouched.
     */
    public TripWriter clearEndTime() {
        values.putNull("end_time");
        return this;
    }

    public TripWriter setStartStationCode(String value) {
        if (value == null)
            throw new IllegalArgumentException("value for startStationCode must not be null");
        values.put("start_station_code", value);
        return this;
    }

    /**
     * Sends the collected values to the trip URI using the query's selection and arguments, and
     * returns the resolver's count of updated rows. A null query passes no filter.
     */
    public int update(ContentResolver contentResolver, TripQuery where) {
        return contentResolver.update(
                getContentUri(),
                getValues(),
                where == null ? null : where.getSelection(),
                where == null ? null : where.getSelectionArgs());
    }

    public TripWriter setRawData(String value) {
        this.values.put("raw_data", value);
        return this;
    }

    public TripWriter setStartTime(long value) {
        this.values.put("start_time", value);
        return this;
    }

    /**
     * Stored as epoch milliseconds, like the long overload, but a null Date is rejected.
     */
    public TripWriter setStartTime(Date value) {
        if (value == null)
            throw new IllegalArgumentException("value for startTime must not be null");
        this.values.put("start_time", value.getTime());
        return this;
    }

    /**
     * Both end-time overloads accept null and store it as an explicit null, which clears the
     * column on update.
     */
    public TripWriter setEndTime(Date value) {
        this.values.put("end_time", value == null ? null : value.getTime());
        return this;
    }

    public TripWriter setEndTime(Long value) {
        this.values.put("end_time", value);
        return this;
    }

    public TripWriter setEndStationCode(String value) {
        this.values.put("end_station_code", value);
        return this;
    }

    public TripWriter setCost(double value) {
        this.values.put("cost", value);
        return this;
    }

    public TripWriter setCostType(CostType value) {
        if (value == null)
            throw new IllegalArgumentException("value for costType must not be null");
        // Stores the ordinal, so Points is written as 1 and read back by TripCursor.getCostType.
        this.values.put("cost_type", value.ordinal());
        return this;
    }
}
