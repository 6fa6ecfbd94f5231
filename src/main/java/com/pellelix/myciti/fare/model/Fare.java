/*
 * Holds one fare between two stops, filled either through its public fields or from a FareCursor
 * row, and writes itself back through the content resolver. save looks up an existing row by the
 * from/to stop pair, then inserts or updates it. On an update it counts the view and keeps the
 * stored calculation time only while that time falls in the current fare year. isStale applies the
 * same fare-year rule, whose year starts on 1 July, so callers can tell that a stored fare needs
 * recalculating.
 */
package com.pellelix.myciti.fare.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pellelix.myciti.database.provider.fare.FareColumns;
import com.pellelix.myciti.database.provider.fare.FareCursor;
import com.pellelix.myciti.database.provider.fare.FareSelection;
import com.pellelix.myciti.database.provider.fare.FareValuesBuilder;
import com.pellelix.myciti.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Fare model class
 */
public class Fare {

    /**
     * Set only by the cursor constructor; the empty constructor leaves it null.
     */
    private Date lastCalculated;

    public String fromStopId;
    public String toStopId;
    public String fromStopName;
    public String toStopName;
    public String category;
    /**
     * Holds the fare-max-possible column value, which the cursor constructor reads and save writes
     * under that column.
     */
    public double distance;
    public double moverPeakFare;
    public double moverOffPeakFare;
    public double standardPeakFare;
    public double standardOffPeakFare;

    public boolean isStale() {
        return isBeforeFareYear(lastCalculated);
    }

    @Override
    public String toString() {
        return "Fare from " + fromStopName + " to " + toStopName
                + " (" + category + ") "
                + "Max: " + distance
                + " (" + standardPeakFare
                + ", " + standardOffPeakFare
                + ", " + moverPeakFare
                + ", " + moverOffPeakFare +
                ")";
    }

    public Fare() {}

    public Fare(FareCursor fareCursor) {
        fromStopId = fareCursor.getFromStopId();
        toStopId = fareCursor.getToStopId();
        fromStopName = fareCursor.getFromStopName();
        toStopName = fareCursor.getToStopName();
        category = fareCursor.getDistanceBand();
        distance = fareCursor.getFareMaxPossible();
        moverPeakFare = fareCursor.getFareMoverPeak();
        moverOffPeakFare = fareCursor.getFareMoverOffPeak();
        standardPeakFare = fareCursor.getFareStandardPeak();
        standardOffPeakFare = fareCursor.getFareStandardOffPeak();
        lastCalculated = fareCursor.getCalculatedAt();
    }

    /**
     * Calendar months count from zero, so the test covers July to December. In March the cutoff is
     * 1 July of the previous year, so a date in the previous August is not before it; in September
     * the cutoff moves to 1 July of the current year.
     */
    private static boolean isBeforeFareYear(Date date) {
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);

        if(now.get(Calendar.MONTH) >= Calendar.JULY) {
            return date.before(DateUtils.createDate(currentYear, Calendar.JULY, 1));
        } else {
            return date.before(DateUtils.createDate(currentYear - 1, Calendar.JULY, 1));
        }
    }

    public long save(Context context) {
        final ContentResolver resolver = context.getContentResolver();

        FareSelection selection = new FareSelection();
        selection.whereFromStopId(fromStopId);
        selection.and();
        selection.whereToStopId(toStopId);
        Cursor cursor = resolver.query(
                FareColumns.CONTENT_URI,
                FareColumns.PROJECTION,
                selection.getSelection(),
                selection.getSelectionArgs(),
                null
        );
        FareCursor fareCursor = new FareCursor(cursor);

        Date calculatedAt = new Date();
        // With no matching row, fareId stays -1 and viewCount stays 1, which selects the insert
        // path below.
        long fareId = -1;
        int viewCount = 1;
        try {
            if (fareCursor.moveToFirst()) {
                fareId = fareCursor.getId();
                viewCount = fareCursor.getViewCount();
                viewCount++;

                // An existing row keeps its original calculation time while that time is in the
                // current fare year; otherwise the time is reset to now.
                if(!isBeforeFareYear(fareCursor.getCalculatedAt())) {
                    calculatedAt = fareCursor.getCalculatedAt();
                }
            }
        } finally {
            fareCursor.close();
        }

        final FareValuesBuilder values = new FareValuesBuilder();
        values.setCalculatedAt(calculatedAt);
        values.setLastViewed(new Date());
        values.setViewCount(viewCount);

        values.setFromStopId(fromStopId);
        values.setFromStopName(fromStopName);
        values.setToStopId(toStopId);
        values.setToStopName(toStopName);
        values.setDistanceBand(category);
        values.setFareMaxPossible(distance);
        values.setFareMoverPeak(moverPeakFare);
        values.setFareMoverOffPeak(moverOffPeakFare);
        values.setFareStandardPeak(standardPeakFare);
        values.setFareStandardOffPeak(standardOffPeakFare);

        // A count of 1 inserts and takes the new id from the last path segment of the returned
        // URI. Any other count updates the rows matching the same from/to selection and returns
        // the id read earlier.
        if (viewCount == 1) {
            final Uri uri = values.insert(resolver);
            fareId = Long.parseLong(uri.getLastPathSegment());
        } else {
            values.update(resolver, selection);
        }

        return fareId;
    }

}
