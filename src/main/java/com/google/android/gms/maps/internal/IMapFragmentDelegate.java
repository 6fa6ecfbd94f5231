/*
 * Binder interface that passes a fragment's lifecycle to the remote map, one call for each
 * lifecycle step. onCreateView takes a wrapped inflater and parent and returns a wrapped view.
 * getMapAsync registers an IOnMapReadyCallback, which is later handed the map delegate.
 */
package com.google.android.gms.maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.maps.GoogleMapOptions;

public interface IMapFragmentDelegate extends IInterface {
  void onCreate(final Bundle bundle) throws RemoteException;

  void onInflate(final IObjectWrapper activity, final GoogleMapOptions options,
      final Bundle bundle) throws RemoteException;

  IObjectWrapper onCreateView(final IObjectWrapper layoutInflaterObjectWrapper,
      final IObjectWrapper viewGroupObjectWrapper, final Bundle bundle) throws RemoteException;

  void getMapAsync(IOnMapReadyCallback onMapReadyCallback) throws RemoteException;

  void onResume() throws RemoteException;

  void onPause() throws RemoteException;

  void onDestroyView() throws RemoteException;

  void onDestroy() throws RemoteException;

  void onStart() throws RemoteException;

  void onStop() throws RemoteException;

  void onSaveInstanceState(final Bundle bundle) throws RemoteException;

  void onLowMemory() throws RemoteException;
}
