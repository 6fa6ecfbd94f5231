/*
 * Stand-in for the Maps API's BitmapDescriptorFactory (the served Maps library does not fit this
 * app): asks the renderer for an icon.
 */
package com.google.android.gms.maps.model;

import android.os.RemoteException;

import com.google.android.gms.maps.LocalMapRenderer;

/**
 * A RemoteException comes out as a plain RuntimeException here, not as the RuntimeRemoteException
 * the Maps library throws.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        try {
            return new BitmapDescriptor(LocalMapRenderer.getCreator().getBitmapDescriptorFactory().fromResource(resourceId));
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
