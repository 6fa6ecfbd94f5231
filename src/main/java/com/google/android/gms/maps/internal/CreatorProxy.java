/*
 * Sends ICreator calls across a binder. Each method writes its arguments into a parcel from the
 * base class and runs the transaction. init reads no reply. The three getters each read one strong
 * binder from the reply, turn it into a local object or a proxy, and then recycle the reply.
 */
package com.google.android.gms.maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.ParcelUtils;
import com.google.android.gms.internal.maps.RemoteProxyBase;
import com.google.android.gms.maps.model.internal.BitmapDescriptorFactoryDelegateStub;
import com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate;

/**
 * Client side of ICreator. The codes are init 6, getMapFragmentDelegate 2, getCameraUpdateFactory
 * 4 and getBitmapDescriptorFactory 5, and each must match the remote stub.
 */
public final class CreatorProxy extends RemoteProxyBase implements ICreator {
  CreatorProxy(IBinder binder) {
    super(binder, "com.google.android.gms.maps.internal.ICreator");
  }

  @Override
  public final void init(IObjectWrapper contextObjectWrapper, int mapsSdkVersion) throws RemoteException {
    Parcel data = createParcel();
    ParcelUtils.write(data, contextObjectWrapper);
    // The int is written after the wrapper, and the receiving side must read the two values in the
    // same order.
    data.writeInt(mapsSdkVersion);
    transact(6, data);
  }

  @Override
  public final IMapFragmentDelegate getMapFragmentDelegate(IObjectWrapper fragmentObjectWrapper) throws RemoteException {
    IMapFragmentDelegate mapFragmentDelegate;
    Parcel data = createParcel();
    ParcelUtils.write(data, fragmentObjectWrapper);
    Parcel reply = transactForResult(2, data);
    IBinder binder = reply.readStrongBinder();
    // A null binder in the reply gives a null delegate, so callers must check the result.
    if (binder == null) {
      mapFragmentDelegate = null;
    } else {
      // queryLocalInterface returns the object itself when the binder lives in this process, which
      // skips the proxy. A binder from another process gets wrapped in a MapFragmentDelegateProxy.
      IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IMapFragmentDelegate");
      if (local instanceof IMapFragmentDelegate) {
        mapFragmentDelegate = (IMapFragmentDelegate) local;
      } else {
        mapFragmentDelegate = new MapFragmentDelegateProxy(binder);
      }
    }
    reply.recycle();
    return mapFragmentDelegate;
  }

  @Override
  public final IBitmapDescriptorFactoryDelegate getBitmapDescriptorFactory() throws RemoteException {
    // This call takes no arguments, so the request is sent with nothing added after createParcel.
    Parcel reply = transactForResult(5, createParcel());
    // Here the null and local-or-proxy choice is left to the stub's asInterface helper rather than
    // written out inline.
    IBitmapDescriptorFactoryDelegate bitmapDescriptorFactory = BitmapDescriptorFactoryDelegateStub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return bitmapDescriptorFactory;
  }

  @Override
  public final ICameraUpdateFactoryDelegate getCameraUpdateFactory() throws RemoteException {
    ICameraUpdateFactoryDelegate cameraUpdateFactoryDelegate;
    Parcel reply = transactForResult(4, createParcel());
    IBinder binder = reply.readStrongBinder();
    if (binder == null) {
      cameraUpdateFactoryDelegate = null;
    } else {
      // The same local-or-proxy choice is made as for the fragment delegate, with
      // CameraUpdateFactoryDelegateProxy built for a binder from another process.
      IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
      if (local instanceof ICameraUpdateFactoryDelegate) {
        cameraUpdateFactoryDelegate = (ICameraUpdateFactoryDelegate) local;
      } else {
        cameraUpdateFactoryDelegate = new CameraUpdateFactoryDelegateProxy(binder);
      }
    }
    reply.recycle();
    return cameraUpdateFactoryDelegate;
  }
}
