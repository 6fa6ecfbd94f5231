/*
 * Sends map operations to a remote map object. Each method starts a parcel with the
 * IGoogleMapDelegate token, writes its arguments in the order the remote side reads them, and
 * sends the call code listed below. Calls that return something read the reply and recycle it
 * themselves; the rest use transact, which recycles both parcels. Changing an argument order or a
 * code breaks how the remote side reads the call.
 */
package com.google.android.gms.maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.ParcelUtils;
import com.google.android.gms.internal.maps.RemoteProxyBase;
import com.google.android.gms.maps.model.internal.IMarkerDelegate;
import com.google.android.gms.maps.model.internal.IPolylineDelegate;
import com.google.android.gms.maps.model.internal.MarkerDelegateStub;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Client side of IGoogleMapDelegate. The codes are getCameraPosition 1, moveCamera 4,
 * animateCamera 7, addPolyline 9, addMarker 11, clear 14, setMapType 16, setMyLocationEnabled 22,
 * setOnInfoWindowClickListener 32 and setOnMyLocationChangeListener 36.
 */
public final class GoogleMapDelegateProxy extends RemoteProxyBase implements IGoogleMapDelegate {
  GoogleMapDelegateProxy(IBinder binder) {
    super(binder, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
  }

  @Override
  public IMarkerDelegate addMarker(MarkerOptions markerOptions) throws RemoteException {
    Parcel data = createParcel();
    ParcelUtils.write(data, markerOptions);
    // The reply holds only the marker's binder, and a null binder gives a null marker.
    Parcel reply = transactForResult(11, data);
    IMarkerDelegate marker = MarkerDelegateStub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return marker;
  }

  @Override
  public void clear() throws RemoteException {
    // No arguments: the request holds only the interface token.
    transact(14, createParcel());
  }

  @Override
  public void moveCamera(IObjectWrapper cameraUpdate) throws RemoteException {
    Parcel data = createParcel();
    ParcelUtils.write(data, cameraUpdate);
    transact(4, data);
  }

  @Override
  public void animateCamera(IObjectWrapper cameraUpdate, int durationMillis,
      ICancelableCallback cancelableCallback) throws RemoteException {
    Parcel data = createParcel();
    ParcelUtils.write(data, cameraUpdate);
    // Order matters: the camera update, then the duration, then the callback.
    data.writeInt(durationMillis);
    ParcelUtils.write(data, cancelableCallback);
    transact(7, data);
  }

  @Override
  public void setMapType(int mapTypeId) throws RemoteException {
    Parcel data = createParcel();
    data.writeInt(mapTypeId);
    transact(16, data);
  }

  @Override
  public IPolylineDelegate addPolyline(PolylineOptions polylineOptions) throws RemoteException {
    Parcel data = createParcel();
    ParcelUtils.write(data, polylineOptions);
    Parcel reply = transactForResult(9, data);
    // Kept final so the fallback lambda below can capture it.
    final IBinder binder = reply.readStrongBinder();
    reply.recycle();
    if (binder == null) {
      return null;
    }
    IInterface local = binder.queryLocalInterface(IPolylineDelegate.DESCRIPTOR);
    // An object in this process is returned as it is. Otherwise IPolylineDelegate, which has only
    // asBinder, is met by a lambda that returns the remote binder, so callers can hold or pass on
    // the line but not call into it.
    return local instanceof IPolylineDelegate ? (IPolylineDelegate) local : () -> binder;
  }

  @Override
  public void setMyLocationEnabled(boolean myLocationEnabled) throws RemoteException {
    Parcel data = createParcel();
    // Booleans travel as an int: true is 1 and false is 0.
    data.writeInt(myLocationEnabled ? 1 : 0);
    transact(22, data);
  }

  @Override
  public CameraPosition getCameraPosition() throws RemoteException {
    Parcel reply = transactForResult(1, createParcel());
    // A zero flag in the reply yields a null position.
    CameraPosition position = ParcelUtils.read(reply, CameraPosition.CREATOR);
    reply.recycle();
    return position;
  }

  @Override
  public void setOnMyLocationChangeListener(IOnMyLocationChangeListener listener) throws RemoteException {
    Parcel data = createParcel();
    ParcelUtils.write(data, listener);
    transact(36, data);
  }

  @Override
  public void setOnInfoWindowClickListener(IOnInfoWindowClickListener listener) throws RemoteException {
    Parcel data = createParcel();
    ParcelUtils.write(data, listener);
    transact(32, data);
  }
}
