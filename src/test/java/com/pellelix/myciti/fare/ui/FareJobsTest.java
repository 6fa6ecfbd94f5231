/*
 * UI tests of the fare calculator screen against a local HTTP server. openCalculator starts the
 * activity, sets fare_base_url, then opens drawer item 2. pick types into a stop field, waits
 * until suggestions fill the adapter and chooses the first. text reads a TextView in the current
 * fragment. The tests pick the from stop and then the to stop. The first test walks a fetch, the
 * history, reopening and deleting a fare, and a failed fetch. The second holds a connection open
 * to test cancelling.
 */
package com.pellelix.myciti.fare.ui;

import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.MainActivity;
import com.pellelix.myciti.R;
import com.pellelix.myciti.TestApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import standin.server.StandInWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class FareJobsTest {

    static void pick(MainActivity activity, int inputId, String typed) throws Exception {
        AutoCompleteTextView input = (AutoCompleteTextView) activity.getCurrentFragment().getView().findViewById(inputId);
        input.setText(typed);
        // The suggestions fill in later, so clicking before the adapter has items would find
        // nothing to choose.
        TestApp.waitUntil(() -> input.getAdapter().getCount() > 0);
        // The listener is called directly with null views and position 0, choosing the first
        // suggestion.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.getCurrentFragment().getView().findViewById(id)).getText().toString();
    }

    static MainActivity openCalculator(String baseUrl) throws Exception {
        MainActivity activity = TestApp.start().get();
        // Set before the drawer opens the calculator, so the screen fetches from the given server.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("fare_base_url", baseUrl).commit();
        TestApp.drawer(activity).selectItem(2);
        TestApp.settle();
        return activity;
    }

    @Test
    public void twoStopsGiveTheFareWhichStaysInTheHistory() throws Exception {
        HttpServer server = StandInWebServer.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/fare-calculator/";
        MainActivity activity = openCalculator(base);
        pick(activity, R.id.from_stop_input, "Civic");
        pick(activity, R.id.to_stop_input, "Airp");
        TestApp.waitUntil(() -> activity.getCurrentFragment() instanceof FareDisplayFragment);
        TestApp.settle();
        assertTrue(text(activity, R.id.fare_title).contains("Civic Centre"));
        assertTrue(text(activity, R.id.fare_title).contains("Airport"));
        // Everything but digits and dots is stripped, so currency signs and spacing don't matter;
        // "R 21.00" becomes "21.00".
        assertEquals("21.00", text(activity, R.id.fare_standard_peak).replaceAll("[^\\d.]", ""));
        assertEquals("13.50", text(activity, R.id.fare_mover_off_peak).replaceAll("[^\\d.]", ""));
        // The to stop is Airport, so the airport warning is visible.
        assertEquals(View.VISIBLE, activity.getCurrentFragment().getView().findViewById(R.id.fare_warning_airport).getVisibility());

        activity.onBackPressed();
        TestApp.settle();
        GridView history = (GridView) activity.getCurrentFragment().getView().findViewById(android.R.id.list);
        // After going back, the fetched fare is the single entry in the history grid.
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        // Clicking the history row opens the fare display again.
        history.performItemClick(row, 0, 0);
        TestApp.settle();
        assertTrue(activity.getCurrentFragment() instanceof FareDisplayFragment);
        activity.onBackPressed();
        TestApp.settle();

        history = (GridView) activity.getCurrentFragment().getView().findViewById(android.R.id.list);
        // The row's popup button is clicked, and delete is chosen through the popup shadow's
        // listener, since no menu is drawn.
        history.getAdapter().getView(0, null, history).findViewById(R.id.list_item_popup).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem delete = popup.getMenu().findItem(R.id.action_delete);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(delete);
        TestApp.settle();
        assertEquals(0, history.getAdapter().getCount());

        // With the server stopped, the next fetch fails. The calculator stays current and a toast
        // reports the failure.
        server.stop(0);
        pick(activity, R.id.from_stop_input, "Civic");
        pick(activity, R.id.to_stop_input, "Sea");
        TestApp.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Search failed, try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getCurrentFragment() instanceof FareCalculatorFragment);
    }

    @Test
    public void backWhileFetchingCancelsTheFetch() throws Exception {
        // This socket never accepts or replies, so the fetch stays in progress until it is
        // cancelled. try-with-resources closes the socket at the end.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MainActivity activity = openCalculator("http://127.0.0.1:" + silent.getLocalPort() + "/fare-calculator/");
            pick(activity, R.id.from_stop_input, "Civic");
            pick(activity, R.id.to_stop_input, "Airp");
            TestApp.idle();
            FareCalculatorFragment calculator = (FareCalculatorFragment) activity.getCurrentFragment();
            // While the fetch waits, the loading overlay is visible.
            assertEquals(View.VISIBLE, calculator.loadingOverlay.getVisibility());

            activity.onBackPressed();
            TestApp.settle();
            assertTrue(activity.getCurrentFragment() instanceof FareCalculatorFragment);
            // Back cancels the fetch: the overlay is hidden, the calculator stays current and no
            // toast is shown.
            assertEquals(View.GONE, calculator.loadingOverlay.getVisibility());
            assertEquals(null, ShadowToast.getTextOfLatestToast());
        }
    }
}
