/*
 * Stand-in for the Maps API's BitmapDescriptor (the served Maps library does not fit this app): a
 * marker icon held by the renderer.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * A RemoteException comes out as a plain RuntimeException here, not as the RuntimeRemoteException
 * the Maps library throws.
 */
public final class BitmapDescriptor {

    final IObjectWrapper wrapper;

    public BitmapDescriptor(IObjectWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
