/*
 * Checks the timetable building blocks without navigating the app: the stop fragment's loader
 * query, the pager adapter's lookup of a stop's page, and the stop-time adapter's sorting and peak
 * marking. Fragments and adapters are hosted in a bare FragmentActivity. Cursors either come from
 * the real loader or are built by hand with MatrixCursor, so each rule is fed exact rows.
 */
package com.pellelix.myciti.timetable2;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.timetable.DayOfWeek;
import com.pellelix.myciti.database.provider.timetable.TimetableCursor;
import com.pellelix.myciti.timetable.TimetablePagerAdapter;
import com.pellelix.myciti.timetable.TimetableStopTimeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class TimetableRulesTest {

    @Test
    public void stopTimetableGroupsTheMinutesByHour() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        // The fragment is created from its factory arguments and attached with commitNow, which
        // runs synchronously, so its loader can be created right away.
        StopTimetableFragment fragment = StopTimetableFragment.newInstance("R-103-G-019-1", 103, 0, 0,
                "Gardens", "Kloof Street via Gardens", "Civic Centre via Gardens");
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "stop").commitNow();
        // Setting dayOfWeek directly after attaching makes the expected rows independent of
        // today's date.
        fragment.dayOfWeek = DayOfWeek.Weekday;

        // loadInBackground runs the loader's query on the calling thread, so the grouped cursor is
        // read without a LoaderManager.
        Cursor cursor = ((CursorLoader) fragment.onCreateLoader(R.id.loader_stop_timetable, null)).loadInBackground();
        assertTrue(cursor.moveToFirst());
        // Rows come one per hour in order, with that hour's minutes joined by a comma and a space:
        // hour 05 has only 40, hour 06 has 10 and 40, and the weekday list has 17 hour rows in
        // all.
        assertEquals("05", cursor.getString(cursor.getColumnIndex("hour")));
        assertEquals("40", cursor.getString(cursor.getColumnIndex("times")));
        assertTrue(cursor.moveToNext());
        assertEquals("06", cursor.getString(cursor.getColumnIndex("hour")));
        assertEquals("10, 40", cursor.getString(cursor.getColumnIndex("times")));
        assertEquals(17, cursor.getCount());
        cursor.close();

        // Changing the field and creating a new loader reruns the query for Sunday, whose first
        // departure is at 07 25.
        fragment.dayOfWeek = DayOfWeek.Sunday;
        Cursor sunday = ((CursorLoader) fragment.onCreateLoader(R.id.loader_stop_timetable, null)).loadInBackground();
        assertTrue(sunday.moveToFirst());
        assertEquals("07", sunday.getString(sunday.getColumnIndex("hour")));
        assertEquals("25", sunday.getString(sunday.getColumnIndex("times")));
        sunday.close();
    }

    @Test
    public void aStopOnTwoPassesOpensThePageOfTheAskedPass() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        TimetablePagerAdapter adapter = new TimetablePagerAdapter(activity, "R-T01-G-019-1", activity.getSupportFragmentManager());
        // A hand-built trip cursor: stop 101 sits in direction 0 at row 0 for pass 0 and at row 2
        // for pass 1, while stop 105 has only pass 0, at row 1.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "stop_id", "direction_id", "pass"});
        cursor.addRow(new Object[]{1, 101, 0, 0});
        cursor.addRow(new Object[]{2, 105, 0, 0});
        cursor.addRow(new Object[]{3, 101, 0, 1});
        adapter.setCursor(new TimetableCursor(cursor));
        // findTripPosition returns the row index whose stop, direction and pass all match.
        assertEquals(2, adapter.findTripPosition(101, 0, 1));
        assertEquals(0, adapter.findTripPosition(101, 0, 0));
        // A pass the stop lacks opens its first page, and a direction it lacks none.
        assertEquals(1, adapter.findTripPosition(105, 0, 1));
        assertEquals(-1, adapter.findTripPosition(105, 1, 0));
    }

    /**
     * Renders one stop-time row for the given day type through newView and bindView, and returns
     * the minutes text with any spans kept.
     */
    private static CharSequence bind(DayOfWeek day, String hour, String times) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        TimetableStopTimeAdapter adapter = new TimetableStopTimeAdapter(activity);
        adapter.setDayType(day);
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "hour", "times"});
        cursor.addRow(new Object[]{1, hour, times});
        // bindView reads the cursor's current row, so the cursor is moved onto the only row first.
        cursor.moveToFirst();
        View row = adapter.newView(activity, cursor, new FrameLayout(activity));
        adapter.bindView(row, activity, cursor);
        cursor.close();
        return ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    /**
     * Returns the start and end offsets of the first background-colour span, or null when the text
     * has no spans or no such span. Only the first span is inspected.
     */
    private static int[] peak(CharSequence text) {
        if (!(text instanceof Spanned)) {
            return null;
        }
        Spanned spanned = (Spanned) text;
        BackgroundColorSpan[] spans = spanned.getSpans(0, text.length(), BackgroundColorSpan.class);
        return spans.length == 0 ? null : new int[]{spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])};
    }

    @Test
    public void weekdayPeakMinutesAreMarked() {
        // Minutes are sorted when bound, so "50, 10" shows as "10, 50". In hour 06 only 50 is
        // marked, so the span starts at offset 4, just after "10, ".
        CharSequence six = bind(DayOfWeek.Weekday, "06", "50, 10");
        assertEquals("10, 50", six.toString());
        assertEquals(4, peak(six)[0]);
        // In hour 07 both departures are marked by one span from offset 0 to 6, which covers all
        // of "10, 40".
        int[] seven = peak(bind(DayOfWeek.Weekday, "07", "10, 40"));
        assertEquals(0, seven[0]);
        assertEquals(6, seven[1]);
        // At 16 the marking starts at the 20 departure, offset 4 of "05, 20, 40". At 17 the span
        // ends at offset 6, just after 25, so 40 stays unmarked.
        assertEquals(4, peak(bind(DayOfWeek.Weekday, "16", "05, 20, 40"))[0]);
        assertEquals(6, peak(bind(DayOfWeek.Weekday, "17", "10, 25, 40"))[1]);
        // There is no span at midday, none in hour 06 when no minute is late enough, and none on
        // Saturday even in an hour that is marked on weekdays.
        assertEquals(null, peak(bind(DayOfWeek.Weekday, "12", "10, 40")));
        assertEquals(null, peak(bind(DayOfWeek.Weekday, "06", "10, 40")));
        assertEquals(null, peak(bind(DayOfWeek.Saturday, "07", "10, 40")));
    }
}
