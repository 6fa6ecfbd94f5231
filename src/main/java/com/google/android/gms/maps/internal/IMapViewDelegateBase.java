package com.google.android.gms.maps.internal;

import android.os.IInterface;

/**
 * Base of the map view delegate; it declares nothing of its own.
 */
public interface IMapViewDelegateBase extends IInterface {
}
