/*
 * Reports an analytics screen view each time the pager selects a page, using the screen name the
 * owning fragment's adapter returns for that position.
 */
package com.pellelix.myciti.wmb.search;

import android.support.v4.view.ViewPager;

import com.pellelix.myciti.util.Analytics;

class WmbPagerPageListener extends ViewPager.SimpleOnPageChangeListener {
    final WmbPagerFragment pagerFragment;

    WmbPagerPageListener(WmbPagerFragment frag) {
        this.pagerFragment = frag;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        Analytics.sendScreenView(pagerFragment.getActivity(), pagerFragment.pagerAdapter.getScreenName(position));
    }
}
