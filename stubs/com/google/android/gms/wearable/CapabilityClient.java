/*
 * Stand-in for the wearable data layer (no watch here): a local version that keeps what the app
 * puts, so a run can read the reply.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class CapabilityClient {

    public static final int FILTER_PREFIX = 1;

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    public final List<OnCapabilityChangedListener> listeners = new ArrayList<>();

    public void addListener(OnCapabilityChangedListener listener, Uri uri, int filterType) {
        listeners.add(listener);
    }

    public void removeListener(OnCapabilityChangedListener listener) {
        listeners.remove(listener);
    }
}
