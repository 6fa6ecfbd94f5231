package com.google.android.gms.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import playservices.shared.gms.core.dynamic.IObjectWrapper;
import playservices.shared.gms.core.internal.maps.MapCreatorHandle;

/**
 * Remote maps entry point. It is set up with a context and SDK version, then hands out the
 * fragment delegate, creator handle and camera factory.
 */
public interface ICreator extends IInterface {
  void init(final IObjectWrapper contextObjectWrapper, int mapsSdkVersion) throws RemoteException;

  IMapFragmentDelegate getMapFragmentDelegate(final IObjectWrapper fragmentObjectWrapper) throws RemoteException;

  MapCreatorHandle getMapCreatorDelegate() throws RemoteException;

  ICameraUpdateFactoryDelegate getCameraUpdateFactory() throws RemoteException;
}
