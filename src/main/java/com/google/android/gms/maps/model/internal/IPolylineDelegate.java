/*
 * Handle for a line on the remote map; it declares no calls beyond asBinder.
 */
package com.google.android.gms.maps.model.internal;

import android.os.IInterface;

/**
 * A line on the remote map.
 */
public interface IPolylineDelegate extends IInterface {

    String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IPolylineDelegate";
}
