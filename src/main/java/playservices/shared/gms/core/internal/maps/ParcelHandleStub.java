package playservices.shared.gms.core.internal.maps;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Turns a marker binder into a {@link MarkerHandle}: its own object in this process, else a proxy.
 */
public final class ParcelHandleStub {

    private ParcelHandleStub() {
    }

    public static MarkerHandle asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(MarkerHandle.DESCRIPTOR);
        if (local instanceof MarkerHandle) {
            return (MarkerHandle) local;
        }
        return new Proxy(binder);
    }

    private static final class Proxy extends RemoteProxyBase implements MarkerHandle {
        Proxy(IBinder binder) {
            super(binder, MarkerHandle.DESCRIPTOR);
        }

        @Override
        public String getTitle() throws RemoteException {
            Parcel reply = transactForResult(6, createParcel());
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
