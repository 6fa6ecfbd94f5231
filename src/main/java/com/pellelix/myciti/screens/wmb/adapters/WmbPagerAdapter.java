/*
 * Supplies a pager's two pages, WmbSearchesFragment at position 0 and WmbGeoFragment at position
 * 1, along with their tab titles and analytics screen names. It also tracks the page fragment the
 * pager last made primary, so callers can reach it through getCurrentFragment.
 */
package com.pellelix.myciti.screens.wmb.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.R;
import com.pellelix.myciti.wmb.search.WmbGeoFragment;
import com.pellelix.myciti.wmb.search.WmbSearchesFragment;

import java.util.Locale;

public class WmbPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private MyCitiFragment currentFragment;

    public WmbPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    public String getScreenName(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.analytics_screen_wmb_search);
            case 1:
                return context.getString(R.string.analytics_screen_wmb_geo);
            default:
                // Positions other than 0 and 1 give an empty name instead of throwing.
                return "";
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return WmbSearchesFragment.newInstance();
            case 1:
                return WmbGeoFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titleId stays 0 for unknown positions, which the check below turns into an empty title.
        // Known titles are uppercased with the device's default locale.
        int titleId = 0;
        switch (position) {
            case 0:
                titleId = R.string.wmb_pager_title_1;
                break;
            case 1:
                titleId = R.string.wmb_pager_title_2;
                break;
        }

        return titleId > 0 ? context.getString(titleId).toUpperCase(Locale.getDefault()) : "";
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // The cast requires every page to be a MyCitiFragment. The field is null until the pager
        // first sets a primary item.
        currentFragment = (MyCitiFragment) object;
    }

    public MyCitiFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
