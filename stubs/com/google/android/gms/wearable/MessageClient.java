/*
 * Stand-in for the wearable data layer (no watch here): a local version that keeps what the app
 * puts, so a run can read the reply.
 */
package com.google.android.gms.wearable;

public class MessageClient {

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    /**
     * No watch sends messages here, so listeners are not kept.
     */
    public void addListener(OnMessageReceivedListener listener) {
    }

    public void removeListener(OnMessageReceivedListener listener) {
    }
}
