/*
 * Drives the stop search flows of the main screen: typing into the search box and picking a
 * suggestion, managing saved searches, the nearby-stops list fed by a location fix, and narrowing
 * results by route. The helpers find the visible search page through the pager adapter, render
 * list rows straight from adapters, and trigger row popup menus by clicking the row's button and
 * calling the latest popup's listener. Every action is followed by TestApp.settle or a waitUntil,
 * so loaders, fragment transactions and HTTP calls finish before the assertions run. The last test
 * points the route_base_url preference at a local HTTP server to cover both a remote success and a
 * failure.
 */
package com.pellelix.myciti.wmb.search;

import android.Manifest;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;
import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.MainActivity;
import com.pellelix.myciti.R;
import com.pellelix.myciti.TestApp;
import com.pellelix.myciti.modules.wmb.models.RouteChoice;
import com.pellelix.myciti.modules.wmb.models.RouteStop;
import com.pellelix.myciti.modules.wmb.models.SearchResult;
import com.pellelix.myciti.timetable2.TimetableStopPagerFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.server.StandInWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WmbJobsTest {

    /**
     * The casts assume the current fragment is the search pager and its current page is a search
     * page, which holds only while the pager screen is shown.
     */
    public static BaseWmbSearchFragment currentPage(MainActivity activity) {
        return (BaseWmbSearchFragment) ((WmbPagerFragment) activity.getCurrentFragment()).pagerAdapter.getCurrentFragment();
    }

    /**
     * Types part of a stop name and picks the first suggestion, as a user does.
     */
    public static void searchBySuggestion(BaseWmbSearchFragment page, String typed) throws Exception {
        AutoCompleteTextView input = (AutoCompleteTextView) page.getView().findViewById(R.id.search_input);
        input.requestFocus();
        input.setText(typed);
        // Waits until the adapter has suggestions, then calls the item listener for position 0
        // directly instead of clicking a dropdown row.
        TestApp.waitUntil(() -> input.getAdapter().getCount() > 0);
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestApp.settle();
    }

    static AdapterView<?> list(MainActivity activity) {
        return (AdapterView<?>) activity.getCurrentFragment().getView().findViewById(android.R.id.list);
    }

    /**
     * Builds a fresh row view from the adapter, so it is not attached to the list and shows the
     * data as it is when called.
     */
    public static View row(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        return adapter.getView(position, null, list);
    }

    static String rowText(AdapterView<?> list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row's popup button, then passes the requested item to the latest popup menu's
     * listener, just as a tap on that menu entry would.
     */
    public static void popup(AdapterView<?> list, int position, int itemId) {
        row(list, position).findViewById(R.id.list_item_popup).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    @Test
    public void searchingAStopShowsItsBusesAndRecordsTheSearch() throws Exception {
        MainActivity activity = TestApp.start().get();
        // Typing "Gard" suggests Gardens, and picking it opens the results fragment with two
        // buses.
        searchBySuggestion(currentPage(activity), "Gard");

        assertTrue(activity.getCurrentFragment() instanceof WmbResultsFragment);
        AdapterView<?> results = list(activity);
        assertEquals(2, results.getAdapter().getCount());
        assertTrue(rowText(results, 0, R.id.wmb_route_name).startsWith("103 to "));
        assertEquals("From Gardens", rowText(results, 0, R.id.wmb_stop_name));
        // Each stop's times string must equal its own pieces sorted, so the times have to arrive
        // in ascending string order.
        for (RouteStop stop : ((WmbResultsFragment) activity.getCurrentFragment()).getSearchResult().stops) {
            List<String> times = new ArrayList<>(Arrays.asList(stop.times.split(",")));
            Collections.sort(times);
            assertEquals(String.join(",", times), stop.times);
        }

        // Going back restores the app title, and the saved searches page now lists the single
        // search just made.
        activity.onBackPressed();
        TestApp.settle();
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        WmbPagerFragment pager = (WmbPagerFragment) activity.getCurrentFragment();
        WmbSearchesFragment searches = (WmbSearchesFragment) pager.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WmbSearchesFragment).findFirst().get();
        AdapterView<?> saved = (AdapterView<?>) searches.getView().findViewById(android.R.id.list);
        assertEquals(1, saved.getAdapter().getCount());
        assertEquals("Gardens", rowText(saved, 0, R.id.search_query));
    }

    @Test
    public void savedSearchesCanBeStarredDeletedAndOpenTheTimetable() throws Exception {
        MainActivity activity = TestApp.start().get();
        // Two searches are made, Gardens and then Kloof Street, going back to the pager after each
        // so that both are saved.
        searchBySuggestion(currentPage(activity), "Gard");
        activity.onBackPressed();
        TestApp.settle();
        searchBySuggestion(currentPage(activity), "Kloof");
        activity.onBackPressed();
        TestApp.settle();
        WmbPagerFragment pager = (WmbPagerFragment) activity.getCurrentFragment();
        // On the stops page the most recent search, Kloof Street, is listed first.
        pager.scrollToStopsPage(false);
        TestApp.settle();
        AdapterView<?> saved = (AdapterView<?>) currentPage(activity).getView().findViewById(android.R.id.list);
        assertEquals("Kloof Street", rowText(saved, 0, R.id.search_query));

        // Starring Gardens in row 1 moves it to the top, ahead of the more recent search.
        row(saved, 1).findViewById(R.id.search_favourite).performClick();
        TestApp.settle();
        assertEquals("Gardens", rowText(saved, 0, R.id.search_query));

        // Deleting row 1, now Kloof Street, leaves one saved search.
        popup(saved, 1, R.id.action_delete);
        TestApp.settle();
        assertEquals(1, saved.getAdapter().getCount());

        // Gardens is served in both directions of its route: the picker lists both.
        popup(saved, 0, R.id.action_show_timetable);
        // Picking the second direction in the picker opens the timetable pager.
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(1);
        TestApp.settle();
        assertTrue(activity.getCurrentFragment() instanceof TimetableStopPagerFragment);
    }

    @Test
    public void nearbyStopsFollowTheLocationFix() throws Exception {
        // Both location permissions are granted before the app starts, so the nearby-stops page
        // can use a location fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = TestApp.start().get();
        WmbGeoFragment geo = (WmbGeoFragment) ((WmbPagerFragment) activity.getCurrentFragment()).getChildFragmentManager()
                .getFragments().stream().filter(f -> f instanceof WmbGeoFragment).findFirst().get();
        Location here = new Location("test");
        here.setLatitude(-33.9052);
        here.setLongitude(18.4188);
        here.setAccuracy(12);
        here.setTime(System.currentTimeMillis());
        // The fix is delivered through WmbGeoLocationCallback directly, and the list then shows
        // ten stops with Waterfront first at 28m.
        new WmbGeoLocationCallback(geo).onLocationResult(LocationResult.create(Collections.singletonList(here)));
        TestApp.settle();

        AdapterView<?> stops = (AdapterView<?>) geo.getView().findViewById(android.R.id.list);
        assertEquals(10, stops.getAdapter().getCount());
        assertEquals("Waterfront", rowText(stops, 0, R.id.stop_name));
        assertEquals("28m", rowText(stops, 0, R.id.stop_distance));

        // Tapping a nearby stop opens results searched by that stop's name.
        stops.performItemClick(row(stops, 0), 0, 0);
        TestApp.settle();
        assertTrue(activity.getCurrentFragment() instanceof WmbResultsFragment);
        assertEquals("Waterfront", ((WmbResultsFragment) activity.getCurrentFragment()).getSearchResult().query);
    }

    @Test
    public void pickingARouteNarrowsTheResultsLocallyOrFromTheRouteServer() throws Exception {
        MainActivity activity = TestApp.start().get();
        searchBySuggestion(currentPage(activity), "Waterf");
        // The Waterfront results first list two routes. Picking one narrows them to two stops, and
        // the route name starts with characters 2 to 4 of the chosen route id, so "R-T01-G-019-1"
        // gives "T01".
        AdapterView<?> routes = list(activity);
        assertEquals(2, routes.getAdapter().getCount());
        routes.performItemClick(row(routes, 0), 0, 0);
        TestApp.settle();
        AdapterView<?> stops = list(activity);
        assertEquals(2, stops.getAdapter().getCount());
        assertEquals(((WmbResultsFragment) activity.getCurrentFragment()).getSearchResult().getRoute().routeId.substring(2, 5),
                rowText(stops, 0, R.id.wmb_route_name).substring(0, 3));

        // Port 0 lets the system pick a free port, and the route base URL preference is pointed at
        // that server.
        HttpServer server = StandInWebServer.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("route_base_url", base).commit();
        // A hand-made result with one route choice whose url is on the local server is shown.
        // Picking that route fetches it over HTTP, so waitUntil holds until two stops and a chosen
        // route appear.
        SearchResult remote = new SearchResult();
        remote.query = "Waterfront";
        RouteChoice choice = new RouteChoice();
        choice.name = "T02 Civic Centre - Sea Point";
        choice.url = base + "route?r=T02";
        remote.routes.add(choice);
        activity.showFragment(WmbResultsFragment.newInstance(remote), true);
        TestApp.settle();
        list(activity).performItemClick(row(list(activity), 0), 0, 0);
        TestApp.waitUntil(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getCount() == 2
                && ((WmbResultsFragment) activity.getCurrentFragment()).getSearchResult().getRoute() != null);
        assertEquals("From Waterfront", rowText(list(activity), 0, R.id.wmb_stop_name));
        assertTrue(rowText(list(activity), 0, R.id.wmb_next_bus).endsWith("min"));

        // Once the server is stopped, going back and picking the route again fails, and the toast
        // text contains "failed".
        server.stop(0);
        activity.onBackPressed();
        TestApp.settle();
        list(activity).performItemClick(row(list(activity), 0), 0, 0);
        TestApp.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("failed"));
    }
}
