/*
 * Stand-in for the Maps API's GoogleMap (the served Maps library does not fit this app): the map
 * as the app sees it, reached through the project's IGoogleMapDelegate.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.maps.internal.CancelableCallbackStub;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.InfoWindowClickListenerStub;
import com.google.android.gms.maps.internal.OnMyLocationChangeListenerStub;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.internal.IMarkerDelegate;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final IGoogleMapDelegate delegate;

    GoogleMap(IGoogleMapDelegate delegate) {
        this.delegate = delegate;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public void setMyLocationEnabled(boolean enabled) {
        try {
            delegate.setMyLocationEnabled(enabled);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void setMapType(int type) {
        try {
            delegate.setMapType(type);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void moveCamera(CameraUpdate update) {
        try {
            delegate.moveCamera(update.wrapper);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        try {
            delegate.animateCamera(update.wrapper, durationMs, callback == null ? null : new CancelableCallbackStub() {
                @Override
                public void onFinish() {
                    callback.onFinish();
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            });
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void clear() {
        try {
            delegate.clear();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        try {
            return new Marker(delegate.addMarker(options));
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public Polyline addPolyline(PolylineOptions options) {
        try {
            // The returned delegate is dropped, so the Polyline is not linked to the drawn line,
            // unlike the library, whose Polyline controls its line.
            delegate.addPolyline(options);
            return new Polyline();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public CameraPosition getCameraPosition() {
        try {
            return delegate.getCameraPosition();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void setOnInfoWindowClickListener(final OnInfoWindowClickListener listener) {
        try {
            delegate.setOnInfoWindowClickListener(listener == null ? null : new InfoWindowClickListenerStub() {
                @Override
                public void onInfoWindowClick(IMarkerDelegate markerHandle) {
                    listener.onInfoWindowClick(new Marker(markerHandle));
                }
            });
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void setOnMyLocationChangeListener(final OnMyLocationChangeListener listener) {
        try {
            delegate.setOnMyLocationChangeListener(listener == null ? null : new OnMyLocationChangeListenerStub() {
                @Override
                public void onMyLocationChanged(IObjectWrapper location) {
                    listener.onMyLocationChange((Location) LocalMapRenderer.unwrap(location));
                }
            });
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
