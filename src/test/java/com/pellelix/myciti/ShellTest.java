/*
 * Robolectric tests of the main activity's shell, each starting the app through TestApp.start,
 * which returns only after the data loader has ended and the main looper has settled. They drive
 * the navigation drawer and the back stack, then check the current fragment, the title and whether
 * the layout is multi-pane. Every selection or navigation step is followed by TestApp.settle so
 * that fragment transactions and loaders finish before anything is asserted. The wide-layout cases
 * use the w900dp qualifier, either through Config or by recreating the activity with new
 * qualifiers in the turn helper.
 */
package com.pellelix.myciti;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pellelix.myciti.about.AboutFragment;
import com.pellelix.myciti.builder.fragment.BuilderPagerFragment;
import com.pellelix.myciti.card.ui.CardFragment;
import com.pellelix.myciti.card.ui.CardJobsTest;
import com.pellelix.myciti.card.ui.CardRepository;
import com.pellelix.myciti.fare.ui.FareCalculatorFragment;
import com.pellelix.myciti.hce.HceFragment;
import com.pellelix.myciti.map.RouteMapFragment;
import com.pellelix.myciti.settings.SettingsFragment;
import com.pellelix.myciti.timetable2.TimetableRouteListFragment;
import com.pellelix.myciti.timetable2.TimetableStopPagerFragment;
import com.pellelix.myciti.wmb.search.WmbJobsTest;
import com.pellelix.myciti.wmb.search.WmbPagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ShellTest {

    @Test
    public void startShowsWheresMyBusOnceLoadingEnds() throws Exception {
        MainActivity activity = TestApp.start().get();

        // start has already waited for the loader, so the loading overlay must be gone and the
        // default screen shown in the single-pane layout.
        assertEquals(View.GONE, activity.findViewById(R.id.overlay_loading_data).getVisibility());
        assertTrue(activity.getCurrentFragment() instanceof WmbPagerFragment);
        assertFalse(activity.isMultiPane());
    }

    @Test
    public void eachDrawerItemShowsItsScreen() throws Exception {
        // Both NFC features are reported present before start, because the activity is built
        // inside TestApp.start and the loop below expects HceFragment at drawer index 6.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        MainActivity activity = TestApp.start().get();
        // Entry i is the fragment class expected after drawer item i, so the order must follow the
        // drawer's major items.
        Class<?>[] major = {WmbPagerFragment.class, TimetableRouteListFragment.class, FareCalculatorFragment.class,
                RouteMapFragment.class, CardFragment.class, BuilderPagerFragment.class, HceFragment.class};
        // The app starts on item 0, so walking from the last item down changes the screen on every
        // step and ends on the first item.
        for (int i = major.length - 1; i >= 0; i--) {
            TestApp.drawer(activity).selectItem(i);
            TestApp.settle();
            assertEquals(major[i], activity.getCurrentFragment().getClass());
        }
        // Minor items form a separate list: 0 opens settings and 1 opens the about screen, which
        // sets its own title.
        TestApp.drawer(activity).selectMinorItem(0);
        TestApp.settle();
        assertTrue(activity.getCurrentFragment() instanceof SettingsFragment);
        TestApp.drawer(activity).selectMinorItem(1);
        TestApp.settle();
        assertTrue(activity.getCurrentFragment() instanceof AboutFragment);
        assertEquals(activity.getString(R.string.title_screen_about), activity.getTitle().toString());

        // Where's my bus has no title of its own: it shows the app's name, as at the start.
        TestApp.drawer(activity).selectItem(0);
        TestApp.settle();
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
    }

    @Test
    public void backLeavesAnInScreenNavigation() throws Exception {
        MainActivity activity = TestApp.start().get();
        TestApp.drawer(activity).selectItem(1);
        TestApp.settle();
        // Showing a stop from the route list with true leaves exactly one back-stack entry, as the
        // next asserts check. Back must pop it and return to the route list with an empty stack.
        activity.showFragment(TimetableStopPagerFragment.newInstance("R-T01-G-019-1", 105, 0, 0), true);
        TestApp.settle();
        assertTrue(activity.getCurrentFragment() instanceof TimetableStopPagerFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        TestApp.settle();
        assertTrue(activity.getCurrentFragment() instanceof TimetableRouteListFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    @Config(qualifiers = "w900dp")
    public void wideScreenShowsMasterAndDetailSideBySide() throws Exception {
        MainActivity activity = TestApp.start().get();
        assertTrue(activity.isMultiPane());
        TestApp.drawer(activity).selectItem(1);
        TestApp.settle();
        activity.showFragment(TimetableStopPagerFragment.newInstance("R-T01-G-019-1", 105, 0, 0), true);
        TestApp.settle();

        // In the wide layout the list stays in pane two and the stop detail goes into pane three.
        // Both fragments are found by container id and must be visible at the same time.
        Fragment master = activity.getSupportFragmentManager().findFragmentById(R.id.container_pane_two);
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.container_pane_three);
        assertTrue(master instanceof TimetableRouteListFragment);
        assertTrue(detail instanceof TimetableStopPagerFragment);
        assertTrue(master.isVisible() && detail.isVisible());
    }

    /**
     * Simulates a resize. New resource qualifiers take effect only when the activity is recreated,
     * and settle lets the restored fragments load again. controller.get() then returns the new
     * activity, so callers must not keep the old instance.
     */
    private static void turn(ActivityController<MainActivity> controller, String qualifiers) throws Exception {
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.recreate();
        TestApp.settle();
    }

    @Test
    public void turningToTheWideLayoutKeepsTheScreen() throws Exception {
        // The controller is kept rather than the activity, because each turn replaces the
        // activity.
        ActivityController<MainActivity> controller = TestApp.start();
        TestApp.drawer(controller.get()).selectItem(2);
        TestApp.settle();
        // Item 2 is the fare calculator, and after recreation in the wide layout that same screen
        // must still be current.
        turn(controller, "w900dp");
        assertTrue(controller.get().isMultiPane());
        assertTrue(controller.get().getCurrentFragment() instanceof FareCalculatorFragment);

        // A second turn, after a search and a card in the narrow layout.
        turn(controller, "w320dp");
        TestApp.drawer(controller.get()).selectItem(0);
        TestApp.settle();
        // A search, two layout switches and then a card opened in the narrow layout. The final
        // turn to wide must keep the card's detail screen (CardRepository) current and show it in
        // multi-pane.
        WmbJobsTest.searchBySuggestion(WmbJobsTest.currentPage(controller.get()), "Grang");
        turn(controller, "w900dp");
        turn(controller, "w320dp");
        TestApp.drawer(controller.get()).selectItem(4);
        TestApp.settle();
        CardJobsTest.openCard(controller.get(), "Demo card");
        turn(controller, "w900dp");
        assertTrue(controller.get().isMultiPane());
        assertTrue(controller.get().getCurrentFragment() instanceof CardRepository);
    }
}
