/*
 * Binder callback that receives the marker delegate whose info window was clicked.
 */
package com.google.android.gms.maps.internal;

import android.os.IInterface;

import com.google.android.gms.maps.model.internal.IMarkerDelegate;

public interface IOnInfoWindowClickListener extends IInterface {
	void onInfoWindowClick(final IMarkerDelegate markerHandle) ;
}
