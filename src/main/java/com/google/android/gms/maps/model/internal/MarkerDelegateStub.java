/*
 * Gives callers an IMarkerDelegate for a marker binder. It returns the object itself when it lives
 * in this process, and otherwise a Proxy that sends getTitle and showInfoWindow as binder calls 6
 * and 11.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.RemoteProxyBase;

/**
 * Turns a marker binder into a {@link IMarkerDelegate}: its own object in this process, else a
 * proxy.
 */
public final class MarkerDelegateStub {

    private MarkerDelegateStub() {
    }

    public static IMarkerDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A remote binder has no local interface, so this is null and a Proxy is built.
        IInterface local = binder.queryLocalInterface(IMarkerDelegate.DESCRIPTOR);
        if (local instanceof IMarkerDelegate) {
            return (IMarkerDelegate) local;
        }
        return new Proxy(binder);
    }

    private static final class Proxy extends RemoteProxyBase implements IMarkerDelegate {
        Proxy(IBinder binder) {
            super(binder, IMarkerDelegate.DESCRIPTOR);
        }

        @Override
        public String getTitle() throws RemoteException {
            Parcel reply = transactForResult(6, createParcel());
            // The title is the only value in the reply and may be null.
            String title = reply.readString();
            reply.recycle();
            return title;
        }

        @Override
        public void showInfoWindow() throws RemoteException {
            transact(11, createParcel());
        }
    }
}
