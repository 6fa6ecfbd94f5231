package com.google.android.gms.maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import playservices.shared.gms.core.dynamic.IObjectWrapper;
import playservices.shared.gms.core.internal.maps.MapCreatorHandle;
import playservices.shared.gms.core.internal.maps.MapCreatorStub;
import playservices.shared.gms.core.internal.maps.ParcelUtils;
import playservices.shared.gms.core.internal.maps.RemoteProxyBase;

/**
 * Client side of ICreator. The codes are init 6, getMapFragmentDelegate 2, getCameraUpdateFactory
 * 4 and getMapCreatorDelegate 5, and each must match the remote stub.
 */
public final class CreatorProxy extends RemoteProxyBase implements ICreator {
  CreatorProxy(IBinder binder) {
    super(binder, "com.google.android.gms.maps.internal.ICreator");
  }

  @Override
  public final void init(IObjectWrapper contextObjectWrapper, int mapsSdkVersion) throws RemoteException {
    Parcel obtainAndWriteInterfaceToken = createParcel();
    ParcelUtils.write(obtainAndWriteInterfaceToken, contextObjectWrapper);
    obtainAndWriteInterfaceToken.writeInt(mapsSdkVersion);
    // The call sends its arguments and reads no reply.
    transact(6, obtainAndWriteInterfaceToken);
  }

  @Override
  public final IMapFragmentDelegate getMapFragmentDelegate(IObjectWrapper fragmentObjectWrapper) throws RemoteException {
    IMapFragmentDelegate mapFragmentDelegate;
    Parcel obtainAndWriteInterfaceToken = createParcel();
    ParcelUtils.write(obtainAndWriteInterfaceToken, fragmentObjectWrapper);
    Parcel obtainAndWriteInterfaceToken2 = transactForResult(2, obtainAndWriteInterfaceToken);
    IBinder iBinder = obtainAndWriteInterfaceToken2.readStrongBinder();
    // A null binder gives a null delegate. A binder from this process yields its local object, and
    // any other is wrapped in a proxy.
    if (iBinder == null) {
      mapFragmentDelegate = null;
    } else {
      IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.internal.IMapFragmentDelegate");
      if (iInterface instanceof IMapFragmentDelegate) {
        mapFragmentDelegate = (IMapFragmentDelegate) iInterface;
      } else {
        mapFragmentDelegate = new MapFragmentDelegateProxy(iBinder);
      }
    }
    // The reply is recycled only after the binder has been read from it.
    obtainAndWriteInterfaceToken2.recycle();
    return mapFragmentDelegate;
  }

  @Override
  public final MapCreatorHandle getMapCreatorDelegate() throws RemoteException {
    // The request carries no arguments beyond what createParcel writes.
    Parcel obtainAndWriteInterfaceToken = transactForResult(5, createParcel());
    MapCreatorHandle mapCreatorHandle = MapCreatorStub.asInterface(obtainAndWriteInterfaceToken.readStrongBinder());
    obtainAndWriteInterfaceToken.recycle();
    return mapCreatorHandle;
  }

  @Override
  public final ICameraUpdateFactoryDelegate getCameraUpdateFactory() throws RemoteException {
    ICameraUpdateFactoryDelegate cameraUpdateFactoryDelegate;
    Parcel obtainAndWriteInterfaceToken = transactForResult(4, createParcel());
    IBinder iBinder = obtainAndWriteInterfaceToken.readStrongBinder();
    // Same rule as for the fragment delegate: null gives null, local gives the object, and remote
    // gives a proxy.
    if (iBinder == null) {
      cameraUpdateFactoryDelegate = null;
    } else {
      IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
      if (iInterface instanceof ICameraUpdateFactoryDelegate) {
        cameraUpdateFactoryDelegate = (ICameraUpdateFactoryDelegate) iInterface;
      } else {
        cameraUpdateFactoryDelegate = new CameraUpdateFactoryDelegateProxy(iBinder);
      }
    }
    obtainAndWriteInterfaceToken.recycle();
    return cameraUpdateFactoryDelegate;
  }
}
