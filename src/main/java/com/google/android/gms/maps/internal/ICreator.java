package com.google.android.gms.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate;

/**
 * Remote maps entry point. It is set up with a context and SDK version, then hands out the
 * fragment delegate, bitmap descriptor factory and camera factory.
 */
public interface ICreator extends IInterface {
  void init(final IObjectWrapper contextObjectWrapper, int mapsSdkVersion) throws RemoteException;

  IMapFragmentDelegate getMapFragmentDelegate(final IObjectWrapper fragmentObjectWrapper) throws RemoteException;

  IBitmapDescriptorFactoryDelegate getBitmapDescriptorFactory() throws RemoteException;

  ICameraUpdateFactoryDelegate getCameraUpdateFactory() throws RemoteException;
}
