package com.google.android.gms.maps.internal;

import android.os.IInterface;

import playservices.shared.gms.core.internal.maps.MarkerHandle;

/**
 * Receives a handle for the marker whose info window was clicked. No RemoteException is declared.
 */
public interface IOnInfoWindowClickListener extends IInterface {
	void onInfoWindowClick(final MarkerHandle markerHandle) ;
}
