package playservices.shared.gms.core.dynamic;

import android.os.IInterface;

/**
 * Base of the map view delegate; it declares nothing of its own.
 */
public interface IMapViewDelegateBase extends IInterface {
}
