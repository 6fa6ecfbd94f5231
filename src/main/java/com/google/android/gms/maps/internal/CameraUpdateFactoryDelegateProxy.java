package com.google.android.gms.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import playservices.shared.gms.core.dynamic.IObjectWrapper;
import playservices.shared.gms.core.internal.maps.ParcelUtils;
import playservices.shared.gms.core.internal.maps.RemoteProxyBase;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Client side of ICameraUpdateFactoryDelegate. The descriptor and code 7 must match the remote
 * stub.
 */
public final class CameraUpdateFactoryDelegateProxy extends RemoteProxyBase
		implements ICameraUpdateFactoryDelegate {
	CameraUpdateFactoryDelegateProxy(final IBinder binder) {
		super(binder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
	}

	@Override
	public final IObjectWrapper wrapCameraPosition(final CameraPosition cameraPosition)
			throws RemoteException {
		Parcel obtainAndWriteInterfaceToken = createParcel();
		ParcelUtils.write(obtainAndWriteInterfaceToken, cameraPosition);
		Parcel obtainAndWriteInterfaceToken2 = transactForResult(7, obtainAndWriteInterfaceToken);
		IObjectWrapper asInterface = IObjectWrapper.ObjectWrapperStub
				.asInterface(obtainAndWriteInterfaceToken2.readStrongBinder());
		// The reply is recycled only after the binder has been read from it, and the wrapper keeps
		// its own reference.
		obtainAndWriteInterfaceToken2.recycle();
		return asInterface;
	}
}
