/*
 * Forwards each batch of fused location updates to its WmbGeoFragment, passing only the batch's
 * last location so the stop list refreshes for it.
 */
package com.pellelix.myciti.wmb.search;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

class WmbGeoLocationCallback extends LocationCallback {
    final WmbGeoFragment fragment;

    WmbGeoLocationCallback(WmbGeoFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        this.fragment.onLocationReceived(locationResult.getLastLocation());
    }
}
