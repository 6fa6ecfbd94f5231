/*
 * Hosts two BuilderFragment pages in a pager whose swiping can be switched off. Page 0 shows READ
 * mode and page 1 shows HCE mode. The pages call setPagingEnabled through getParentFragment to
 * stop swiping while a grid item is dragged. A reset menu action clears the stored commands and
 * calls the card helpers.
 */
package com.pellelix.myciti.builder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pellelix.myciti.R;
import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.sync.CardUtils;
import com.pellelix.myciti.ui.DefeatableViewPager;

import java.util.Locale;

/**
 * The type Builder pager fragment.
 */
public class BuilderPagerFragment extends MyCitiFragment {
    /**
     * Assigned in onCreateView, so setPagingEnabled works only once the view exists.
     */
    private DefeatableViewPager pager;

    /**
     * New instance fragment . builder pager fragment.
     *
     * @return the builder pager fragment
     */
    public static BuilderPagerFragment newInstance() {
        return new BuilderPagerFragment();
    }

    /**
     * Sets paging enabled.
     *
     * @param enabled the enabled
     */
    public void setPagingEnabled(boolean enabled) {
        pager.setPagingEnabled(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The pager menu is added only while the main activity's drawer is closed.
        if (!isMainActivityDrawerOpen()) {
            inflater.inflate(R.menu.builder_pager, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.fragment_builder_pager, container, false);

        pager = view.findViewById(R.id.pager);
        // The child fragment manager makes the pages nested fragments, so their getParentFragment
        // returns this fragment, which the drop and long-click listeners cast to
        // BuilderPagerFragment.
        BuilderPagerAdapter adapter = new BuilderPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_reset) {
            // Clears the stored commands, then calls release and refresh in that order.
            // Returns true so no other handler sees the item.
            CardUtils.clearApduCommands(getActivity());
            CardUtils.release(getActivity());
            CardUtils.refresh(getActivity());

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getScreenNameResId() {
        return -1;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    private class BuilderPagerAdapter extends FragmentPagerAdapter {
        public BuilderPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives HCE; with getCount at 2, that is only position 1.
            if (position == 0) {
                return BuilderFragment.newInstance(BuilderFragment.Mode.READ);
            }
            return BuilderFragment.newInstance(BuilderFragment.Mode.HCE);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are uppercased with the device's default locale.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.builder_tile_1).toUpperCase(l);
                case 1:
                    return getString(R.string.builder_tile_2).toUpperCase(l);
            }
            // Positions other than 0 and 1 get no title; getCount keeps the pager to those two.
            return null;
        }

        @Override
        public int getCount() {
            // The count of two pages matches getItem and getPageTitle.
            return 2;
        }
    }
}
