/*
 * Stand-in for the wearable data layer (no watch here): a local version that keeps what the app
 * puts, so a run can read the reply.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Both listener methods return void here, while the library's versions return a Task.
 */
public class CapabilityClient {

    public static final int FILTER_PREFIX = 1;

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    /**
     * No watch comes or goes here, so listeners are not kept.
     */
    public void addListener(OnCapabilityChangedListener listener, Uri uri, int filterType) {
    }

    public void removeListener(OnCapabilityChangedListener listener) {
    }
}
