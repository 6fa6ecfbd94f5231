/*
 * Stand-in for the wearable data layer (no watch here): a local version that keeps what the app
 * puts, so a run can read the reply.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.List;

public class MessageClient {

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public final List<OnMessageReceivedListener> listeners = new ArrayList<>();

    public void addListener(OnMessageReceivedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnMessageReceivedListener listener) {
        listeners.remove(listener);
    }
}
