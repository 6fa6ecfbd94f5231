package com.google.android.gms.maps.internal;

import playservices.shared.gms.core.dynamic.IMapViewDelegateBase;

/**
 * Declares nothing of its own; every method comes from IMapViewDelegateBase.
 */
public interface IMapViewDelegate extends IMapViewDelegateBase {
}
