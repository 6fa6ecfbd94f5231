/*
 * Gives a ViewPager one page per row of a timetable cursor, where each row is a stop, direction
 * and pass, and each page is a StopTimetableFragment for that row. The cursor arrives later
 * through setCursor, and until then there are no pages. getItem, getPageTitle and getCursor all
 * move the same cursor, so any reader must reposition it first. setPrimaryItem records the visible
 * page, so getCursor can return the cursor on that row.
 */
package com.pellelix.myciti.timetable;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.database.provider.timetable.TimetableCursor;
import com.pellelix.myciti.timetable2.StopTimetableFragment;

import java.util.Locale;

public class TimetablePagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    /**
     * Passed into each fragment as getItem creates it. A change made through setRouteId affects
     * only pages created after the change.
     */
    private String routeId;
    private TimetableCursor cursor;
    private int currentPosition;

    public TimetablePagerAdapter(Context context, String routeId, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.routeId = routeId;
        this.cursor = null;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // An IllegalStateException while removing a page's fragment is logged and swallowed, so
        // the pager keeps going.
        try {
            super.destroyItem(container, position, object);
        } catch (IllegalStateException e) {
            MyCitiApplication.logError(e);
        }
    }

    @Override
    public int getCount() {
        // One page per cursor row.
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        if (cursor == null) {
            return null;
        }

        // moveToPosition returns false for an out-of-range position, and no fragment is made then.
        if (cursor.moveToPosition(position)) {
            return StopTimetableFragment.newInstance(
                    routeId,
                    cursor.getStopId(),
                    cursor.getDirectionId(),
                    cursor.getPass(),
                    cursor.getStopName(),
                    cursor.getDirection0(),
                    cursor.getDirection1()
            );
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (cursor == null) {
            return "";
        }

        if (cursor.moveToPosition(position)) {
            // The stop name is upper-cased with the device's default locale.
            return cursor.getStopName().toUpperCase(Locale.getDefault());
        }

        return "";
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            // An IllegalStateException while restoring saved fragment state is logged, and the
            // pager starts without that state.
            super.restoreState(state, loader);
        } catch (IllegalStateException e) {
            MyCitiApplication.logError(e);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Keeps the index of the page on screen for getCursor.
        currentPosition = position;
    }

    public void setCursor(TimetableCursor cursor) {
        this.cursor = cursor;
        // Tells the pager to read getCount again and rebuild its pages for the new cursor.
        notifyDataSetChanged();
    }

    public TimetableCursor getCursor() {
        if (cursor == null) {
            return null;
        }
        // Moves the cursor to the visible page's row, so the caller can read that row's columns
        // directly.
        cursor.moveToPosition(currentPosition);
        return cursor;
    }

    /**
     * Returns the page whose stop, direction and pass match. Without one for that pass, it returns
     * the first page whose stop and direction match, or -1 if none does. The cursor's earlier
     * position is restored in finally, including after the early return.
     */
    public int findTripPosition(int stopId, int directionId, int pass) {
        if (cursor == null) {
            return -1;
        }

        int initialPosition = cursor.getPosition();
        try {
            int firstPosition = -1;
            // Starts the scan before the first row, so moveToNext visits every row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                if (stopId == cursor.getStopId() && directionId == cursor.getDirectionId()) {
                    // An exact pass match wins at once. The finally block still restores the
                    // original position.
                    if (pass == cursor.getPass()) {
                        return cursor.getPosition();
                    }
                    // Remembers the first stop/direction match as a fallback. For example, with
                    // (stop 5, dir 0) rows holding pass 1 at position 2 and pass 2 at position 4,
                    // asking for pass 3 returns 2.
                    if (firstPosition < 0) {
                        firstPosition = cursor.getPosition();
                    }
                }
            }
            return firstPosition;
        } finally {
            cursor.moveToPosition(initialPosition);
        }
    }
}
