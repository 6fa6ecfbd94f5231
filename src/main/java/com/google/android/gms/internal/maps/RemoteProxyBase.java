/*
 * Base for the binder proxies: createParcel starts each request with the interface descriptor, and
 * a subclass then writes its arguments. It sends through transactForResult when it needs the
 * reply, or through transact when it does not. Both always recycle the request parcel, so a caller
 * must not touch it after sending.
 */
package com.google.android.gms.internal.maps;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a binder interface: writes the interface token, sends the call and reads the
 * remote exception, if any, from the reply.
 */
public abstract class RemoteProxyBase implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    protected Parcel createParcel() {
        Parcel data = Parcel.obtain();
        // The stub side checks this token before dispatching, so it must come first in every
        // request.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * The caller reads and recycles the returned reply.
     */
    protected Parcel transactForResult(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply, before any result is
            // read from it.
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    /**
     * The reply is only checked for a remote exception and is recycled here, so a call sent this
     * way cannot return a value.
     */
    protected void transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
