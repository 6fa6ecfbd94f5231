package playservices.shared.gms.core.internal.maps;

import android.os.IInterface;
import android.os.RemoteException;

import playservices.shared.gms.core.dynamic.IObjectWrapper;

/**
 * Makes marker icons on the remote map. Code: fromResource 1.
 */
public interface MapCreatorHandle extends IInterface {

    String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate";

    IObjectWrapper fromResource(int resId) throws RemoteException;
}
