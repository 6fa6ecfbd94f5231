/*
 * Receiving side of IOnInfoWindowClickListener. Code 1 reads a marker binder, converts it with
 * MarkerDelegateStub.asInterface and passes it to onInfoWindowClick, then writes a no-exception
 * reply. Any other code returns false.
 */
package com.google.android.gms.maps.internal;

import android.os.Parcel;

import com.google.android.gms.internal.maps.RemoteStubBase;
import com.google.android.gms.maps.model.internal.MarkerDelegateStub;

public abstract class InfoWindowClickListenerStub extends RemoteStubBase
		implements IOnInfoWindowClickListener {
	public InfoWindowClickListenerStub() {
		super("com.google.android.gms.maps.internal.IOnInfoWindowClickListener");
	}

	@Override
	protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
		switch (code) {
			case 1:
				onInfoWindowClick(MarkerDelegateStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			default:
				return false;
		}
	}
}
