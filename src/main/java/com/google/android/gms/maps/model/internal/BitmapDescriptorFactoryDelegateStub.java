/*
 * Gives callers an IBitmapDescriptorFactoryDelegate for any icon factory binder. It returns the
 * same object when that object lives in this process, and otherwise a Proxy that sends
 * fromResource as binder call 1 and wraps the binder it gets back.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.RemoteProxyBase;

/**
 * Turns an icon factory binder into a {@link IBitmapDescriptorFactoryDelegate}: its own object
 * in this process, else a proxy.
 */
public final class BitmapDescriptorFactoryDelegateStub {

    private BitmapDescriptorFactoryDelegateStub() {
    }

    public static IBitmapDescriptorFactoryDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // This finds only an object that attached this same descriptor in this process; a remote
        // binder gives null.
        IInterface local = binder.queryLocalInterface(IBitmapDescriptorFactoryDelegate.DESCRIPTOR);
        if (local instanceof IBitmapDescriptorFactoryDelegate) {
            return (IBitmapDescriptorFactoryDelegate) local;
        }
        return new Proxy(binder);
    }

    private static final class Proxy extends RemoteProxyBase implements IBitmapDescriptorFactoryDelegate {
        Proxy(IBinder binder) {
            super(binder, IBitmapDescriptorFactoryDelegate.DESCRIPTOR);
        }

        @Override
        public IObjectWrapper fromResource(int resId) throws RemoteException {
            Parcel data = createParcel();
            data.writeInt(resId);
            Parcel reply = transactForResult(1, data);
            // The reply holds the icon as a binder, which IObjectWrapper.Stub.asInterface
            // converts.
            IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
            reply.recycle();
            return wrapper;
        }
    }
}
