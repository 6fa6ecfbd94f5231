/*
 * Stand-in for the Maps API's Marker (the served Maps library does not fit this app): a marker
 * on the map, reached through its handle.
 */
package com.google.android.gms.maps.model;

import android.os.RemoteException;

import com.google.android.gms.maps.model.internal.IMarkerDelegate;

/**
 * A remote failure comes out as a plain RuntimeException here, not as the library's
 * RuntimeRemoteException.
 */
public final class Marker {

    private final IMarkerDelegate handle;

    public Marker(IMarkerDelegate handle) {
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
