/*
 * Hosts a pager of search pages supplied by WmbPagerAdapter, where position 0 serves as the stops
 * page and position 1 as the search page. It reports an analytics screen view for the current page
 * on resume, and through WmbPagerPageListener on each page change. supportsMultiPane is forwarded
 * to whichever page fragment is current.
 */
package com.pellelix.myciti.wmb.search;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.R;
import com.pellelix.myciti.screens.wmb.adapters.WmbPagerAdapter;
import com.pellelix.myciti.util.Analytics;

public class WmbPagerFragment extends MyCitiFragment {
    private boolean searchPageShown = false;
    WmbPagerAdapter pagerAdapter;
    private ViewPager pager;

    public static WmbPagerFragment newInstance() {
        return new WmbPagerFragment();
    }

    public void scrollToSearchPage(boolean smooth) {
        // Moves to the search page only the first time this is called on an instance; later calls
        // do nothing, even after the user swipes away.
        if (!searchPageShown) {
            pager.setCurrentItem(1, smooth);
            searchPageShown = true;
        }
    }

    public void scrollToStopsPage(boolean smooth) {
        // Guarded because the pager stays null until onCreateView runs.
        if (pager != null) {
            pager.setCurrentItem(0, smooth);
        }
    }

    @Override
    public boolean supportsMultiPane() {
        // Falls back to the superclass while the adapter reports no current page fragment.
        return pagerAdapter.getCurrentFragment() != null ? pagerAdapter.getCurrentFragment().supportsMultiPane() : super.supportsMultiPane();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_pager, container, false);

        pagerAdapter = new WmbPagerAdapter(getActivity(), getChildFragmentManager());
        pager = view.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new WmbPagerPageListener(this));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers returning to the screen, where no page change fires to report the view.
        Analytics.sendScreenView(getActivity(), pagerAdapter.getScreenName(pager.getCurrentItem()));
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getScreenNameResId() {
        return R.string.title_screen_wmb_search;
    }
}
