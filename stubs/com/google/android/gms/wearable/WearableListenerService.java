/*
 * Stand-in for the wearable data layer (no watch here): a local version that keeps what the app
 * puts, so a run can read the reply.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * onBind always returns null here, while the library's service returns a binder that delivers
 * data-layer events.
 */
public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
