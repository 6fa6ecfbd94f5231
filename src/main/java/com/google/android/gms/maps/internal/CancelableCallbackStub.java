/*
 * Receiving side of ICancelableCallback. Code 1 runs onFinish and code 2 runs onCancel, and each
 * writes a no-exception reply. Any other code returns false, meaning the transaction was not
 * handled.
 */
package com.google.android.gms.maps.internal;

import android.os.Parcel;

import com.google.android.gms.internal.maps.RemoteStubBase;

public abstract class CancelableCallbackStub extends RemoteStubBase implements ICancelableCallback {
	public CancelableCallbackStub() {
		super("com.google.android.gms.maps.internal.ICancelableCallback");
	}

	@Override
	protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
		switch (code) {
			case 1:
				onFinish();
				break;
			case 2:
				onCancel();
				break;
			default:
				return false;
		}
		reply.writeNoException();
		return true;
	}
}
