/*
 * Receives each batch of location fixes from the fused location provider and passes only the
 * newest fix to the service that owns this callback, which uses it to rebuild and resend the
 * watch's stop list.
 */
package com.pellelix.myciti.wear;

import com.pellelix.myciti.util.Logger;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

class LocationResultListener extends LocationCallback {

    /**
     * Set once at construction; handleLocation is package-private, so this callback must stay in
     * the service's package.
     */
    final WearDataListenerService service;
    LocationResultListener(WearDataListenerService service) {
        this.service = service;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        Logger.debug("WearDataListener", "onLocationResult: last: %s, locs: %s [%s]", locationResult.getLastLocation(), locationResult.getLocations().size(), locationResult);
        // Earlier fixes in the batch appear only in the log line above.
        service.handleLocation(locationResult.getLastLocation());
    }
}
