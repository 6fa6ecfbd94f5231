/*
 * Receiving side of IOnMyLocationChangeListener. It passes the wrapped location from each code 1
 * transaction to onMyLocationChanged, which subclasses implement.
 */
package com.google.android.gms.maps.internal;

import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.RemoteStubBase;

public abstract class OnMyLocationChangeListenerStub extends RemoteStubBase implements IOnMyLocationChangeListener {
  public OnMyLocationChangeListenerStub() {
    super("com.google.android.gms.maps.internal.IOnMyLocationChangeListener");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    // Code 1 is the only transaction. The binder is unwrapped through IObjectWrapper.Stub before
    // the callback runs.
    switch (code) {
      case 1:
        onMyLocationChanged(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
        // The no-exception reply is written only after the callback returns, so an exception
        // thrown by the callback skips it.
        reply.writeNoException();
        return true;
      default:
        return false;
    }
  }
}
