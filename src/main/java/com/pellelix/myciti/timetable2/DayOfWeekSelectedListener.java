/*
 * Turns a day-type spinner pick into a DayOfWeek. When the pick differs from the owning
 * StopTimetableFragment's current day, it stores the new day on that fragment and reloads the
 * fragment's schedule.
 */
package com.pellelix.myciti.timetable2;

import android.view.View;
import android.widget.AdapterView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.timetable.DayOfWeek;
import com.pellelix.myciti.util.Analytics;

class DayOfWeekSelectedListener implements AdapterView.OnItemSelectedListener {

    final StopTimetableFragment fragment;

    DayOfWeekSelectedListener(StopTimetableFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long itemId) {
        // The item's text is lowercased, so matching ignores case. Any text other than "saturday"
        // or "weekday" falls through to Sunday, so "Sunday" and any unexpected label both give
        // Sunday.
        String itemValue = String.valueOf(parent.getItemAtPosition(position)).toLowerCase();
        DayOfWeek selectedDay = DayOfWeek.Sunday;
        if ("saturday".equals(itemValue)) {
            selectedDay = DayOfWeek.Saturday;
        } else if ("weekday".equals(itemValue)) {
            selectedDay = DayOfWeek.Weekday;
        }

        // Equal picks are skipped, so the selection made in setupDaySpinner causes no reload and
        // no analytics event. restartLoader is used rather than initLoader so that onCreateLoader
        // runs again and builds its query from the new dayOfWeek.
        if (selectedDay != fragment.dayOfWeek) {
            fragment.dayOfWeek = selectedDay;
            fragment.getLoaderManager().restartLoader(R.id.loader_stop_timetable, null, fragment);
            Analytics.sendEventWithLabel("timetable", "Change day of week",
                    fragment.dayOfWeek.name());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }
}
