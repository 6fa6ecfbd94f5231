package com.pellelix.myciti.database.provider.timetable;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.pellelix.myciti.database.provider.base.SelectionBuilder;

public class TimetableQuery extends SelectionBuilder<TimetableQuery> {
    public TimetableCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        Cursor cursor = contentResolver.query(getContentUri(),
                projection,
                getSelection(),
                getSelectionArgs(),
                sortOrder);
        // ContentResolver.query can return null, and that null reaches the caller instead of a
        // cursor.
        if (cursor == null) return null;
        return new TimetableCursor(cursor);
    }

    @Override
    public Uri getContentUri() {
        return TimetableContract.CONTENT_URI;
    }

    /**
     * Match any {@link TimetableContract.Columns#PASS} values in the provided list.
     */
    public TimetableQuery wherePass(Integer... pass) {
        // Each where method casts its varargs array to Object[] so that the values become the
        // match list, not one array element.
        addCondition("timetable." + TimetableContract.Columns.PASS, (Object[]) pass);
        return this;
    }

    /**
     * Match any {@link TimetableContract.Columns#STOP_NAME} values in the provided list.
     */
    public TimetableQuery whereStopNames(String... stopName) {
        // Adds the same stop_name condition as whereStopName.
        addCondition("timetable." + TimetableContract.Columns.STOP_NAME, (Object[]) stopName);
        return this;
    }

    /**
     * Match any {@link TimetableContract.Columns#ROUTE_ID} values in the provided list.
     */
    public TimetableQuery whereRouteId(String... routeId) {
        addCondition("timetable." + TimetableContract.Columns.ROUTE_ID, (Object[]) routeId);
        return this;
    }

    /**
     * Match any {@link TimetableContract.Columns#DIRECTION_ID} values in the provided list.
     */
    public TimetableQuery whereDirectionId(Integer... directionId) {
        addCondition("timetable." + TimetableContract.Columns.DIRECTION_ID, (Object[]) directionId);
        return this;
    }

    /**
     * Match any {@link TimetableContract.Columns#DAY_OF_WEEK} values in the provided list.
     */
    public TimetableQuery whereDayOfWeek(DayOfWeek... dow) {
        // Enum constants are passed as they are. How they become selection arguments decides which
        // stored day_of_week values match, so keep the DayOfWeek names and order stable.
        addCondition("timetable." + TimetableContract.Columns.DAY_OF_WEEK, (Object[]) dow);
        return this;
    }

    /**
     * Match any {@link TimetableContract.Columns#STOP_ID} values in the provided list.
     */
    public TimetableQuery whereStopId(Integer... stopId) {
        addCondition("timetable." + TimetableContract.Columns.STOP_ID, (Object[]) stopId);
        return this;
    }

    /**
     * Match any {@link TimetableContract.Columns#STOP_NAME} values in the provided list.
     */
    public TimetableQuery whereStopName(String... stopName) {
        addCondition("timetable." + TimetableContract.Columns.STOP_NAME, (Object[]) stopName);
        return this;
    }
}
