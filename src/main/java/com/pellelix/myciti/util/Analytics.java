package com.pellelix.myciti.util;

import android.app.Activity;

import com.google.firebase.perf.metrics.Trace;

/**
 * Screen views, events and timings. No analytics service is available, so each one is logged
 * through Logger. The current screen name is kept for the wear service.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private static String currentScreen;

    private Analytics() {
    }

    public static void sendScreenView(Activity activity, String screenName) {
        currentScreen = screenName;
        Logger.debug(TAG, "Screen view: " + screenName);
    }

    public static void sendEvent(String category, String action) {
        Logger.debug(TAG, "Event: " + category + " / " + action);
    }

    public static void sendEventWithLabel(String category, String action, String label) {
        Logger.debug(TAG, "Event: " + category + " / " + action + " / " + label);
    }

    public static void sendEventFull(String category, String action, String label, long value) {
        Logger.debug(TAG, "Event: " + category + " / " + action + " / " + label + " = " + value);
    }

    public static void sendTiming(String category, String name, long millis) {
        Logger.debug(TAG, "Timing: " + category + " / " + name + " " + millis + " ms");
    }

    public static void sendTimingWithLabel(String category, String name, long millis, String label) {
        Logger.debug(TAG, "Timing: " + category + " / " + name + " / " + label + " " + millis + " ms");
    }

    /**
     * The trace is not started yet: callers call start() and stop().
     */
    public static Trace startTrace(String name) {
        return new Trace(name);
    }

    public static String getCurrentScreen() {
        return currentScreen;
    }

    public static void setScreenName(String screenName) {
        currentScreen = screenName;
    }
}
