/*
 * Stand-in for the Maps API's CameraUpdate (the served Maps library does not fit this app): a
 * camera move prepared by the renderer.
 */
package com.google.android.gms.maps;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class CameraUpdate {

    final IObjectWrapper wrapper;

    CameraUpdate(IObjectWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
