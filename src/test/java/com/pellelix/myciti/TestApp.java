/*
 * Test helpers that synchronise with the app's asynchronous start. start launches the main
 * activity, waitForDataLoader polls until the loading thread has both begun and ended, and settle
 * runs the main looper until it stays idle. waitUntil and settle interleave looper runs with real
 * sleeps, because background threads post their results to the main looper and Robolectric runs
 * those only when it is idled. drawer and texts read the running UI for the other test classes.
 */
package com.pellelix.myciti;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellelix.myciti.navdrawer.NavigationDrawerFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app in tests: starts it as a launcher does and lets the main looper and the
 * background threads (loaders, tasks, the data loader) run.
 */
public final class TestApp {

    private TestApp() {
    }

    public static void idle() {
        // Runs the tasks queued on the main looper now. Tasks that background threads post after
        // it returns wait for the next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper while background work goes on, until the condition holds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 25 ms, about five seconds of sleeping. After that the condition is
        // checked once more, and the test fails with the message if it still does not hold.
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        assertTrue("condition not met in time", condition.call());
    }

    /**
     * Lets loaders and tasks finish: the main looper runs until it stays quiet for a while.
     */
    public static void settle() throws Exception {
        // quiet counts consecutive rounds in which the looper was idle both before and after
        // running, and any busy round resets it to 0. The loop returns after 8 quiet rounds (at
        // least 8 × 15 = 120 ms) or after 400 rounds and never fails, so callers must check their
        // own results.
        for (int quiet = 0, i = 0; quiet < 8 && i < 400; i++) {
            boolean idleBefore = shadowOf(Looper.getMainLooper()).isIdle();
            idle();
            Thread.sleep(15);
            quiet = idleBefore && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /**
     * Waits until the start's data loading thread has ended. Its first step sets the card flag on
     * that thread, so once the flag is set the thread holds a loader frame until it ends.
     */
    public static void waitForDataLoader() throws Exception {
        // Both parts are needed: before the flag is set, the thread may not have begun yet, so the
        // missing loader frame alone would look like a finished loader.
        waitUntil(() -> dataLoaderStarted() && !dataLoaderRunning());
    }

    static boolean dataLoaderStarted() {
        // A missing key counts as false, which means the loader has not started.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("my_citi_card_data_has_been_loaded", false);
    }

    static boolean dataLoaderRunning() {
        // Matches the loader class and any nested class whose name shares the prefix, in the stack
        // of every live thread. The result is true while any thread is inside that code.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.pellelix.myciti.data.loader.MyCitiDataLoader")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Launches MainActivity as a launcher does and waits until loading has finished.
     */
    public static ActivityController<MainActivity> start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes the activity through create, start, post-create, resume and visible, so the
        // drawer and the first fragment exist before the loader is awaited.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        waitForDataLoader();
        settle();
        return controller;
    }

    public static NavigationDrawerFragment drawer(MainActivity activity) {
        // The cast throws if the drawer container holds another fragment type, and the method
        // returns null if the layout has no such fragment.
        return (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not visible skips its whole subtree, and empty texts are left out. Texts
        // come out depth first, in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
