/*
 * Stand-in for Firebase Performance's Trace (the Firebase SDK is not available here): it only
 * measures the elapsed time between start() and stop() and logs it.
 */
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {

    private final String name;
    private long startedAt;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = System.currentTimeMillis();
    }

    public void stop() {
        Log.d("Trace", name + ": " + (System.currentTimeMillis() - startedAt) + " ms");
    }
}
