/*
 * Callback through which the remote map hands over its map delegate once ready.
 */
package com.google.android.gms.maps.internal;

import android.os.IInterface;

/**
 * Receives the map delegate once the remote map is ready.
 */
public interface IOnMapReadyCallback extends IInterface {
  void onMapReady(IGoogleMapDelegate googleMapDelegate);
}
