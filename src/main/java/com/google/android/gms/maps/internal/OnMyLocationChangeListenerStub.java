package com.google.android.gms.maps.internal;

import android.os.Parcel;

import playservices.shared.gms.core.dynamic.IObjectWrapper;
import playservices.shared.gms.core.internal.maps.RemoteStubBase;

public abstract class OnMyLocationChangeListenerStub extends RemoteStubBase implements IOnMyLocationChangeListener {
  public OnMyLocationChangeListenerStub() {
    super("com.google.android.gms.maps.internal.IOnMyLocationChangeListener");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    // Code 1 is the only transaction. The binder is unwrapped through ObjectWrapperStub before the
    // callback runs.
    switch (code) {
      case 1:
        onMyLocationChanged(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      default:
        return false;
    }
  }
}
