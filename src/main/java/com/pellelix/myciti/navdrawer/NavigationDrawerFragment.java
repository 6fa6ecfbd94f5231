/*
 * Builds the drawer's rows from two fixed title lists. Every pick, whether a tap or a call to
 * selectItem or selectMinorItem, goes through selectRow, which checks the row, closes the drawer
 * and tells the host. The host must call setUp once the view exists; until then drawerLayout and
 * drawerToggle are null and the methods that guard on them do nothing. The checked row survives
 * restarts through saved state, and a restored instance does not pick a screen again in setUp.
 */
package com.pellelix.myciti.navdrawer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer: the major screens, then settings and about. A pick is handed to the host
 * activity; on a first start the first major screen is picked in setUp.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Bundle key for checkedRow, written in onSaveInstanceState and read in onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Told which row was picked; the host activity implements it.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(NavigationItem item);
    }

    /**
     * Rows in display order, majors first. The list view's row index indexes this list directly.
     */
    private final List<NavigationItem> items = new ArrayList<>();
    private NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;
    /**
     * This is a row index, not an item's position. With HCE hidden, the first minor item is row 6;
     * with HCE shown, it is row 7.
     */
    private int checkedRow;
    /**
     * Set when the fragment is restored from saved state, so setUp skips selecting the first
     * screen.
     */
    private boolean fromSavedInstanceState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // NavigationDrawerCallbacks.
        callbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selectRow stops notifying once the fragment is detached.
        callbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the home button press, which the toggle
        // handles.
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            checkedRow = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedInstanceState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerListView = view.findViewById(android.R.id.list);

        int[] majorTitles = {R.string.title_screen_wmb_search, R.string.title_screen_timetable,
                R.string.title_screen_fare_calculator, R.string.title_screen_map,
                R.string.title_screen_myciti_cards, R.string.title_screen_builder, R.string.title_screen_hce};
        int[] minorTitles = {R.string.title_screen_settings, R.string.title_screen_about};
        // onCreateView runs again whenever the view is recreated, so the list is rebuilt rather
        // than appended to.
        items.clear();
        for (int i = 0; i < majorTitles.length; i++) {
            // The HCE screen is offered only where the device can emulate a card.
            if (i < 6 || AndroidUtils.hasNfcHce(getActivity())) {
                // position keeps the index into majorTitles, so selectItem(6) finds no row when
                // HCE is hidden.
                items.add(new NavigationItem(false, i, majorTitles[i]));
            }
        }
        for (int i = 0; i < minorTitles.length; i++) {
            items.add(new NavigationItem(true, i, minorTitles[i]));
        }
        List<String> titles = new ArrayList<>();
        for (NavigationItem item : items) {
            titles.add(getString(item.titleResId));
        }
        drawerListView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_activated_1, android.R.id.text1, titles));
        drawerListView.setOnItemClickListener((parent, v, row, id) -> selectRow(row));
        // Restores the checked row after recreation; on a first start it is 0.
        drawerListView.setItemChecked(checkedRow, true);
        return view;
    }

    public boolean isDrawerOpen() {
        // False before setUp, when there is no layout to ask.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
    }

    /**
     * Hooks the drawer to the action bar's home button.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId must name the drawer's own view in the activity; isDrawerOpen and closeDrawer
        // act on it.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The host must be an AppCompatActivity with a support action bar, because the result is
        // used without a null check.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilds the options menu whenever the drawer finishes closing or opening, so
                // menu items are re-evaluated against the new drawer state.
                invalidateMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateMenu();
            }
        };
        // Posted to the layout's queue so the indicator syncs after the current setup pass has
        // finished.
        drawerLayout.post(() -> drawerToggle.syncState());
        drawerLayout.addDrawerListener(drawerToggle);

        // A screen with no title of its own shows the app's name, as at the start: each screen
        // put in the single container resets the title before its onResume sets its own.
        getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // Only fragments placed in the container view get the title reset. The false
                // argument above limits this to this manager's direct fragments, not nested ones.
                if (f.getId() == R.id.container) {
                    f.getActivity().setTitle(R.string.app_name);
                }
            }
        }, false);

        // Here rather than in onCreate, which runs before the host knows its pane mode.
        if (!fromSavedInstanceState) {
            selectItem(0);
        }
    }

    private void invalidateMenu() {
        Activity activity = getActivity();
        // Checks before the cast because getActivity may be null, for example after detach.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).supportInvalidateOptionsMenu();
        }
    }

    /**
     * The drawer icon shows while there is nothing to go back to, the Up arrow otherwise.
     */
    public void updateIndicator(boolean hasBackStack) {
        if (drawerToggle != null) {
            // Before setUp there is no toggle, so the call is ignored.
            drawerToggle.setDrawerIndicatorEnabled(!hasBackStack);
        }
    }

    public void selectItem(int majorPosition) {
        select(false, majorPosition);
    }

    public void selectMinorItem(int minorPosition) {
        select(true, minorPosition);
    }

    /**
     * Finds the row whose group and in-group position both match, then selects it. If nothing
     * matches, such as a hidden HCE screen, nothing happens.
     */
    private void select(boolean minor, int position) {
        for (int row = 0; row < items.size(); row++) {
            if (items.get(row).minor == minor && items.get(row).position == position) {
                selectRow(row);
                return;
            }
        }
    }

    private void selectRow(int row) {
        checkedRow = row;
        if (drawerListView != null) {
            // drawerListView is null before onCreateView, but checkedRow is still kept, so
            // onCreateView applies it later.
            drawerListView.setItemChecked(row, true);
        }
        closeDrawer();
        if (callbacks != null) {
            // Sent even when the row is already checked, so picking the current screen again still
            // reaches the host.
            callbacks.onNavigationDrawerItemSelected(items.get(row));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, checkedRow);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            // Keeps the toggle's indicator consistent with the new configuration.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home press to open or close the drawer; any other item goes to
        // the default handling.
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }
}
