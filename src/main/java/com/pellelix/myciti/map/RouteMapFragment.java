/*
 * Shows transit routes as coloured lines and stops as markers on a Google map, filtered by the
 * user's route selection, and can centre on and highlight one requested stop. Two loaders feed the
 * data: shape rows and stop rows are turned into polyline and marker options by deferred tasks,
 * kept in fields, and drawn once the asynchronously requested map exists. A stop request waits in
 * selectedStopId until both the map and that stop's marker are present, then is drawn with its
 * info window open. Tapping an info window opens an action list for directions, timetables or live
 * bus search for that stop's name.
 */
package com.pellelix.myciti.map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pellelix.myciti.MainActivity;
import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.mapshape.MapShapeColumns;
import com.pellelix.myciti.database.provider.mapshape.MapShapeCursor;
import com.pellelix.myciti.database.provider.stop.StopCursor;
import com.pellelix.myciti.loader.StopsLoader;
import com.pellelix.myciti.modules.wmb.models.SearchResult;
import com.pellelix.myciti.adapter.ActionAdapter;
import com.pellelix.myciti.model.ActionItem;
import com.pellelix.myciti.timetable.RouteSelectAdapter;
import com.pellelix.myciti.wmb.search.WmbResultsFragment;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.NavigationHelper;
import com.pellelix.myciti.util.PermissionUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.perf.metrics.Trace;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredManager;

/**
 * Acts as the map fragment, the callbacks for both map loaders, the click listener for a stop's
 * action dialog and the listener for changes in the route selection dialog.
 */
