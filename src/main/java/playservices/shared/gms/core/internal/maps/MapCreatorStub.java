package playservices.shared.gms.core.internal.maps;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import playservices.shared.gms.core.dynamic.IObjectWrapper;

/**
 * Turns an icon factory binder into a {@link MapCreatorHandle}: its own object in this process,
 * else a proxy.
 */
public final class MapCreatorStub {

    private MapCreatorStub() {
    }

    public static MapCreatorHandle asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(MapCreatorHandle.DESCRIPTOR);
        if (local instanceof MapCreatorHandle) {
            return (MapCreatorHandle) local;
        }
        return new Proxy(binder);
    }

    private static final class Proxy extends RemoteProxyBase implements MapCreatorHandle {
        Proxy(IBinder binder) {
            super(binder, MapCreatorHandle.DESCRIPTOR);
        }

        @Override
        public IObjectWrapper fromResource(int resId) throws RemoteException {
            Parcel data = createParcel();
            data.writeInt(resId);
            Parcel reply = transactForResult(1, data);
            IObjectWrapper wrapper = IObjectWrapper.ObjectWrapperStub.asInterface(reply.readStrongBinder());
            reply.recycle();
            return wrapper;
        }
    }
}
