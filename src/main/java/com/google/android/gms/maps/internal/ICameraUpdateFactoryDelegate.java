/*
 * Binder interface whose one call turns a CameraPosition into an opaque IObjectWrapper, the type
 * that moveCamera and animateCamera take.
 */
package com.google.android.gms.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.maps.model.CameraPosition;

public interface ICameraUpdateFactoryDelegate extends IInterface {
	IObjectWrapper wrapCameraPosition(final CameraPosition cameraPosition)
			throws RemoteException;
}
