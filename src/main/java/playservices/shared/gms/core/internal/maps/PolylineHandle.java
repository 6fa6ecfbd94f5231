package playservices.shared.gms.core.internal.maps;

import android.os.IInterface;

/**
 * A line on the remote map.
 */
public interface PolylineHandle extends IInterface {

    String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IPolylineDelegate";
}
