/*
 * Stand-in for the Maps renderer behind ICreator (no map service or tiles here): a plain local
 * renderer that shows a plain View and records markers, lines, camera, map type, the my-location
 * flag and the listeners, so runs and tests can read what the app drew. Each part answers both
 * direct calls and binder transactions with the codes of the project's proxies.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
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

import playservices.shared.gms.core.dynamic.IObjectWrapper;
import playservices.shared.gms.core.internal.maps.MapCreatorHandle;
import playservices.shared.gms.core.internal.maps.MarkerHandle;
import playservices.shared.gms.core.internal.maps.ParcelUtils;
import playservices.shared.gms.core.internal.maps.PolylineHandle;
import playservices.shared.gms.core.internal.maps.RemoteStubBase;

public final class LocalMapRenderer {

    private static Creator creator;
    private static final List<MapDelegate> maps = new ArrayList<>();

    private LocalMapRenderer() {
    }

    /**
     * The one renderer of the process, set up on first use.
     */
    public static synchronized ICreator getCreator(Context context) {
        if (creator == null) {
            creator = new Creator();
            creator.init(wrap(context == null ? null : context.getApplicationContext()), 1);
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
        return new Wrapper(value);
    }

    public static Object unwrap(IObjectWrapper wrapper) {
        return wrapper instanceof Wrapper ? ((Wrapper) wrapper).value : null;
    }

    private static IObjectWrapper readWrapper(Parcel data) {
        return IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder());
    }

    private static <T> T local(IBinder binder, String descriptor) {
        @SuppressWarnings("unchecked")
        T local = binder == null ? null : (T) binder.queryLocalInterface(descriptor);
        return local;
    }

    static final class Wrapper extends IObjectWrapper.ObjectWrapperStub {
        final Object value;

        Wrapper(Object value) {
            this.value = value;
        }
    }

    static final class Creator extends RemoteStubBase implements ICreator {
        Object context;
        private final CameraFactory cameraFactory = new CameraFactory();
        private final IconFactory iconFactory = new IconFactory();

        Creator() {
            super("com.google.android.gms.maps.internal.ICreator");
        }

        @Override
        public void init(IObjectWrapper contextObjectWrapper, int mapsSdkVersion) {
            context = unwrap(contextObjectWrapper);
        }

        @Override
        public IMapFragmentDelegate getMapFragmentDelegate(IObjectWrapper fragmentObjectWrapper) {
            return new FragmentDelegate();
        }

        @Override
        public MapCreatorHandle getMapCreatorDelegate() {
            return iconFactory;
        }

        @Override
        public ICameraUpdateFactoryDelegate getCameraUpdateFactory() {
            return cameraFactory;
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            switch (code) {
                case 6:
                    init(readWrapper(data), data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    IMapFragmentDelegate fragment = getMapFragmentDelegate(readWrapper(data));
                    reply.writeNoException();
                    ParcelUtils.write(reply, fragment);
                    return true;
                case 4:
                    reply.writeNoException();
                    ParcelUtils.write(reply, cameraFactory);
                    return true;
                case 5:
                    reply.writeNoException();
                    ParcelUtils.write(reply, iconFactory);
                    return true;
                default:
                    return false;
            }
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

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            if (code != 7) {
                return false;
            }
            IObjectWrapper update = wrapCameraPosition(ParcelUtils.read(data, CameraPosition.CREATOR));
            reply.writeNoException();
            ParcelUtils.write(reply, update);
            return true;
        }
    }

    static final class IconFactory extends RemoteStubBase implements MapCreatorHandle {
        IconFactory() {
            super(MapCreatorHandle.DESCRIPTOR);
        }

        @Override
        public IObjectWrapper fromResource(int resId) {
            return wrap(resId);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            if (code != 1) {
                return false;
            }
            IObjectWrapper icon = fromResource(data.readInt());
            reply.writeNoException();
            ParcelUtils.write(reply, icon);
            return true;
        }
    }

    /**
     * The lifecycle of one map fragment; its map is handed out once the main looper runs.
     */
    public static final class FragmentDelegate extends RemoteStubBase implements IMapFragmentDelegate {
        public final List<String> calls = new ArrayList<>();
        private final MapDelegate map = new MapDelegate();

        FragmentDelegate() {
            super("com.google.android.gms.maps.internal.IMapFragmentDelegate");
            synchronized (LocalMapRenderer.class) {
                maps.add(map);
            }
        }

        @Override
        public void onCreate(Bundle bundle) {
            calls.add("onCreate");
        }

        @Override
        public void onInflate(IObjectWrapper activity, GoogleMapOptions options, Bundle bundle) {
            calls.add("onInflate");
        }

        @Override
        public IObjectWrapper onCreateView(IObjectWrapper layoutInflater, IObjectWrapper viewGroup, Bundle bundle) {
            calls.add("onCreateView");
            View view = new View(((LayoutInflater) unwrap(layoutInflater)).getContext());
            view.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
            return wrap(view);
        }

        @Override
        public void getMapAsync(final IOnMapReadyCallback onMapReadyCallback) {
            new Handler(Looper.getMainLooper()).post(() -> onMapReadyCallback.onMapReady(map));
        }

        @Override
        public void onResume() {
            calls.add("onResume");
        }

        @Override
        public void onPause() {
            calls.add("onPause");
        }

        @Override
        public void onDestroyView() {
            calls.add("onDestroyView");
        }

        @Override
        public void onDestroy() {
            calls.add("onDestroy");
        }

        @Override
        public void onStart() {
            calls.add("onStart");
        }

        @Override
        public void onStop() {
            calls.add("onStop");
        }

        @Override
        public void onSaveInstanceState(Bundle bundle) {
            calls.add("onSaveInstanceState");
        }

        @Override
        public void onLowMemory() {
            calls.add("onLowMemory");
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            switch (code) {
                case 2:
                    onInflate(readWrapper(data), ParcelUtils.read(data, GoogleMapOptions.CREATOR),
                            ParcelUtils.read(data, Bundle.CREATOR));
                    break;
                case 3:
                    onCreate(ParcelUtils.read(data, Bundle.CREATOR));
                    break;
                case 4:
                    IObjectWrapper view = onCreateView(readWrapper(data), readWrapper(data), ParcelUtils.read(data, Bundle.CREATOR));
                    reply.writeNoException();
                    ParcelUtils.write(reply, view);
                    return true;
                case 5:
                    onResume();
                    break;
                case 6:
                    onPause();
                    break;
                case 7:
                    onDestroyView();
                    break;
                case 8:
                    onDestroy();
                    break;
                case 9:
                    onLowMemory();
                    break;
                case 10:
                    Bundle bundle = ParcelUtils.read(data, Bundle.CREATOR);
                    onSaveInstanceState(bundle);
                    reply.writeNoException();
                    ParcelUtils.write(reply, bundle);
                    return true;
                case 12:
                    getMapAsync(LocalMapRenderer.<IOnMapReadyCallback>local(data.readStrongBinder(),
                            "com.google.android.gms.maps.internal.IOnMapReadyCallback"));
                    break;
                case 15:
                    onStart();
                    break;
                case 16:
                    onStop();
                    break;
                default:
                    return false;
            }
            reply.writeNoException();
            return true;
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
        public MarkerHandle addMarker(MarkerOptions markerOptions) {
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
        public PolylineHandle addPolyline(PolylineOptions polylineOptions) {
            polylines.add(polylineOptions);
            return new PolylineDelegate(polylineOptions);
        }

        @Override
        public void setMyLocationEnabled(boolean enabled) {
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

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            switch (code) {
                case 1:
                    reply.writeNoException();
                    ParcelUtils.write(reply, getCameraPosition());
                    return true;
                case 4:
                    moveCamera(readWrapper(data));
                    break;
                case 7:
                    IObjectWrapper update = readWrapper(data);
                    int duration = data.readInt();
                    animateCamera(update, duration, LocalMapRenderer.<ICancelableCallback>local(data.readStrongBinder(),
                            "com.google.android.gms.maps.internal.ICancelableCallback"));
                    break;
                case 9:
                    PolylineHandle line = addPolyline(ParcelUtils.read(data, PolylineOptions.CREATOR));
                    reply.writeNoException();
                    ParcelUtils.write(reply, line);
                    return true;
                case 11:
                    MarkerHandle marker = addMarker(ParcelUtils.read(data, MarkerOptions.CREATOR));
                    reply.writeNoException();
                    ParcelUtils.write(reply, marker);
                    return true;
                case 14:
                    clear();
                    break;
                case 16:
                    setMapType(data.readInt());
                    break;
                case 22:
                    setMyLocationEnabled(data.readInt() != 0);
                    break;
                case 32:
                    setOnInfoWindowClickListener(LocalMapRenderer.<IOnInfoWindowClickListener>local(data.readStrongBinder(),
                            "com.google.android.gms.maps.internal.IOnInfoWindowClickListener"));
                    break;
                case 36:
                    setOnMyLocationChangeListener(LocalMapRenderer.<IOnMyLocationChangeListener>local(data.readStrongBinder(),
                            "com.google.android.gms.maps.internal.IOnMyLocationChangeListener"));
                    break;
                default:
                    return false;
            }
            reply.writeNoException();
            return true;
        }
    }

    public static final class MarkerDelegate extends RemoteStubBase implements MarkerHandle {
        public final MarkerOptions options;
        public boolean infoWindowShown;

        MarkerDelegate(MarkerOptions options) {
            super(MarkerHandle.DESCRIPTOR);
            this.options = options;
        }

        @Override
        public String getTitle() {
            return options.getTitle();
        }

        @Override
        public void showInfoWindow() {
            infoWindowShown = true;
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            if (code == 6) {
                reply.writeNoException();
                reply.writeString(getTitle());
                return true;
            }
            if (code == 11) {
                showInfoWindow();
                reply.writeNoException();
                return true;
            }
            return false;
        }
    }

    static final class PolylineDelegate extends RemoteStubBase implements PolylineHandle {
        final PolylineOptions options;

        PolylineDelegate(PolylineOptions options) {
            super(PolylineHandle.DESCRIPTOR);
            this.options = options;
        }
    }
}
