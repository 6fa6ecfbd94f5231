/*
 * Shows one route's timetable as swipeable pages under a tab strip coloured for the route. The
 * route and starting stop come from arguments built by newInstance, or from reloadArguments. Two
 * loaders then fetch the route's details (colour, short name, timetable document) and its
 * timetable stops; when the stops arrive, the adapter is filled and the requested stop is selected
 * once. Options menu actions work on the stop read from the adapter's timetable cursor, and the
 * selected page is saved on pause and restored on resume.
 */
package com.pellelix.myciti.timetable2;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.route.RouteColumns;
import com.pellelix.myciti.database.provider.route.RouteCursor;
import com.pellelix.myciti.database.provider.route.RouteQuery;
import com.pellelix.myciti.database.provider.timetable.TimetableContract;
import com.pellelix.myciti.database.provider.timetable.TimetableCursor;
import com.pellelix.myciti.database.provider.timetable.TimetableQuery;
import com.pellelix.myciti.modules.wmb.models.SearchResult;
import com.pellelix.myciti.map.RouteMapFragment;
import com.pellelix.myciti.timetable.TimetablePagerAdapter;
import com.pellelix.myciti.wmb.search.WmbResultsFragment;
import com.pellelix.myciti.ui.SlidingTabLayout;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.NavigationHelper;
import com.pellelix.myciti.util.RouteStyle;