public class RouteMapFragment extends SupportMapFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        DialogInterface.OnClickListener,
        RouteSelectionDialog.OnRouteSelectionChangeListener
{

    private static final String TAG = "MyCitiMapFragment";

    /**
     * Define initial camera target and zoom
     */
    private LatLng cameraTarget = new LatLng(-33.922423, 18.422499);
    /**
     * Fallback zoom, replaced by the saved camera zoom in onCreate and used again when the state
     * is saved before the map has arrived.
     */
    private float cameraZoom = 14;
    /**
     * Set once the camera has been placed by restored state, a requested stop or the first
     * location fix, so later location updates never move the camera again.
     */
    private boolean cameraPositioned;

    /**
     * Set by onLoaderReady for its loader and reset once both are set, so a pending stop is shown
     * after both data sets have been rebuilt.
     */
    private boolean stopsLoaded = false;
    private boolean shapesLoaded = false;

    GoogleMap googleMap;
    private ActionAdapter actionAdapter;

    /**
     * Zero means no stop requested, a positive id means a stop waits to be shown, and -1 means the
     * requested stop has already been shown and must not be reopened.
     */
    private int selectedStopId = 0;
    private LatLng requestedLatLng = null;

    private String selectedStopName = null;

    /**
     * Polyline options keyed by route id, replaced only by a non-empty build result.
     */
    private Map<String, PolylineOptions> routePolylines = new HashMap<>();
    /**
     * Marker options keyed by stop id, each paired with the set of route ids serving that stop;
     * insertion order follows the stop cursor.
     */
    private Map<Integer, Pair<Set<String>, MarkerOptions>> stopMarkers = new LinkedHashMap<>();

    /**
     * Route ids chosen by the user; an empty set means every route and every stop is drawn.
     */
    private Set<String> selectedRoutes = new HashSet<>();
    private RouteSelectionDialog routeSelectDialog;

    private int routeLineWidth;

    /**
     * True while a getMapAsync request is outstanding, so recreating the view does not issue a
     * second request.
     */
    private boolean mapRequested;
    private ContentObserver mapDataObserver;

    /**
     * The content observer is registered on this URI only between onResume and onPause.
     */
    public static final Uri mapDataUri = Uri.parse("content://com.pellelix.myciti.provider/map_data_loaded");

    public static RouteMapFragment newInstance()
    {
        return new RouteMapFragment();
    }

    /**
     * Passes the stop id and position as arguments; onCreate copies them into the pending-stop
     * fields.
     */
    public static RouteMapFragment newInstanceForStop(Integer stopId, LatLng latLng)
    {
        Bundle args = new Bundle();
        args.putInt("stopId", stopId);
        args.putParcelable("latLng", latLng);

        RouteMapFragment fragment = new RouteMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Configures the map: location layer, map type, camera and listeners.
     */
    @SuppressLint("MissingPermission")
    private void setupMap()
    {
        // With the location permission the blue location dot is enabled at once; otherwise request
        // code 1 is used, which onRequestPermissionsResult matches to enable it later.
        if (PermissionUtil.hasPermissions(getContext(), PermissionUtil.LOCATION_PERMISSION)) {
            googleMap.setMyLocationEnabled(true);
        } else {
            Analytics.sendEventWithLabel(
                    "device",
                    getString(R.string.analytics_action_permission_requested),
                    getString(R.string.analytics_label_permission_location)
            );
            PermissionUtil.requestPermissionsIfNeeded(this, PermissionUtil.LOCATION_PERMISSION, 1);
        }

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Moves without animation to the saved camera, or to the default target and zoom when
        // nothing was saved.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(cameraTarget, cameraZoom)));

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker)
            {
                // The title is the stop name from the marker options, trimmed and kept in a field
                // because the action click handler matches stops by this name, not by id.
                selectedStopName = marker.getTitle();
                selectedStopName = selectedStopName.trim();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(selectedStopName);
                builder.setAdapter(actionAdapter, RouteMapFragment.this);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
            }
        });

        // A requested stop gets a slower 2.5 second animation at zoom 15, but only when no saved
        // camera was restored; after a restore cameraPositioned is already true and the saved view
        // wins.
        if (!cameraPositioned && selectedStopId > 0 && requestedLatLng != null) {
            cameraPositioned = true;
            animateCamera(requestedLatLng, 15, 2500);
        }

        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location)
            {
                // if this is the first user location received,
                // zoom in to the location so the user can see it on the map
                if (!cameraPositioned) {
                    cameraPositioned = true;
                    moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), 15);
                }
            }
        });
    }

    /**
     * Called when the fragment is starting.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // set up selected stop info requested or found from a previous save state
        Bundle args = getArguments();
        if (args != null) {
            // Arguments are read before saved state so that a restored "haveSelectedStop" flag can
            // override the requested id below.
            selectedStopId = args.getInt("stopId");
            requestedLatLng = args.getParcelable("latLng");
        }

        if (savedInstanceState != null) {

            CameraPosition cameraPosition = savedInstanceState.getParcelable("cameraPosition");
            if (cameraPosition != null) {
                cameraTarget = cameraPosition.target;
                cameraZoom = cameraPosition.zoom;
                cameraPositioned = true;
            }

            // When the stop had already been shown before recreation, -1 stops showPendingStop
            // from selecting it and reopening its info window again.
            if (savedInstanceState.getBoolean("haveSelectedStop")) {
                selectedStopId = -1;
            }
        }

        Resources resources = getActivity().getResources();
        // The width is read once here and applied to every polyline built by buildRoutes.
        routeLineWidth = resources.getDimensionPixelSize(R.dimen.map_route_line_width);

        // The observer is only created here; it is registered and unregistered in onResume and
        // onPause.
        mapDataObserver = new StopsObserver(this, new Handler());

        // restartLoader rather than initLoader discards any earlier loader with this id, so both
        // data sets are queried again on each creation.
        getLoaderManager().restartLoader(R.id.loader_map_stops, null, this);
        getLoaderManager().restartLoader(R.id.loader_map_shapes, null, this);
    }

    /**
     * Instantiate and return a new Loader for the given ID.
     *
     * @param id The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        switch (id) {

            case R.id.loader_map_stops:
                // One row per stop, with the ids of all routes serving it comma-joined into
                // "routes"; the LEFT JOIN keeps stops that have no timetable rows, giving them a
                // null routes value that buildStops turns into an empty set.
                return new StopsLoader(getActivity(),
                        "SELECT stop.stop_id, stop.gtfs_stop_name, stop.gtfs_lat, stop.gtfs_lng, stop.is_station, GROUP_CONCAT(DISTINCT timetable.route_id) AS routes FROM stop LEFT JOIN timetable ON stop.stop_id = timetable.stop_id GROUP BY stop.stop_id");

            case R.id.loader_map_shapes:
                // Sorting by route id and then sequence keeps each route's points together and in
                // drawing order, which buildRoutes needs to split the rows into one polyline per
                // route.
                return new CursorLoader(getActivity(), MapShapeColumns.CONTENT_URI, MapShapeColumns.PROJECTION, null, null,
                        "route_id DESC, sequence ASC");
        }

        // Any other loader id gets no loader.
        return null;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The map view is wrapped in a RelativeLayout so the select-routes button layout can be
        // inflated on top of it.
        View mapView = super.onCreateView(inflater, container, savedInstanceState);

        RelativeLayout view = new RelativeLayout(getActivity());
        view.addView(mapView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        inflater.inflate(R.layout.map_button_select_routes, view, true);

        // The overlay layout must provide a view with id android.R.id.button1, or the listener
        // call below fails.
        View button = view.findViewById(android.R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                showRouteSelectDialog();
            }
        });

        return view;
    }

    /**
     * Called when a previously created loader is being reset,
     * and thus making its data unavailable.
     *
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Check if fragment is attached to activity
        if (!isAdded()) {
            return;
        }

        switch (loader.getId()) {

            case R.id.loader_map_shapes:
            case R.id.loader_map_stops:
                // Clearing removes all drawn polylines and markers, but the built options stay in
                // the fields and are drawn again by the next draw call.
                if (googleMap != null) {
                    googleMap.clear();
                }
                break;
        }
    }

    /**
     * Called when the Fragment is no longer resumed.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        final ContentResolver resolver = getActivity().getContentResolver();
        // Unregistering on pause pairs with the registration in onResume, so the observer only
        // reacts while the map is in the foreground.
        resolver.unregisterContentObserver(mapDataObserver);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 1) {
            // An empty result array means the request was interrupted, and it is reported as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Analytics.sendEventWithLabel(
                        "device",
                        getString(R.string.analytics_action_permission_granted),
                        getString(R.string.analytics_label_permission_location)
                );
                googleMap.setMyLocationEnabled(true);
            } else {
                Analytics.sendEventWithLabel(
                        "device",
                        getString(R.string.analytics_action_permission_denied),
                        getString(R.string.analytics_label_permission_location)
                );
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called when the Fragment is visible to the user.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        getActivity().setTitle(R.string.title_screen_map);

        final ContentResolver resolver = getActivity().getContentResolver();
        resolver.registerContentObserver(mapDataUri, false, mapDataObserver);
    }

    /**
     * Called to retrieve per-instance state from an fragment before being killed
     * so that the state can be restored in {@link #onCreate(Bundle)}.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (googleMap != null) {
            outState.putParcelable("cameraPosition", googleMap.getCameraPosition());
        } else {
            // Before the map exists the fallback position is saved with zero tilt and bearing, so
            // onCreate still restores a camera and marks it positioned.
            outState.putParcelable("cameraPosition", new CameraPosition(cameraTarget, cameraZoom, 0, 0));
        }

        // Only the "already shown" sentinel is saved; a pending positive id is instead recovered
        // from the fragment arguments in onCreate.
        outState.putBoolean("haveSelectedStop", selectedStopId == -1);
    }

    /**
     * Records the map screen view.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        Analytics.sendScreenView(getActivity(), getString(R.string.analytics_screen_map));
    }

    /**
     * Called immediately after {@link #onCreateView}
     * has returned, but before any saved state has been restored in to the view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Avoid requesting the map multiple times
        if (googleMap == null && !mapRequested) {
            mapRequested = true;
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map)
                {
                    // Reset map requested flag
                    // Saves map instance to global variable
                    mapRequested = false;
                    googleMap = map;

                    if (googleMap != null) {
                        // Order matters: initRouteSelector must load the stored selection before
                        // the draw calls, and showPendingStop needs both the map and the loaded
                        // markers.
                        actionAdapter = new ActionAdapter(getActivity());
                        setupMap();
                        initRouteSelector();
                        // Routes and stops that loaded before the map arrived are drawn now, and
                        // a pending stop is shown if its marker has loaded.
                        drawRoutes();
                        drawStops();
                        showPendingStop();
                    } else {
                        Log.e(TAG, "Failed to get map from fragment");
                    }

                }
            });
        }
    }

    /**
     * Add route lines to the map
     */
    private void loadRoutes(final MapShapeCursor mapShapeCursor)
    {
        // The done callback replaces routePolylines only when at least one route was built; an
        // empty result keeps the previous lines and does not mark the shapes loader ready.
        if (mapShapeCursor == null) {
            return;
        }

        Promise deferred = new AndroidDeferredManager().when(new PolylinesTask(this, mapShapeCursor));
        deferred.done(new DoneCallback<Map<String, PolylineOptions>>() {

            @Override
            public void onDone(Map<String, PolylineOptions> polylines)
            {
                // With no polylines nothing is stored, so onLoaderReady never sees this loader and
                // a pending stop waits for a later non-empty load.
                if (polylines.size() > 0) {
                    routePolylines = polylines;

                    // Now draw the routes on the map
                    // using the current route selection. Before the map has arrived, onMapReady
                    // draws them instead.
                    if (googleMap != null) {
                        drawRoutes();
                    }

                    onLoaderReady(R.id.loader_map_shapes);
                }
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable rejection)
            {
                // The failure is shown to the user and logged, and no loader-ready flag is set.
                Toast.makeText(getActivity(), "Failed to draw bus routes on map.", Toast.LENGTH_LONG).show();
                MyCitiApplication.logError(rejection);
            }
        });
    }

    private void loadStops(StopCursor stopCursor)
    {
        if (stopCursor == null) {
            return;
        }

        // Same flow as loadRoutes: the marker map is built by MarkersTask, and the done callback
        // stores it, draws it when the map exists and marks the stops loader ready.
        Promise deferred = new AndroidDeferredManager().when(new MarkersTask(this, stopCursor));
        deferred.done(new DoneCallback<Map<Integer, Pair<Set<String>, MarkerOptions>>>() {

            @Override
            public void onDone(Map<Integer, Pair<Set<String>, MarkerOptions>> markers)
            {
                // An empty marker map keeps the previous markers and does not count toward
                // onLoaderReady.
                if (markers.size() > 0) {
                    stopMarkers = markers;

                    // Now draw the stops on the map
                    // using the current route selection. Before the map has arrived, onMapReady
                    // draws them instead.
                    if (googleMap != null) {
                        drawStops();
                    }

                    onLoaderReady(R.id.loader_map_stops);
                }
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable rejection)
            {
                Toast.makeText(getActivity(), "Failed to draw bus stops on map.", Toast.LENGTH_LONG).show();
                MyCitiApplication.logError(rejection);
            }
        });
    }

    /**
     * Shows the stop given in the bundle on the map
     *
     * @param args Bundle
     */
    public void showStop(Bundle args)
    {
        // The request is always stored first, so when the fragment is hidden or detached,
        // showPendingStop selects it later from onMapReady or onLoaderReady.
        selectedStopId = args.getInt("stopId");
        requestedLatLng = args.getParcelable("latLng");

        if (isAdded() && isVisible()) {
            // selectStop returns early when the map or the stop's marker is missing, leaving the
            // id pending while the camera animation is still attempted.
            moveCamera(requestedLatLng, 15);
            selectStop();
        }
    }

    private void onLoaderReady(int loaderId)
    {
        // Each id sets its own flag; a stop is shown only after both the stops and the shapes
        // loads have completed since the last reset.
        if (loaderId == R.id.loader_map_stops) {
            stopsLoaded = true;
        }

        if (loaderId == R.id.loader_map_shapes) {
            shapesLoaded = true;
        }

        if (stopsLoaded && shapesLoaded) {
            showPendingStop();
            // Resetting both flags means later reloads have to finish in pairs again before a
            // pending stop is retried.
            stopsLoaded = false;
            shapesLoaded = false;
        }
    }

    @Override
    public void onRouteSelectionChanged(Set<String> selected)
    {
        try {
            // The new selection is kept even when drawing fails, for example when googleMap is
            // still null before onMapReady; the exception is logged as a warning and the next draw
            // uses the stored set.
            selectedRoutes = selected;
            googleMap.clear();
            drawRoutes();
            drawStops();
        } catch (Exception e) {
            Log.w(TAG, "Not ready to draw");
        }
    }

    private void moveCamera(LatLng latLng, float zoom)
    {
        // Default one-second animation used for location fixes and showStop.
        animateCamera(latLng, zoom, 1000);
    }

    private void animateCamera(LatLng latLng, float zoom, int durationMs)
    {
        // A null googleMap makes animateCamera throw, which is logged instead of crashing, so
        // camera requests before the map arrives are dropped.
        try {
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(latLng, zoom));
            googleMap.animateCamera(update, durationMs, null);
        } catch (NullPointerException e) {
            MyCitiApplication.logError(e);
        }
    }

    /**
     * Select and draw route on the map for a given stop
     */
    private void selectStop()
    {
        // Before the map has arrived, or while the stop is not among the loaded markers, the stop
        // stays pending; showPendingStop selects it once the map and its marker are there.
        if (googleMap == null || !stopMarkers.containsKey(selectedStopId)) {
            return;
        }

        googleMap.clear();

        // The key was checked above, so the pair is present.
        Pair<Set<String>, MarkerOptions> markerOptionsPair = stopMarkers.get(selectedStopId);
        Set<String> stopRoutes = markerOptionsPair.first;
        // If none of the stop's routes are selected, they are added and saved so the stop's marker
        // passes the filter in drawStops. An empty selection is disjoint from any set, so a stop
        // on routes A and B turns "show all" into {A, B}.
        if (Collections.disjoint(selectedRoutes, stopRoutes)) {
            selectedRoutes.addAll(stopRoutes);
            RouteSelectionDialog.setRouteSelection(getActivity(), selectedRoutes);
        }

        // Now draw on the map
        drawRoutes();

        // drawStops must run while selectedStopId still holds the stop's id, because that is how
        // it finds the marker whose info window to open.
        drawStops();

        // Reset
        selectedStopId = -1;
    }

    private void showPendingStop()
    {
        // Only positive ids are pending; zero means nothing was requested and -1 means the stop
        // was already shown.
        if (selectedStopId > 0) {
            selectStop();
        }
    }

    /**
     * Draw route polylines on map for selected routes
     */
    final void drawRoutes()
    {
        // Drawing time is recorded both as a performance trace and as an analytics timing event.
        Trace trace = Analytics.startTrace("map-draw-routes");
        trace.start();

        long start = System.currentTimeMillis();
        // Lines are added on top of what the map already shows; callers clear the map first when
        // redrawing.
        final Set<Map.Entry<String, PolylineOptions>> entrySet = routePolylines.entrySet();
        for (Map.Entry<String, PolylineOptions> entry : entrySet) {
            // Only draw the polyline if the shape is in the selected routes
            // Or if no shape ids(selectedRoutes) have been supplied just draw all
            if (selectedRoutes.isEmpty() || selectedRoutes.contains(entry.getKey())) {
                googleMap.addPolyline(entry.getValue());
            }
        }
        Analytics.sendTiming("drawing", "Draw routes on map",
                System.currentTimeMillis() - start);

        trace.stop();
    }

    /**
     * Draw stop markers on map for selected routes
     */
    private void drawStops()
    {
        Trace trace = Analytics.startTrace("map-draw-stops");
        trace.start();

        long start = System.currentTimeMillis();
        // The marker map is a LinkedHashMap, so markers are added in stop-cursor order.
        final Set<Map.Entry<Integer, Pair<Set<String>, MarkerOptions>>> entrySet = stopMarkers.entrySet();

        for (Map.Entry<Integer, Pair<Set<String>, MarkerOptions>> entry : entrySet) {

            Pair<Set<String>, MarkerOptions> markerOptionsPair = entry.getValue();

            Set<String> stopRoutes = markerOptionsPair.first;

            // Only draw the stop marker if one of its routes is selected,
            // or if no routes are selected at all
            if (selectedRoutes.isEmpty() || !Collections.disjoint(selectedRoutes, stopRoutes)) {

                Marker marker = googleMap.addMarker(markerOptionsPair.second);

                // Check if user requested stop
                if (selectedStopId > 0 && selectedStopId == entry.getKey()) {
                    // The info window opens only when the requested stop's marker passes the route
                    // filter; selectStop makes sure that is so by extending the selection
                    // beforehand.
                    marker.showInfoWindow();
                }
            }
        }

        Analytics.sendTiming("drawing", "Draw stops on map",
                System.currentTimeMillis() - start);

        trace.stop();
    }

    /**
     * Build the map polylines from the map shape cursor
     *
     * @return Map
     */
    Map<String, PolylineOptions> buildRoutes(MapShapeCursor cursor)
    {
        Trace trace = Analytics.startTrace("map-build-routes");
        trace.start();

        long start = System.currentTimeMillis();
        Map<String, PolylineOptions> polylines = new HashMap<>();
        // Starting from the empty string makes the first row open a new line; a row whose route id
        // is itself empty would not start one while line is null, and its point is dropped.
        String currentRouteId = "";
        PolylineOptions line = null;
        while (cursor.moveToNext()) {

            String shapeId = cursor.getRouteId();

            // A new route id closes the previous line and starts another. Rows for one route must
            // be contiguous: if route "A" showed up again after "B", its second run would replace
            // the first in the map.
            if (!shapeId.equals(currentRouteId)) {
                if (line != null) {
                    polylines.put(currentRouteId, line);
                }

                line = new PolylineOptions();
                line.width(routeLineWidth);
                // The colour column is read from the first row of each route and prefixed with
                // "#"; Color.parseColor throws IllegalArgumentException for a value it cannot
                // parse.
                line.color(Color.parseColor("#" + cursor.getRouteColour()));

                currentRouteId = shapeId;
            }
            if (line != null) {
                line.add(new LatLng(cursor.getLat(), cursor.getLng()));
            }
        }

        // The last route has no following row to close it, so it is stored here; with no rows at
        // all line is still null and an empty map is returned.
        if (line != null) {
            polylines.put(currentRouteId, line);
        }

        Analytics.sendTiming("processing", "Build routes for map",
                System.currentTimeMillis() - start);

        trace.stop();

        return polylines;
    }

    /**
     * Build the map markers from the stop table
     *
     * @return Map
     */
    Map<Integer, Pair<Set<String>, MarkerOptions>> buildStops(StopCursor cursor)
    {
        Trace trace = Analytics.startTrace("map-build-stops");
        trace.start();

        long start = System.currentTimeMillis();
        Map<Integer, Pair<Set<String>, MarkerOptions>> markers = new LinkedHashMap<>();

        // Define the bitmap icons for marker
        BitmapDescriptor stationIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_red);
        BitmapDescriptor stopIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker_blue);

        while (cursor.moveToNext()) {

            // "routes" is the GROUP_CONCAT column from the stops query, for example "101,102"
            // becoming the set {"101", "102"}; it is null for a stop with no timetable rows.
            String routeIds = cursor.getString(cursor.getColumnIndex("routes"));
            Set<String> stopRoutes;
            if (routeIds == null) {
                stopRoutes = new HashSet<>();
            } else {
                String[] split = routeIds.split(",");
                stopRoutes = new HashSet<>(split.length);
                stopRoutes.addAll(Arrays.asList(split));
            }

            Integer stopId = cursor.getStopId();
            MarkerOptions stopMarker = new MarkerOptions();
            stopMarker.title(cursor.getGtfsStopName());
            // Markers are semi-transparent and flat, with the station or stop icon chosen by the
            // is_station flag.
            stopMarker.alpha(0.6f);
            stopMarker.flat(true);
            double lat = cursor.getGtfsLat();
            double lng = cursor.getGtfsLng();
            stopMarker.position(new LatLng(lat, lng));
            stopMarker.icon(cursor.isStation() ? stationIcon : stopIcon);

            // A repeated stop id would replace the earlier entry but keep its original position in
            // the LinkedHashMap.
            markers.put(stopId, Pair.create(stopRoutes, stopMarker));
        }

        Analytics.sendTiming("processing", "Build stops for map",
                System.currentTimeMillis() - start);

        trace.stop();

        return markers;
    }

    private void initRouteSelector()
    {
        // The dialog is only created here, once the map is ready, so showRouteSelectDialog hits
        // the null pointer branch if the button is pressed before then.
        routeSelectDialog = RouteSelectionDialog.newInstance();
        routeSelectDialog.setTargetFragment(this, 0);

        // Load the routes the user has previously selected
        selectedRoutes = RouteSelectionDialog.getRouteSelection(getActivity());
    }

    /**
     * Handles the action the user picked in a stop's action dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // `which` is the position in the ActionAdapter that the info-window dialog was built with,
        // and all actions below work on selectedStopName captured there.
        ActionItem action = (ActionItem) actionAdapter.getItem(which);

        switch (action.id)
        {
            case R.id.action_get_directions:

                // A null intent means the helper found no stop for this name, and a toast tells
                // the user so.
                Intent intent = NavigationHelper.getStopIntent(getActivity(), selectedStopName);

                if (intent != null) {
                    try {
                        Analytics.sendEventWithLabel("map",
                                getString(R.string.action_get_directions), selectedStopName);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), R.string.google_maps_required, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Can't find a stop with the name " + selectedStopName + ".",
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.action_show_timetable:

                List<Map<String, Object>> data = NavigationHelper.getRouteTimetable(getActivity(), selectedStopName);

                // No matching rows shows a toast, one match opens its timetable at once, and
                // several matches let the user pick from a second dialog.
                if (data.size() > 0) {

                    if (data.size() == 1) {

                        Map<String, Object> routeData = data.get(0);

                        ((MainActivity) getActivity()).showFragment(NavigationHelper.timetableFragmentFromMap(routeData), true);
                        Analytics.sendEventWithLabel("map",
                                getString(R.string.action_show_timetable), selectedStopName);
                    }
                    // Several matches for the same name so
                    // let the user choose which timetable to show
                    else {

                        final RouteSelectAdapter adapter = new RouteSelectAdapter(
                                getActivity(), data);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.title_screen_timetable_for_route, selectedStopName));
                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Items come from the list passed to RouteSelectAdapter, so each
                                // one is one of the route maps returned by getRouteTimetable.
                                @SuppressWarnings("unchecked")
                                Map<String, Object> routeData = (Map<String, Object>) adapter.getItem(which);

                                ((MainActivity) getActivity()).showFragment(NavigationHelper.timetableFragmentFromMap(routeData), true);
                                Analytics.sendEventWithLabel("map",
                                        getString(R.string.action_show_timetable), selectedStopName);
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.create().show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Can't find a stop with the name " + selectedStopName + ".",
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.action_wheres_my_bus:

                SearchResult result = new SearchResult();
                // The results fragment is told to run the stop-name search itself when it resumes.
                result.queryOnResume = true;
                result.query = selectedStopName;

                // Launch fragment with search results for selected stop
                ((MainActivity) getActivity()).showFragment(WmbResultsFragment.newInstance(result), true);

                Analytics.sendEventWithLabel(
                        "map",
                        getString(R.string.action_wheres_my_bus),
                        result.query
                );
        }
    }

    /**
     * Displays a map routes dialog to the user
     */
    private void showRouteSelectDialog()
    {
        try {
            // An already added dialog is turned into an IllegalStateException on purpose, so this
            // case and a failing show() both reach the diagnostic logging below.
            if (!routeSelectDialog.isAdded()) {
                // Pending transactions are run first so that the fragment manager is up to date
                // before the dialog is shown.
                getFragmentManager().executePendingTransactions();

                routeSelectDialog.show(getFragmentManager(), TAG);
                Analytics.sendEvent("map", getString(R.string.action_select_map_routes));
            } else {
                throw new IllegalStateException("Fragment already added");
            }
        } catch (IllegalStateException e) {

            // Logs the dialog's lifecycle flags together with the exception message, so the state
            // that blocked the dialog can be seen in the error log.
            StringBuilder msgBuilder = new StringBuilder()
                    .append("Could not show map routes dialog: ")
                    .append(e.getMessage())
                    .append(".\nDialog isAdded: ").append(routeSelectDialog.isAdded())
                    .append("\nisVisible: ").append(routeSelectDialog.isVisible())
                    .append("\nisInLayout: ").append(routeSelectDialog.isInLayout())
                    .append("\nisDetached: ").append(routeSelectDialog.isDetached())
                    .append("\nisHidden: ").append(routeSelectDialog.isHidden())
                    .append("\nisResumed: ").append(routeSelectDialog.isResumed())
                    .append("\nisRemoving: ").append(routeSelectDialog.isRemoving());
            MyCitiApplication.logError(new RuntimeException(msgBuilder.toString()));

        } catch (NullPointerException e) {
            // Reached when routeSelectDialog is still null, that is before onMapReady has called
            // initRouteSelector.
            MyCitiApplication.logError(e);
        }
    }



    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Results that arrive after detach, or as a null cursor, are ignored and the previously
        // built data stays in place.
        if (!isAdded() || data == null) {
            return;
        }

        switch (loader.getId()) {

            case R.id.loader_map_shapes:

                // The raw cursor is wrapped in the typed shape cursor, and the polylines are then
                // built by the deferred task in loadRoutes.
                MapShapeCursor busRouteCursor = new MapShapeCursor(data);
                loadRoutes(busRouteCursor);

                break;

            case R.id.loader_map_stops:

                // Stop rows are wrapped the same way, and loadStops turns them into markers.
                StopCursor stopCursor = new StopCursor(data);
                loadStops(stopCursor);

                break;
        }
    }

}
