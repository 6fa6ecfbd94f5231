package com.google.android.gms.maps.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.LocalMapRenderer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pellelix.myciti.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import playservices.shared.gms.core.dynamic.IObjectWrapper;
import playservices.shared.gms.core.internal.maps.MarkerHandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The project's proxies carry each call across a Binder to the local renderer and back.
 */
@RunWith(AppTestRunner.class)
public class MapsProxyTest {

    @Test
    public void creatorAndFragmentDelegateProxiesReachTheRenderer() throws Exception {
        ICreator local = LocalMapRenderer.getCreator(RuntimeEnvironment.getApplication());
        CreatorProxy creator = new CreatorProxy(local.asBinder());
        creator.init(LocalMapRenderer.wrap(RuntimeEnvironment.getApplication()), 1);

        IMapFragmentDelegate fragment = creator.getMapFragmentDelegate(LocalMapRenderer.wrap(null));
        MapFragmentDelegateProxy fragmentProxy = new MapFragmentDelegateProxy(fragment.asBinder());
        fragmentProxy.onCreate(new Bundle());
        IObjectWrapper view = fragmentProxy.onCreateView(
                LocalMapRenderer.wrap(LayoutInflater.from(RuntimeEnvironment.getApplication())), null, null);
        fragmentProxy.onResume();
        Bundle state = new Bundle();
        fragmentProxy.onSaveInstanceState(state);
        fragmentProxy.onPause();
        assertTrue(LocalMapRenderer.unwrap(view) instanceof View);
        assertEquals(Arrays.asList("onCreate", "onCreateView", "onResume", "onSaveInstanceState", "onPause"),
                ((LocalMapRenderer.FragmentDelegate) fragment).calls);
        assertTrue(creator.getMapCreatorDelegate().fromResource(7) != null);
    }

    @Test
    public void mapAndCameraProxiesCarryMarkersLinesAndCamera() throws Exception {
        ICreator creator = new CreatorProxy(LocalMapRenderer.getCreator(RuntimeEnvironment.getApplication()).asBinder());
        CameraUpdateFactoryDelegateProxy camera = new CameraUpdateFactoryDelegateProxy(creator.getCameraUpdateFactory().asBinder());
        IMapFragmentDelegate fragment = creator.getMapFragmentDelegate(LocalMapRenderer.wrap(null));
        final IGoogleMapDelegate[] ready = new IGoogleMapDelegate[1];
        new MapFragmentDelegateProxy(fragment.asBinder()).getMapAsync(new OnMapReadyCallbackStub() {
            @Override
            public void onMapReady(IGoogleMapDelegate googleMapDelegate) {
                ready[0] = googleMapDelegate;
            }
        });
        com.pellelix.myciti.TestApp.idle();
        LocalMapRenderer.MapDelegate renderer = (LocalMapRenderer.MapDelegate) ready[0];
        GoogleMapDelegateProxy map = new GoogleMapDelegateProxy(renderer.asBinder());

        CameraPosition position = CameraPosition.fromLatLngZoom(new LatLng(-33.9, 18.4), 14);
        map.moveCamera(camera.wrapCameraPosition(position));
        assertEquals(14f, map.getCameraPosition().zoom, 0.001);
        assertEquals(-33.9, map.getCameraPosition().target.latitude, 0.0001);

        MarkerHandle marker = map.addMarker(new MarkerOptions().title("Gardens").position(new LatLng(-33.93, 18.41)));
        assertEquals("Gardens", marker.getTitle());
        map.addPolyline(new PolylineOptions().color(0xFF2E9E44).add(new LatLng(1, 2)).add(new LatLng(3, 4)));
        map.setMyLocationEnabled(true);
        map.setMapType(1);
        assertEquals(1, renderer.markers.size());
        assertEquals(2, renderer.polylines.get(0).getPoints().size());
        assertEquals(0xFF2E9E44, renderer.polylines.get(0).getColor());
        assertTrue(renderer.myLocationEnabled);
        assertEquals(1, renderer.mapType);

        final String[] clicked = new String[1];
        map.setOnInfoWindowClickListener(new InfoWindowClickListenerStub() {
            @Override
            public void onInfoWindowClick(MarkerHandle handle) {
                try {
                    clicked[0] = handle.getTitle();
                } catch (android.os.RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertTrue(renderer.clickInfoWindow("Gardens"));
        assertEquals("Gardens", clicked[0]);

        map.clear();
        assertTrue(renderer.markers.isEmpty());
    }
}
