/*
 * Forwards a map fragment's lifecycle to a remote delegate. Each method writes the
 * IMapFragmentDelegate token and its arguments, then sends the call code listed below. Calls
 * without arguments go through call. onCreateView and onSaveInstanceState read a reply; the others
 * only check it for a remote exception. The caller sets the order of calls, matching its own
 * fragment lifecycle.
 */
package com.google.android.gms.maps.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.ParcelUtils;
import com.google.android.gms.internal.maps.RemoteProxyBase;

import com.google.android.gms.maps.GoogleMapOptions;

/**
 * Client side of IMapFragmentDelegate. The codes are onInflate 2, onCreate 3, onCreateView 4,
 * onResume 5, onPause 6, onDestroyView 7, onDestroy 8, onLowMemory 9, onSaveInstanceState 10,
 * getMapAsync 12, onStart 15 and onStop 16.
 */
public final class MapFragmentDelegateProxy extends RemoteProxyBase implements IMapFragmentDelegate {
  MapFragmentDelegateProxy(IBinder binder) {
    super(binder, "com.google.android.gms.maps.internal.IMapFragmentDelegate");
  }

  /**
   * Sends a request that holds only the interface token.
   */
  private void call(int code) throws RemoteException {
    transact(code, createParcel());
  }

  @Override
  public void onCreate(Bundle bundle) throws RemoteException {
    Parcel data = createParcel();
    // A null bundle is sent as a zero flag with no contents.
    ParcelUtils.write(data, bundle);
    transact(3, data);
  }

  @Override
  public void onInflate(IObjectWrapper activity, GoogleMapOptions options, Bundle bundle) throws RemoteException {
    Parcel data = createParcel();
    ParcelUtils.write(data, activity);
    ParcelUtils.write(data, options);
    ParcelUtils.write(data, bundle);
    transact(2, data);
  }

  @Override
  public IObjectWrapper onCreateView(IObjectWrapper layoutInflater, IObjectWrapper viewGroup, Bundle bundle)
      throws RemoteException {
    Parcel data = createParcel();
    ParcelUtils.write(data, layoutInflater);
    ParcelUtils.write(data, viewGroup);
    ParcelUtils.write(data, bundle);
    Parcel reply = transactForResult(4, data);
    // The reply carries the view as a wrapped binder.
    IObjectWrapper view = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return view;
  }

  @Override
  public void getMapAsync(IOnMapReadyCallback onMapReadyCallback) throws RemoteException {
    Parcel data = createParcel();
    ParcelUtils.write(data, onMapReadyCallback);
    transact(12, data);
  }

  @Override
  public void onResume() throws RemoteException {
    call(5);
  }

  @Override
  public void onPause() throws RemoteException {
    call(6);
  }

  @Override
  public void onDestroyView() throws RemoteException {
    call(7);
  }

  @Override
  public void onDestroy() throws RemoteException {
    call(8);
  }

  @Override
  public void onStart() throws RemoteException {
    call(15);
  }

  @Override
  public void onStop() throws RemoteException {
    call(16);
  }

  /**
   * The delegate's state comes back in the reply and is read into the given bundle.
   */
  @Override
  public void onSaveInstanceState(Bundle bundle) throws RemoteException {
    Parcel data = createParcel();
    ParcelUtils.write(data, bundle);
    Parcel reply = transactForResult(10, data);
    // A zero flag means the delegate returned no state, and the given bundle is left as it was.
    // Otherwise the state is read into that same bundle object, so the bundle must not be null in
    // that case.
    if (reply.readInt() != 0) {
      bundle.readFromParcel(reply);
    }
    reply.recycle();
  }

  @Override
  public void onLowMemory() throws RemoteException {
    call(9);
  }
}
