/*
 * UI tests of the map screen, with LocalMapRenderer recording what the app draws. openMap opens
 * drawer item 3 and waits until the latest recorded map has the expected numbers of polylines and
 * markers. ShadowPausedAsyncTask.overrideExecutor captures the map's drawing tasks so a test can
 * run them in a chosen order or after a chosen event. It is reset to null once the tasks are
 * captured, so later tasks run as usual. The tests cover drawing all routes and stops, narrowing
 * to one route, the stop actions, following the first location fix and stops shown on the map.
 */
package com.pellelix.myciti.map;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.LocalMapRenderer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.MainActivity;
import com.pellelix.myciti.R;
import com.pellelix.myciti.TestApp;
import com.pellelix.myciti.adapter.RouteSelectAdapter;
import com.pellelix.myciti.timetable2.TimetableStopPagerFragment;
import com.pellelix.myciti.wmb.search.WmbJobsTest;
import com.pellelix.myciti.wmb.search.WmbPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MapJobsTest {

    static LocalMapRenderer.MapDelegate openMap(MainActivity activity, int lines, int markers) throws Exception {
        TestApp.drawer(activity).selectItem(3);
        // Both counts are checked at once because lines and markers may arrive at different times;
        // callers expect 4 lines and 10 markers for the bundled data.
        TestApp.waitUntil(() -> LocalMapRenderer.latestMap() != null
                && LocalMapRenderer.latestMap().polylines.size() == lines
                && LocalMapRenderer.latestMap().markers.size() == markers);
        return LocalMapRenderer.latestMap();
    }

    @Test
    public void mapDrawsEveryRouteAndStopAndRedrawsTheSelection() throws Exception {
        MainActivity activity = TestApp.start().get();
        LocalMapRenderer.MapDelegate map = openMap(activity, 4, 10);
        // Colours are collected into a set, so the order of the lines doesn't matter.
        Set<Integer> colours = new HashSet<>();
        for (PolylineOptions line : map.polylines) {
            colours.add(line.getColor());
        }
        assertTrue(colours.contains(Color.parseColor("#E6222A")));
        assertTrue(colours.contains(Color.parseColor("#2E9E44")));
        assertEquals(-33.922423, map.cameraPosition.target.latitude, 0.0001);

        // button1 opens the route selection dialog.
        activity.getCurrentFragment().getView().findViewById(android.R.id.button1).performClick();
        TestApp.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView routes = dialog.getListView();
        RouteSelectAdapter adapter = (RouteSelectAdapter) routes.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only this route's row is clicked; the other rows are left unchanged.
            if ("R-103-G-019-1".equals(adapter.getItem(i).routeId)) {
                routes.performItemClick(routes.getAdapter().getView(i, null, routes), i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the map keeps only the chosen route: 1 line and its 4 stops.
        TestApp.waitUntil(() -> map.polylines.size() == 1 && map.markers.size() == 4);
        assertEquals(Color.parseColor("#2E9E44"), map.polylines.get(0).getColor());

        // Gardens' info window gives 3 actions; item 1, then item 0 of the dialog that follows,
        // leads to the stop's timetable pager.
        assertTrue(map.clickInfoWindow("Gardens"));
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, actions.getListView().getAdapter().getCount());
        shadowOf(actions).clickOnItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestApp.settle();
        assertTrue(activity.getCurrentFragment() instanceof TimetableStopPagerFragment);
    }

    @Test
    public void aShownStopMovesTheCameraAndTheFirstFixFollows() throws Exception {
        // With location permissions granted, the map enables my-location, and the first fix moves
        // the camera there at zoom 15.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = TestApp.start().get();
        LocalMapRenderer.MapDelegate map = openMap(activity, 4, 10);
        assertTrue(map.myLocationEnabled);
        Location fix = new Location("test");
        fix.setLatitude(-33.93);
        fix.setLongitude(18.46);
        map.deliverLocation(fix);
        TestApp.settle();
        assertEquals(-33.93, map.cameraPosition.target.latitude, 0.0001);
        assertEquals(15f, map.cameraPosition.zoom, 0.01);

        // The saved search's popup shows its stop on the map, with a saved selection that holds
        // the stop's route: one line per selected route and one marker per stop of them, whichever
        // of the map's two drawing tasks finishes last.
        RouteSelectionDialog.setRouteSelection(activity, new HashSet<>(Arrays.asList("R-T02-G-019-1", "R-A04-G-019-1")));
        // The saved search is made for Airport; going back and scrolling to the stops page puts it
        // at row 0.
        TestApp.drawer(activity).selectItem(0);
        TestApp.settle();
        WmbJobsTest.searchBySuggestion(WmbJobsTest.currentPage(activity), "Airp");
        activity.onBackPressed();
        TestApp.settle();
        ((WmbPagerFragment) activity.getCurrentFragment()).scrollToStopsPage(false);
        TestApp.settle();
        // The same flow runs twice, first with the two drawing tasks in capture order and then
        // reversed, and both runs must give the same map.
        for (boolean reversed : new boolean[]{false, true}) {
            List<Runnable> tasks = new ArrayList<>();
            ShadowPausedAsyncTask.overrideExecutor(tasks::add);
            AdapterView<?> saved = (AdapterView<?>) WmbJobsTest.currentPage(activity).getView().findViewById(android.R.id.list);
            WmbJobsTest.popup(saved, 0, R.id.action_show_on_map);
            // Both tasks must be queued before the executor is reset, or one would run on its own
            // at an uncontrolled time.
            TestApp.waitUntil(() -> tasks.size() == 2);
            ShadowPausedAsyncTask.overrideExecutor(null);
            if (reversed) {
                Collections.reverse(tasks);
            }
            for (Runnable task : tasks) {
                task.run();
                TestApp.settle();
            }
            LocalMapRenderer.MapDelegate shown = LocalMapRenderer.latestMap();
            // A new map instance inside RouteMapFragment, not the map opened earlier.
            assertTrue(shown != map && activity.getCurrentFragment() instanceof RouteMapFragment);
            assertEquals(-33.9690, shown.cameraPosition.target.latitude, 0.0001);
            assertEquals("Airport", shown.markers.stream().filter(m -> m.infoWindowShown).findFirst().get().getTitle());
            assertEquals(2, shown.polylines.size());
            assertEquals(6, shown.markers.size());
            // Six markers with six distinct titles means no stop was drawn twice, whichever task
            // ran last.
            assertEquals(6, shown.markers.stream().map(LocalMapRenderer.MarkerDelegate::getTitle).distinct().count());
            // Back returns to the saved page, so the second pass starts from the same screen.
            activity.onBackPressed();
            TestApp.settle();
        }
    }

    @Test
    @Config(qualifiers = "w900dp")
    public void aStopShownBeforeTheMapHasLoadedIsSelectedOnceItHas() throws Exception {
        // The map's drawing tasks are held, so the stop is shown on the wide layout's map before
        // its markers have loaded.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // At least two drawing tasks are held, so the map has not loaded when the stop is shown on
        // the next line.
        TestApp.waitUntil(() -> tasks.size() >= 2);
        // Stop 109 at the coordinates the previous test expects for Airport.
        activity.showFragment(RouteMapFragment.newInstanceForStop(109, new LatLng(-33.9690, 18.5970)), true);
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Running the held tasks only after the fragment is shown makes the map load after the
        // stop request.
        for (Runnable task : tasks) {
            task.run();
        }

        TestApp.waitForDataLoader();
        // Once the markers exist, the stop is selected: Airport's info window is shown and one
        // route line is drawn.
        TestApp.waitUntil(() -> LocalMapRenderer.latestMap().markers.stream().anyMatch(m -> m.infoWindowShown));
        LocalMapRenderer.MapDelegate map = LocalMapRenderer.latestMap();
        assertEquals("Airport", map.markers.stream().filter(m -> m.infoWindowShown).findFirst().get().getTitle());
        assertEquals(1, map.polylines.size());
    }
}
