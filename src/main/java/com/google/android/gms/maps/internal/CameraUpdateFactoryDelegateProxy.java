/*
 * Client-side binder proxy for ICameraUpdateFactoryDelegate. wrapCameraPosition writes the
 * CameraPosition into a parcel from the base class, sends it as transaction code 7, and turns the
 * binder in the reply into an IObjectWrapper.
 */
package com.google.android.gms.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.ParcelUtils;
import com.google.android.gms.internal.maps.RemoteProxyBase;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactoryDelegateProxy extends RemoteProxyBase
		implements ICameraUpdateFactoryDelegate {
	CameraUpdateFactoryDelegateProxy(final IBinder binder) {
		super(binder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
	}

	@Override
	public final IObjectWrapper wrapCameraPosition(final CameraPosition cameraPosition)
			throws RemoteException {
		Parcel data = createParcel();
		ParcelUtils.write(data, cameraPosition);
		Parcel reply = transactForResult(7, data);
		IObjectWrapper wrapper = IObjectWrapper.Stub
				.asInterface(reply.readStrongBinder());
		// Recycling hands the reply parcel back to the pool, so the binder has to be read before
		// this call.
		reply.recycle();
		return wrapper;
	}
}
