/*
 * Binder interface to a live map. It adds markers and polylines from option objects and returns a
 * delegate for each one created. It clears the map, moves or animates the camera with wrapped
 * updates, sets the map type and my-location display, and reads the camera position. It also
 * registers the location listener and the info-window click listener. OnMapReadyCallbackStub
 * receives instances of it.
 */
package com.google.android.gms.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.internal.IMarkerDelegate;
import com.google.android.gms.maps.model.internal.IPolylineDelegate;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public interface IGoogleMapDelegate extends IInterface {
  IMarkerDelegate addMarker(final MarkerOptions markerOptions) throws RemoteException;

  void clear() throws RemoteException;

  void moveCamera(final IObjectWrapper cameraUpdateFactoryObjectWrapper) throws RemoteException;

  /**
   * Takes the same wrapped update as moveCamera, plus a duration in milliseconds and an
   * ICancelableCallback that receives the outcome.
   */
  void animateCamera(final IObjectWrapper cameraUpdateFactoryObjectWrapper, int durationMillis,
      final ICancelableCallback cancelableCallback) throws RemoteException;

  void setMapType(int mapTypeId) throws RemoteException;

  IPolylineDelegate addPolyline(final PolylineOptions polylineOptions) throws RemoteException;

  void setMyLocationEnabled(boolean myLocationEnabled) throws RemoteException;

  CameraPosition getCameraPosition() throws RemoteException;

  void setOnMyLocationChangeListener(
      final IOnMyLocationChangeListener onMyLocationChangeListener) throws RemoteException;

  void setOnInfoWindowClickListener(final IOnInfoWindowClickListener
			onInfoWindowClickListener) throws RemoteException;
}
