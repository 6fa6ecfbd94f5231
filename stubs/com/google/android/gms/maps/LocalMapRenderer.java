/*
 * Stand-in for the Maps renderer behind ICreator (no map service or tiles here): a plain local
 * renderer that shows a plain View and records markers, lines, camera, map type, the my-location
 * flag and the listeners, so runs and tests can read what the app drew.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.ICancelableCallback;
import com.google.android.gms.maps.internal.ICreator;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IOnInfoWindowClickListener;
import com.google.android.gms.maps.internal.IOnMapReadyCallback;
import com.google.android.gms.maps.internal.IOnMyLocationChangeListener;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.RemoteStubBase;
import com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate;
import com.google.android.gms.maps.model.internal.IMarkerDelegate;
import com.google.android.gms.maps.model.internal.IPolylineDelegate;

public final class LocalMapRenderer {

    private static Creator creator;
    private static final List<MapDelegate> maps = new ArrayList<>();

    private LocalMapRenderer() {
    }

    /**
     * The one renderer of the process, set up on first use.
     */
    public static synchronized ICreator getCreator() {
        if (creator == null) {
            creator = new Creator();
        }
        return creator;
    }

    /**
     * The map handed out last, or null.
     */
    public static synchronized MapDelegate latestMap() {
        return maps.isEmpty() ? null : maps.get(maps.size() - 1);
    }

    public static IObjectWrapper wrap(Object value) {
        return ObjectWrapper.wrap(value);
    }

    public static Object unwrap(IObjectWrapper wrapper) {
        return ObjectWrapper.unwrap(wrapper);
    }

    static final class Creator extends RemoteStubBase implements ICreator {
        private final CameraFactory cameraFactory = new CameraFactory();
        private final IconFactory iconFactory = new IconFactory();

        Creator() {
            super("com.google.android.gms.maps.internal.ICreator");
        }

        @Override
        public void init(IObjectWrapper contextObjectWrapper, int mapsSdkVersion) {
        }

        @Override
        public IMapFragmentDelegate getMapFragmentDelegate(IObjectWrapper fragmentObjectWrapper) {
            return new FragmentDelegate();
        }

        @Override
        public IBitmapDescriptorFactoryDelegate getBitmapDescriptorFactory() {
            return iconFactory;
        }

        @Override
        public ICameraUpdateFactoryDelegate getCameraUpdateFactory() {
            return cameraFactory;
        }
    }

    static final class CameraFactory extends RemoteStubBase implements ICameraUpdateFactoryDelegate {
        CameraFactory() {
            super("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
        }

        @Override
        public IObjectWrapper wrapCameraPosition(CameraPosition cameraPosition) {
            return wrap(cameraPosition);
        }
    }

    static final class IconFactory extends RemoteStubBase implements IBitmapDescriptorFactoryDelegate {
        IconFactory() {
            super(IBitmapDescriptorFactoryDelegate.DESCRIPTOR);
        }

        @Override
        public IObjectWrapper fromResource(int resId) {
            return wrap(resId);
        }
    }

    /**
     * The lifecycle of one map fragment. As with the real map, its map is handed out once the
     * main looper runs and only while the fragment has its view; a destroyed fragment gets none.
     */
    public static final class FragmentDelegate extends RemoteStubBase implements IMapFragmentDelegate {
        private final MapDelegate map = new MapDelegate();
        private final List<IOnMapReadyCallback> pending = new ArrayList<>();
        private boolean hasView;

        FragmentDelegate() {
            super("com.google.android.gms.maps.internal.IMapFragmentDelegate");
            synchronized (LocalMapRenderer.class) {
                maps.add(map);
            }
        }

        @Override
        public void onCreate(Bundle bundle) {
        }

        @Override
        public void onInflate(IObjectWrapper activity, GoogleMapOptions options, Bundle bundle) {
        }

        @Override
        public IObjectWrapper onCreateView(IObjectWrapper layoutInflater, IObjectWrapper viewGroup, Bundle bundle) {
            View view = new View(((LayoutInflater) unwrap(layoutInflater)).getContext());
            view.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
            hasView = true;
            deliverPending();
            return wrap(view);
        }

        @Override
        public void getMapAsync(final IOnMapReadyCallback onMapReadyCallback) {
            pending.add(onMapReadyCallback);
            deliverPending();
        }

        private void deliverPending() {
            new Handler(Looper.getMainLooper()).post(() -> {
                while (hasView && !pending.isEmpty()) {
                    pending.remove(0).onMapReady(map);
                }
            });
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onDestroyView() {
            hasView = false;
        }

        @Override
        public void onDestroy() {
            pending.clear();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onSaveInstanceState(Bundle bundle) {
        }

        @Override
        public void onLowMemory() {
        }
    }

    /**
     * One map: what the app put on it, and hooks that stand for a user's tap and a location fix.
     */
    public static final class MapDelegate extends RemoteStubBase implements IGoogleMapDelegate {
        public final List<MarkerDelegate> markers = new ArrayList<>();
        public final List<PolylineOptions> polylines = new ArrayList<>();
        public CameraPosition cameraPosition;
        public int mapType;
        public boolean myLocationEnabled;
        public IOnInfoWindowClickListener infoWindowClickListener;
        public IOnMyLocationChangeListener myLocationChangeListener;

        MapDelegate() {
            super("com.google.android.gms.maps.internal.IGoogleMapDelegate");
        }

        @Override
        public IMarkerDelegate addMarker(MarkerOptions markerOptions) {
            MarkerDelegate marker = new MarkerDelegate(markerOptions);
            markers.add(marker);
            return marker;
        }

        @Override
        public void clear() {
            markers.clear();
            polylines.clear();
        }

        @Override
        public void moveCamera(IObjectWrapper cameraUpdate) {
            cameraPosition = (CameraPosition) unwrap(cameraUpdate);
        }

        @Override
        public void animateCamera(IObjectWrapper cameraUpdate, int durationMillis, ICancelableCallback callback) {
            // This jumps at once and calls onFinish before returning, ignoring durationMillis,
            // unlike the real map, which animates over that time and reports completion later.
            moveCamera(cameraUpdate);
            if (callback != null) {
                callback.onFinish();
            }
        }

        @Override
        public void setMapType(int mapTypeId) {
            mapType = mapTypeId;
        }

        @Override
        public IPolylineDelegate addPolyline(PolylineOptions polylineOptions) {
            polylines.add(polylineOptions);
            return new PolylineDelegate();
        }

        @Override
        public void setMyLocationEnabled(boolean enabled) {
            // No location permission is checked, unlike the library, which throws
            // SecurityException without one.
            myLocationEnabled = enabled;
        }

        @Override
        public CameraPosition getCameraPosition() {
            return cameraPosition;
        }

        @Override
        public void setOnMyLocationChangeListener(IOnMyLocationChangeListener listener) {
            myLocationChangeListener = listener;
        }

        @Override
        public void setOnInfoWindowClickListener(IOnInfoWindowClickListener listener) {
            infoWindowClickListener = listener;
        }

        /**
         * Taps the info window of the marker with this title; false when there is none.
         */
        public boolean clickInfoWindow(String title) {
            for (MarkerDelegate marker : markers) {
                if (title.equals(marker.getTitle()) && infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                    return true;
                }
            }
            return false;
        }

        /**
         * Hands a fix to the my-location listener while the layer is on.
         */
        public void deliverLocation(Location location) {
            if (myLocationEnabled && myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChanged(wrap(location));
            }
        }
    }

    public static final class MarkerDelegate extends RemoteStubBase implements IMarkerDelegate {
        public final MarkerOptions options;
        public boolean infoWindowShown;

        MarkerDelegate(MarkerOptions options) {
            super(IMarkerDelegate.DESCRIPTOR);
            this.options = options;
        }

        @Override
        public String getTitle() {
            return options.getTitle();
        }

        @Override
        public void showInfoWindow() {
            // This only sets the flag and nothing is drawn, unlike the library, which opens the
            // marker's info window.
            infoWindowShown = true;
        }
    }

    static final class PolylineDelegate extends RemoteStubBase implements IPolylineDelegate {
        PolylineDelegate() {
            super(IPolylineDelegate.DESCRIPTOR);
        }
    }
}
