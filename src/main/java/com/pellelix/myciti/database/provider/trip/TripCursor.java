/*
 * Wraps a cursor over trip rows. Times go through readDate, cost goes through readDouble, and cost
 * type is rebuilt from its stored ordinal. The remaining text columns are read as plain strings by
 * bare column name.
 */
package com.pellelix.myciti.database.provider.trip;

import android.database.Cursor;

import com.pellelix.myciti.database.provider.base.BaseCursor;

import java.util.Date;

/**
 * Cursor wrapper for the {@code my_citi_trip} table.
 */
public class TripCursor extends BaseCursor {
    public TripCursor(Cursor cursor) {
        super(cursor);
    }

    public double getCost() {
        return readDouble("cost");
    }

    public CostType getCostType() {
        // cost_type holds the ordinal written by TripWriter. For example, a stored 2 maps to Money
        // through values()[2], and a null column yields a null type.
        Integer value = readInt("cost_type");
        return value == null ? null : CostType.values()[value];
    }

    public String getEndStationCode() {
        return getString(columnIndexOf("end_station_code"));
    }

    public Date getEndTime() {
        return readDate("end_time");
    }

    public String getMyCitiCardNfcTag() {
        return getString(columnIndexOf("my_citi_card_nfc_tag"));
    }

    public String getRawData() {
        return getString(columnIndexOf("raw_data"));
    }

    public String getStartStationCode() {
        return getString(columnIndexOf("start_station_code"));
    }

    public Date getStartTime() {
        return readDate("start_time");
    }
}