public class TimetableStopPagerFragment extends MyCitiFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private SlidingTabLayout tabStrip;
    private ViewPager pager;
    private TimetablePagerAdapter pagerAdapter;

    /**
     * Identify the route and the stop, direction and pass to open. They are filled from arguments
     * in onCreate or from the bundle given to reloadArguments.
     */
    private String routeId;
    private int stopId;
    private int directionId;
    private int pass;


    /**
     * Starts from the stripped route id and is replaced with the route short name when route info
     * loads. It is also used as the download title and analytics label.
     */
    private String title;
    private String timetableUrl;
    /**
     * Page index saved in onPause and selectStop and restored in onResume.
     */
    private int currentPage;

    /**
     * Stays true until the stops loader delivers data for a positive stopId, so later deliveries
     * don't move the user's page. reloadArguments sets it again.
     */
    private boolean pendingStopSelect = true;

    @Override
    protected int getScreenNameResId() {
        return -1;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_screen_timetable;
    }

    /**
     * Writes the keys that onCreate, getScreenTitle and reloadArguments read back, so key names
     * must stay in step.
     */
    public static TimetableStopPagerFragment newInstance(String routeId, int stopId, int directionId, int pass) {
        Bundle args = new Bundle();
        args.putString("routeId", routeId);
        args.putInt("stopId", stopId);
        args.putInt("directionId", directionId);
        args.putInt("pass", pass);

        TimetableStopPagerFragment f = new TimetableStopPagerFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            routeId = arguments.getString("routeId");
            stopId = arguments.getInt("stopId");
            directionId = arguments.getInt("directionId");
            pass = arguments.getInt("pass");
        }

        // Needs routeId, so it must run after the arguments are read.
        title = getString(R.string.title_screen_timetable_for_route, RouteStyle.stripRouteSuffix(routeId));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is added only when the main drawer is closed and the fragment is visible and
        // attached, so it doesn't appear over the drawer.
        if (!isMainActivityDrawerOpen() && isVisible() && isAdded()) {
            inflater.inflate(R.menu.timetable_stop, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The local stopId comes from the adapter's cursor and shadows the field. With no cursor
        // or a non-positive id, every item falls through to the superclass.
        TimetableCursor timetableCursor = pagerAdapter.getCursor();
        int stopId = timetableCursor != null ? timetableCursor.getStopId() : -1;
        if (timetableCursor != null && stopId > 0) { // check if there is data to open a menu for
            switch (item.getItemId()) {
                case R.id.action_wheres_my_bus:
                    SearchResult searchResult = new SearchResult();
                    searchResult.queryOnResume = true;
                    // The stop name becomes the search query, and the same text is sent as the
                    // analytics label.
                    searchResult.query = timetableCursor.getStopName();

                    showInMainActivity(WmbResultsFragment.newInstance(searchResult), true);

                    Analytics.sendEventWithLabel("timetable", getString(R.string.action_wheres_my_bus), searchResult.query);
                    return true;
                case R.id.action_get_directions:
                    Intent intent = NavigationHelper.getStopIntentById(getActivity(), stopId);
                    // With no intent for this stop there is nothing to launch, but the item still
                    // counts as handled.
                    if (intent == null) {
                        return true;
                    }

                    try {
                        startActivity(intent);
                        Analytics.sendEventWithLabel("timetable", getString(R.string.action_get_directions), timetableCursor.getStopName());
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), R.string.google_maps_required, Toast.LENGTH_LONG).show();
                    }

                    return true;
                case R.id.action_show_on_map:
                    RouteMapFragment fragment = NavigationHelper.getStopMapFragment(getActivity(), stopId);
                    // With no map fragment for the stop nothing is shown, yet the item is still
                    // reported as handled.
                    if (fragment != null) {
                        showInMainActivity(fragment, true);

                        Analytics.sendEventWithLabel("timetable", getString(R.string.action_show_on_map), timetableCursor.getStopName());
                        return true;
                    }

                    return true;
                case R.id.action_download_timetable:
                    // timetableUrl is only assigned once the route-info loader has delivered a
                    // row, and a route may have no document.
                    if (TextUtils.isEmpty(timetableUrl)) {
                        Toast.makeText(getContext(), R.string.timetable_download_none, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // The system DownloadManager runs the download and shows a notification on
                    // completion. The request title carries the current route title.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(timetableUrl));
                    request.setTitle("MyCiTi " + title);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    manager.enqueue(request);

                    Toast.makeText(getContext(), R.string.timetable_download_started, Toast.LENGTH_SHORT).show();
                    Analytics.sendEventWithLabel("timetable", getString(R.string.action_download_timetable), title);

                    return true;
                default:
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_timetable_pager, container, false);

        pager = root.findViewById(R.id.pager);
        tabStrip = root.findViewById(R.id.pager_title_strip);
        // Indicator and divider colours are fixed here, while the strip background is set later
        // from the route colour.
        tabStrip.setSelectedIndicatorColors(getResources().getColor(R.color.pager_indicator));
        tabStrip.setDividerColors(getResources().getColor(R.color.pager_divider));

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both loaders started below feed this adapter, so it must exist before initLoader runs,
        // since a loader holding cached data can deliver it straight away.
        pagerAdapter = new TimetablePagerAdapter(getActivity(), routeId, getChildFragmentManager());

        pager.setAdapter(pagerAdapter);
        tabStrip.setOnPageChangeListener(new TimetablePageChangeListener(this));

        // initLoader reuses an existing loader with the same id, so after a configuration change
        // the cached cursors are delivered again instead of being queried anew.
        getLoaderManager().initLoader(R.id.loader_route_info, null, this);
        getLoaderManager().initLoader(R.id.loader_route_stops, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saved so onResume can return the pager and tab strip to the same page.
        currentPage = pager.getCurrentItem();
    }

    @Override
    public void onResume() {
        super.onResume();

        getMainActivity().setTitle(title);
        // The strip is re-attached to the pager before the saved tab is selected. setCurrentItem
        // with false jumps there without smooth scrolling.
        tabStrip.setViewPager(pager);
        tabStrip.selectTab(currentPage);
        pager.setCurrentItem(currentPage, false);
    }

    @Override
    public String getScreenTitle(Context context) {
        // Builds a key such as "TimetableStopPagerFragment_" plus the route id from the arguments,
        // or just the prefix when there are none. It reads the arguments bundle, so
        // reloadArguments doesn't change it.
        String key = "TimetableStopPagerFragment_";

        if(getArguments() != null) {
            key += getArguments().getString("routeId");
        }

        return key;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case R.id.loader_route_info:
                RouteQuery routeQuery = new RouteQuery();
                // Filters routes by the current routeId field, so a loader recreated after routeId
                // changes queries the new route.
                routeQuery.filterByRouteId(routeId);

                return new CursorLoader(getActivity(),
                        RouteColumns.contentUri,
                        RouteColumns.projection,
                        routeQuery.getSelection(),
                        routeQuery.getSelectionArgs(), null);
            case R.id.loader_route_stops:
                TimetableQuery timetableQuery = new TimetableQuery();
                timetableQuery.whereRouteId(routeId);

                // Rows are sorted by direction_id, so direction 0 rows come before direction 1.
                // When the column list follows SELECT directly, the leading "DISTINCT 0" makes the
                // select return each repeated stop row once.
                return new CursorLoader(getActivity(),
                        TimetableContract.CONTENT_URI,
                        new String[]{
                                "DISTINCT 0",
                                "timetable.route_id",
                                "timetable.stop_id",
                                "timetable.stop_name",
                                "timetable.direction_id",
                                "timetable.pass",
                                "direction_0",
                                "direction_1"
                        },
                        timetableQuery.getSelection(),
                        timetableQuery.getSelectionArgs(),
                        "timetable.direction_id ASC");
            default:
                // Unknown ids get no loader.
                return null;
        }
    }

    /**
     * Switches the fragment to another route or stop without recreating it. Fields and title are
     * refreshed and the adapter gets the new route id. Both loaders are destroyed and recreated
     * because initLoader alone would keep returning the old route's cursor. The bundle must hold
     * the same keys that newInstance writes.
     */
    public void reloadArguments(Bundle bundle) {
        routeId = bundle.getString("routeId");
        stopId = bundle.getInt("stopId");
        directionId = bundle.getInt("directionId");
        pass = bundle.getInt("pass");
        title = getString(R.string.title_screen_timetable_for_route, RouteStyle.stripRouteSuffix(routeId));
        pagerAdapter.setRouteId(routeId); // change route id for adapter

        // Set before the loaders restart, so the new stop is selected when their data arrives.
        pendingStopSelect = true;

        getLoaderManager().destroyLoader(R.id.loader_route_info);
        getLoaderManager().initLoader(R.id.loader_route_info, null, this);

        getLoaderManager().destroyLoader(R.id.loader_route_stops);
        getLoaderManager().initLoader(R.id.loader_route_stops, null, this);
    }

    /**
     * Returns false and changes nothing when the adapter has no page for this stop and direction.
     * force is passed to the pager as smoothScroll.
     */
    public boolean selectStop(int stopId, int directionId, int pass, boolean force) {
        int position = pagerAdapter.findTripPosition(stopId, directionId, pass);
        // A negative position means the adapter has no matching page, and the pager and tab strip
        // are left as they are.
        if (position >= 0) {
            currentPage = position;
            pager.setCurrentItem(currentPage, force);
            // Posted, so the tab selection runs on a later pass of the UI thread after
            // setCurrentItem has taken effect.
            tabStrip.post(() -> tabStrip.selectTab(currentPage)); // update the tab strip selection

            if (position == 0) { // on the first page, send the screen view event
                Analytics.sendScreenView(getActivity(), getString(R.string.analytics_screen_timetable_stop));
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results can arrive after the fragment is detached. Calls such as getString would then
        // throw, so such results are dropped.
        if(!isAdded()) {
            return;
        }

        switch (loader.getId()) {
            case R.id.loader_route_info:
                if (data == null)
                    return;

                final RouteCursor cursor = new RouteCursor(data);
                // An empty route cursor leaves the colour, title and timetableUrl unchanged. The
                // colour column is stored without "#", e.g. "00A0E0" is parsed as "#00A0E0".
                if (cursor.moveToFirst()) {
                    tabStrip.setBackgroundColor(Color.parseColor("#" + cursor.getRouteColour()));
                    title = getString(R.string.title_screen_timetable_for_route, cursor.getRouteShortName());
                    timetableUrl = cursor.getTimetableDoc();
                    getMainActivity().setTitle(title);
                }
                break;
            case R.id.loader_route_stops:
                // The adapter gets the new cursor, and the strip is re-attached so its tabs match
                // the new pages.
                pagerAdapter.setCursor(new TimetableCursor(data));
                tabStrip.setViewPager(pager);

                // if pending selection, select stop once data loads
                if(pendingStopSelect && stopId > 0) {
                    pendingStopSelect = false; // first call will reset flag
                    selectStop(stopId, directionId, pass, false);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if(!isAdded()) {
            return;
        }

        switch (loader.getId()) {
            // Route info values were copied into fields, so nothing here holds its cursor.
            case R.id.loader_route_info:
                break;
            case R.id.loader_route_stops:
                // The loader is about to close its old cursor, so the adapter must drop it.
                pagerAdapter.setCursor((TimetableCursor) null);
                break;
        }
    }
}
