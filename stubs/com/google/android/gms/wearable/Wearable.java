/*
 * Stand-in for the wearable data layer (no watch here): a local version that keeps what the app
 * puts, so a run can read the reply.
 */
package com.google.android.gms.wearable;

import android.content.Context;

/**
 * The context is ignored and every caller shares one client, so all puts collect in one requests
 * list.
 */
public final class Wearable {

    private static final DataClient dataClient = new DataClient();
    private static final MessageClient messageClient = new MessageClient();
    private static final CapabilityClient capabilityClient = new CapabilityClient();

    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        return dataClient;
    }

    public static MessageClient getMessageClient(Context context) {
        return messageClient;
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return capabilityClient;
    }
}
