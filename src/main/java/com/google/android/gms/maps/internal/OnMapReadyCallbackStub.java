/*
 * Receiving side of IOnMapReadyCallback. Code 1 reads the map's binder, turns it into an
 * IGoogleMapDelegate and hands it to onMapReady, then writes a no-exception reply. Any other code
 * is reported as unhandled by returning false.
 */
package com.google.android.gms.maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.maps.RemoteStubBase;

public abstract class OnMapReadyCallbackStub extends RemoteStubBase implements IOnMapReadyCallback {
  public OnMapReadyCallbackStub() {
    super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    switch (code) {
      case 1:
        IGoogleMapDelegate googleMapDelegate;
        IBinder binder = data.readStrongBinder();
        // A null binder reaches onMapReady as a null delegate, so subclasses must handle null.
        if (binder == null) {
          googleMapDelegate = null;
        } else {
          // A binder from this same process answers with its own object, which is used directly.
          // Otherwise a GoogleMapDelegateProxy is built over the raw binder.
          IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
          if (local instanceof IGoogleMapDelegate) {
            googleMapDelegate = (IGoogleMapDelegate) local;
          } else {
            googleMapDelegate = new GoogleMapDelegateProxy(binder);
          }
        }
        onMapReady(googleMapDelegate);
        reply.writeNoException();
        return true;
      default:
        return false;
    }
  }
}
