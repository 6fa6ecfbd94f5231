/*
 * Interface for creating marker icons on the remote side from a resource id.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Makes marker icons on the remote map. Code: fromResource 1.
 */
public interface IBitmapDescriptorFactoryDelegate extends IInterface {

    /**
     * Used both as the request token and as the key for finding a local object.
     */
    String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate";

    IObjectWrapper fromResource(int resId) throws RemoteException;
}
