package com.pellelix.myciti.timetable2;

import android.support.v4.view.ViewPager;

import com.pellelix.myciti.R;
import com.pellelix.myciti.util.Analytics;

/**
 * Sends a stop timetable screen view each time a page is selected, after the superclass handles it.
 */
class TimetablePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final TimetableStopPagerFragment fragment;

    TimetablePageChangeListener(TimetableStopPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        Analytics.sendScreenView(fragment.getActivity(), fragment.getString(R.string.analytics_screen_timetable_stop));
    }
}
