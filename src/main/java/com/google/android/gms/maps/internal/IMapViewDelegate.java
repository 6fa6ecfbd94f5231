/*
 * Map view delegate with no members beyond those of IMapViewDelegateBase.
 */
package com.google.android.gms.maps.internal;

public interface IMapViewDelegate extends IMapViewDelegateBase {
}
