/*
 * Drives the app from the route list into the stop timetable pager and checks what the user sees
 * there. Both tests start the main activity, pick the second drawer entry, and then use openChild
 * to expand a route group and tap one of its stops. currentStop finds the pager page the user is
 * looking at, and firstRow renders that page's first timetable row. Each UI action is followed by
 * TestApp.settle, so loaders and fragment transactions finish before the next assertion reads the
 * views.
 */
package com.pellelix.myciti.timetable2;

import android.content.ContentValues;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.MainActivity;
import com.pellelix.myciti.R;
import com.pellelix.myciti.TestApp;
import com.pellelix.myciti.database.provider.route.RouteColumns;
import com.pellelix.myciti.database.provider.timetable.DayOfWeek;
import com.pellelix.myciti.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class TimetableJobsTest {

    /**
     * Returns the child fragment whose user-visible hint is set, which tells the shown page apart
     * from the off-screen pages the pager keeps alive, or null when none is visible.
     */
    static StopTimetableFragment currentStop(MainActivity activity) {
        for (Fragment page : activity.getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (page instanceof StopTimetableFragment && page.getUserVisibleHint()) {
                return (StopTimetableFragment) page;
            }
        }
        return null;
    }

    /**
     * Builds the first row straight from the adapter rather than reading a laid-out child, and
     * joins its two text fields with a space, giving for example "05 40" for hour 05 with a
     * departure at minute 40.
     */
    static String firstRow(StopTimetableFragment page) {
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + " "
                + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    static void openChild(MainActivity activity, int group, int child) throws Exception {
        ExpandableListView routes = (ExpandableListView) activity.getCurrentFragment().getView().findViewById(android.R.id.list);
        // Waits until the adapter has loaded all four route groups, because expanding a group or
        // mapping a position before then would point at a group that does not exist yet.
        TestApp.waitUntil(() -> routes.getExpandableListAdapter() != null && routes.getExpandableListAdapter().getGroupCount() == 4);
        routes.expandGroup(group);
        // performItemClick takes a flat position, which counts group headers and expanded
        // children, so the group and child pair is packed and converted first.
        int flat = routes.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        routes.performItemClick(null, flat, 0);
        TestApp.settle();
    }

    @Test
    public void routeListLeadsToTheStopTimetable() throws Exception {
        MainActivity activity = TestApp.start().get();
        TestApp.drawer(activity).selectItem(1);
        TestApp.settle();

        // Route 103 comes first; its third stop one way is Gardens.
        openChild(activity, 0, 2);
        // The pager opens on the index of the tapped stop, so child 2 of the group becomes pager
        // item 2.
        assertTrue(activity.getCurrentFragment() instanceof TimetableStopPagerFragment);
        ViewPager pager = (ViewPager) activity.getCurrentFragment().getView().findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        StopTimetableFragment page = currentStop(activity);
        assertEquals(103, page.stopId);
        // The expected first departure follows today's day type as DateUtils reports it, so the
        // test passes on any day of the week.
        String expected = DateUtils.getDayType() == DayOfWeek.Weekday ? "05 40"
                : DateUtils.getDayType() == DayOfWeek.Saturday ? "07 10" : "07 25";
        assertEquals(expected, firstRow(page));

        ((Spinner) page.getView().findViewById(R.id.day_of_week)).setSelection(2);
        TestApp.settle();
        // Spinner position 2 gives the same first row as the Sunday expectation above, whatever
        // today is.
        assertEquals("07 25", firstRow(page));

        page.getView().findViewById(R.id.direction_swap).performClick();
        TestApp.settle();
        // Swapping direction moves the pager away from item 2 to item 5.
        assertEquals(5, pager.getCurrentItem());
    }

    @Test
    public void routeSpinnerSwitchesRouteAndBackReturnsSafely() throws Exception {
        MainActivity activity = TestApp.start().get();
        // Clears the route's timetable_doc column in the content provider before any UI loads, so
        // the route has no document behind its download action.
        ContentValues noDocument = new ContentValues();
        noDocument.putNull("timetable_doc");
        activity.getContentResolver().update(RouteColumns.contentUri, noDocument, "route_id=?", new String[]{"R-103-G-019-1"});
        TestApp.drawer(activity).selectItem(1);
        TestApp.settle();
        openChild(activity, 0, 0);
        // Route 103 has no timetable document to download.
        shadowOf(activity).clickMenuItem(R.id.action_download_timetable);
        // With the column null, the download menu item shows the "none" toast.
        assertEquals(activity.getString(R.string.timetable_download_none), ShadowToast.getTextOfLatestToast());

        StopTimetableFragment page = currentStop(activity);
        Spinner routes = (Spinner) page.getView().findViewById(R.id.route);
        // The route spinner is shown on the stop page and offers four routes.
        assertEquals(View.VISIBLE, routes.getVisibility());
        assertEquals(4, routes.getAdapter().getCount());

        // Labels are the route names, in route id order.
        assertEquals("T01", routes.getAdapter().getItem(2));
        // Choosing T01 reloads the stop timetable for that route, and currentStop is called again
        // to read whatever page is visible now.
        routes.setSelection(2);
        TestApp.settle();
        assertEquals("R-T01-G-019-1", currentStop(activity).routeId);

        // Back must restore route 103 with a loaded timetable and a visible route spinner, and a
        // first row longer than three characters means it holds a two-digit hour, a space and at
        // least one minute.
        activity.onBackPressed();
        TestApp.settle();
        StopTimetableFragment back = currentStop(activity);
        assertEquals("R-103-G-019-1", back.routeId);
        assertTrue(firstRow(back).length() > 3);
        assertEquals(View.VISIBLE, back.getView().findViewById(R.id.route).getVisibility());
    }
}
