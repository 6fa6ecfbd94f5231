/*
 * Stand-in for the Maps API's OnMapReadyCallback (the served Maps library does not fit this app).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
