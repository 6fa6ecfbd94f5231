package com.pellelix.myciti.timetable2;

import android.support.v4.view.ViewPager;

import com.pellelix.myciti.R;
import com.pellelix.myciti.util.Analytics;

/**
 * Sends a stop timetable screen view each time b is called, after the superclass handles it.
 */
class TimetablePageChangeListener extends ViewPager.i {

    final TimetableStopPagerFragment fragment;

    TimetablePageChangeListener(TimetableStopPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b(int position) {
        super.b(position);

        Analytics.sendScreenView(fragment.getActivity(), fragment.getString(R.string.analytics_screen_timetable_stop));
    }
}
