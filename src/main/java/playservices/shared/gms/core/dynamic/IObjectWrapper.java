package playservices.shared.gms.core.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import playservices.shared.gms.core.internal.maps.RemoteStubBase;

/**
 * An object passed across a binder call as an opaque handle.
 */
public interface IObjectWrapper extends IInterface {

    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    abstract class ObjectWrapperStub extends RemoteStubBase implements IObjectWrapper {

        public ObjectWrapperStub() {
            super(DESCRIPTOR);
        }

        /**
         * Null gives null, a binder of this process its own object, any other a plain holder.
         */
        public static IObjectWrapper asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IObjectWrapper) {
                return (IObjectWrapper) local;
            }
            return () -> binder;
        }
    }
}
