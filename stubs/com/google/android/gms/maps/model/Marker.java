/*
 * Stand-in for the Maps API's Marker (the served Maps library does not fit this app): a marker
 * on the map, reached through its handle.
 */
package com.google.android.gms.maps.model;

import android.os.RemoteException;

import playservices.shared.gms.core.internal.maps.MarkerHandle;

public final class Marker {

    private final MarkerHandle handle;

    public Marker(MarkerHandle handle) {
        this.handle = handle;
    }

    public String getTitle() {
        try {
            return handle.getTitle();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void showInfoWindow() {
        try {
            handle.showInfoWindow();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
