/*
 * Lists a stop's timetable one hour per row, showing the hour and its minutes. The comma-separated
 * minutes from the cursor are sorted into order. Unless the day type is Saturday or Sunday,
 * minutes in fixed peak windows are given the peak background colour. Helper methods find the row
 * for a given hour, or for the current hour, without moving the cursor.
 */
package com.pellelix.myciti.timetable;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.timetable.DayOfWeek;
import com.pellelix.myciti.database.provider.timetable.TimetableCursor;

import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimetableStopTimeAdapter extends SimpleCursorAdapter {

    private final static String[] FROM_COLUMNS = {"hour", "times"};
    private final static int[] TO_IDS = {android.R.id.text1, android.R.id.text2};
    /**
     * Static, so every instance shares the colour, and each constructor call overwrites it from
     * its own context's resources.
     */
    private static int peakTimeColour;
    /**
     * Stays null until setDayType is called, and null takes the weekday path with highlighting.
     */
    private DayOfWeek dayType;

    public TimetableStopTimeAdapter(Context context) {
        super(context, R.layout.list_item_timetable_stop_time, null, FROM_COLUMNS, TO_IDS, 0);
        peakTimeColour = context.getResources().getColor(R.color.timetable_peak_time);
    }

    public void setDayType(DayOfWeek dayType) {
        this.dayType = dayType;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String extractedTimes = cursor.getString(cursor.getColumnIndex("times"));
        // With no minutes, the row's views are left unbound, hour included.
        if (extractedTimes == null || TextUtils.isEmpty(extractedTimes)) {
            return;
        }

        String hour = cursor.getString(cursor.getColumnIndex("hour"));
        TextView hourView = view.findViewById(android.R.id.text1);
        hourView.setText(hour);

        //Force sorting to correct order
        String[] times = extractedTimes.split(", ");
        // A string sort, which matches numeric order only when every minute has two digits. For
        // example, "45, 05, 30" becomes "05, 30, 45".
        Arrays.sort(times);
        final String allTimes = TextUtils.join(", ", times);

        // Weekends never get highlighting.
        if (dayType == DayOfWeek.Sunday || dayType == DayOfWeek.Saturday) {
            TextView timesView = view.findViewById(android.R.id.text2);
            timesView.setText(allTimes);
        } else {
            // A null result means the hour has no peak, or no minute inside the window, so the
            // plain text is shown.
            SpannableString highlightedTimes = highlightTimes(hour, allTimes);
            if (highlightedTimes != null) {
                TextView timesView = view.findViewById(android.R.id.text2);
                timesView.setText(highlightedTimes);
            } else {
                TextView timesView = view.findViewById(android.R.id.text2);
                timesView.setText(allTimes);
            }
        }
    }

    /**
     * The hour must be the two-digit string from the cursor, such as "06", or no case matches. In
     * every highlighted case a single span covers one contiguous block of the sorted text.
     */
    private SpannableString highlightTimes(String hour, String times) {
        switch (hour) {
            case "16": {
                // Hour 16 highlights from the first minute 15–59 to the end. For example, in "05,
                // 20, 40" the match "20" starts at index 4, so the span covers index 4 to the end.
                Pattern pattern = Pattern.compile("(1[5-9]|[2-5]\\d)");
                Matcher matcher = pattern.matcher(times);
                if (matcher.find()) {
                    int beginPeak = matcher.start();
                    SpannableString peak = new SpannableString(times);
                    peak.setSpan(new BackgroundColorSpan(peakTimeColour),
                            beginPeak, times.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    return peak;
                }
                break;
            }
            case "06": {
                // Hour 06 highlights from the first minute 45–59 to the end.
                Pattern pattern = Pattern.compile("(4[5-9]|5\\d)");
                Matcher matcher = pattern.matcher(times);
                if (matcher.find()) {
                    int beginPeak = matcher.start();
                    SpannableString peak = new SpannableString(times);
                    peak.setSpan(new BackgroundColorSpan(peakTimeColour),
                            beginPeak, times.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    return peak;
                }
                break;
            }
            case "07": {
                // Hour 07 lies wholly in the peak, so the whole text is highlighted.
                SpannableString peak = new SpannableString(times);
                peak.setSpan(new BackgroundColorSpan(peakTimeColour), 0,
                        times.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                return peak;
            }
            case "17": {
                // Hour 17 highlights from the start up to the end of the last minute 00–29. For
                // example, in "10, 25, 40" the last match "25" ends at 6, so the span covers index
                // 0 to 6.
                Pattern pattern = Pattern.compile("[0-2]\\d");
                Matcher matcher = pattern.matcher(times);

                int endPeak = 0;
                while (matcher.find()) {
                    endPeak = matcher.end();
                }

                //If there is any minute before 30 then the end position must be above 0.

                if (endPeak > 0) {
                    SpannableString peak = new SpannableString(times);
                    peak.setSpan(new BackgroundColorSpan(peakTimeColour), 0,
                            endPeak, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    return peak;
                }
                break;
            }
        }
        return null;
    }

    @Override
    public TimetableCursor getItem(int position) {
        // Wraps the row cursor so callers can read timetable columns by name.
        return new TimetableCursor((Cursor) super.getItem(position));
    }

    public int getCurrentHourPosition() {
        //Get hour in 24 hour system
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // HOUR_OF_DAY gives 0–23 in the device's time zone.
        return findHourPosition(currentHour);
    }

    public int findHourPosition(int reqHour) {
        Cursor cursor = (Cursor) getCursor();
        if (cursor == null) {
            return -1;
        }

        // Zero-pads to match the stored hour text, for example 7 becomes "07".
        String hour = reqHour < 10 ? "0" + reqHour : String.valueOf(reqHour);

        final int hourColumn = cursor.getColumnIndex("hour");
        int returnIndex = -1;
        int initialPosition = cursor.getPosition();

        // Scans from the first row and stops at the first matching hour, or returns -1 if there is
        // none.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            if (hour.equals(cursor.getString(hourColumn))) {
                returnIndex = cursor.getPosition();
                break;
            }
        }
        // Puts the cursor back so that the adapter's position is unchanged by the search.
        cursor.moveToPosition(initialPosition);

        return returnIndex;
    }
}
