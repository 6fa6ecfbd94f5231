/*
 * Stand-in for the Maps API's SupportMapFragment (the served Maps library is AndroidX-based): a
 * support-v4 Fragment whose map comes from the local renderer through the project's
 * IMapFragmentDelegate.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.OnMapReadyCallbackStub;

public class SupportMapFragment extends Fragment {

    private IMapFragmentDelegate delegate;

    public SupportMapFragment() {
    }

    private IMapFragmentDelegate delegate() throws RemoteException {
        if (delegate == null) {
            delegate = LocalMapRenderer.getCreator().getMapFragmentDelegate(LocalMapRenderer.wrap(this));
        }
        return delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            delegate().onCreate(savedInstanceState);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return (View) LocalMapRenderer.unwrap(delegate().onCreateView(LocalMapRenderer.wrap(inflater),
                    LocalMapRenderer.wrap(container), savedInstanceState));
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            delegate().onStart();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            delegate().onResume();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            delegate().onPause();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            delegate().onStop();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        try {
            delegate().onDestroyView();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            delegate().onDestroy();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        try {
            delegate().onLowMemory();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            delegate().onSaveInstanceState(outState);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * No main-thread check is made, unlike the library, which throws IllegalStateException when
     * this is called off the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        try {
            delegate().getMapAsync(new OnMapReadyCallbackStub() {
                @Override
                public void onMapReady(IGoogleMapDelegate googleMapDelegate) {
                    callback.onMapReady(new GoogleMap(googleMapDelegate));
                }
            });
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
