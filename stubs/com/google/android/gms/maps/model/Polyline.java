/*
 * Stand-in for the Maps API's Polyline (the served Maps library does not fit this app).
 */
package com.google.android.gms.maps.model;

import playservices.shared.gms.core.internal.maps.PolylineHandle;

public final class Polyline {

    final PolylineHandle handle;

    public Polyline(PolylineHandle handle) {
        this.handle = handle;
    }
}
