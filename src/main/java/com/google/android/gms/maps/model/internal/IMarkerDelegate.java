/*
 * Interface to one marker on the remote map: read its title or show its info window.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A marker on the remote map. Codes: getTitle 6, showInfoWindow 11.
 */
public interface IMarkerDelegate extends IInterface {

    String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";

    String getTitle() throws RemoteException;

    void showInfoWindow() throws RemoteException;
}
