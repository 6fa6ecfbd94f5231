/*
 * Binder callback that receives a new location wrapped in an IObjectWrapper.
 */
package com.google.android.gms.maps.internal;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IOnMyLocationChangeListener extends IInterface {
  void onMyLocationChanged(final IObjectWrapper locationObjectWrapper);
}
