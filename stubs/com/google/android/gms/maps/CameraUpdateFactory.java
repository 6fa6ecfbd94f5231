/*
 * Stand-in for the Maps API's CameraUpdateFactory (the served Maps library does not fit this app).
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        try {
            // This needs no prior map or MapsInitializer call, unlike the library.
            return new CameraUpdate(LocalMapRenderer.getCreator().getCameraUpdateFactory().wrapCameraPosition(position));
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
