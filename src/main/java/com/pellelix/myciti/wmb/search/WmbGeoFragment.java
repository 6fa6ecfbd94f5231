/*
 * Shows stops ordered by a distance expression built from the device's location, and lets the user
 * search, map, get directions to or view timetables for them. onCreate either starts location work
 * or asks for the location permission. Once permission is granted, the fused client supplies a
 * last known location, plus periodic updates through WmbGeoLocationCallback between onResume and
 * onPause. Each location lands in onLocationReceived, which updates the info text and reloads the
 * stop cursor. Tapping a stop submits a search by its name, and the result is saved and opened in
 * WmbResultsFragment.
 */
package com.pellelix.myciti.wmb.search;

import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.stop.StopContract;
import com.pellelix.myciti.database.provider.stop.StopCursor;
import com.pellelix.myciti.modules.wmb.models.SearchResult;
import com.pellelix.myciti.map.RouteMapFragment;
import com.pellelix.myciti.screens.wmb.adapters.NearbyStopAdapter;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.CrashReporting;
import com.pellelix.myciti.util.DateUtils;
import com.pellelix.myciti.util.FadeUtils;
import com.pellelix.myciti.util.Logger;
import com.pellelix.myciti.util.MapUtils;
import com.pellelix.myciti.util.PermissionUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WmbGeoFragment extends BaseWmbSearchFragment implements LoaderManager.LoaderCallbacks<Cursor>, NearbyStopAdapter.OnStopMenuItemClickListener {

    private TextView locationInfoView;
    private GridView stopsGrid;
    private NearbyStopAdapter stopsAdapter;

    /**
     * Read both for the info text and for the loader projection; while null, the info text says
     * the location is unavailable and every stop gets a constant distance.
     */
    private Location lastLocation;
    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Whether periodic updates should run between onResume and onPause; it is saved across
     * recreation under req_loc_updates.
     */
    private boolean requestingUpdates = false;

    public static WmbGeoFragment newInstance() {
        return new WmbGeoFragment();
    }

    private void refreshStopsList() {
        // Does nothing while the fragment is not added, since both the text and the loader need it
        // attached.
        if (!isAdded()) {
            return;
        }

        if (locationInfoView != null) {
            locationInfoView.setText(buildLocationInfoText());
        }

        // A started loader is restarted so that onCreateLoader rebuilds the projection with the
        // new location; initLoader alone would keep the existing loader and its old distance
        // column.
        Loader loader = getLoaderManager().getLoader(R.id.loader_wmb_geo_stops);
        if (loader != null && loader.isStarted()) {
            getLoaderManager().restartLoader(R.id.loader_wmb_geo_stops, null, this);
        } else {
            getLoaderManager().initLoader(R.id.loader_wmb_geo_stops, null, this);
        }
    }

    private String buildLocationInfoText() {
        if (!isAdded()) {
            return "";
        }

        if (lastLocation == null) {
            return getString(R.string.wmb_geo_location_unavailable);
        } else {
            // The int cast truncates the accuracy to whole metres, so 12.8 becomes 12.
            return getString(R.string.wmb_geo_location_info,
                    (int) lastLocation.getAccuracy(),
                    DateUtils.relativeTime(lastLocation.getTime()));
        }
    }

    private void scrollParentToStopsPage() {
        Fragment parent = getParentFragment();

        // Only acts when hosted inside WmbPagerFragment; under any other parent nothing scrolls.
        if (parent instanceof WmbPagerFragment) {
            ((WmbPagerFragment) parent).scrollToStopsPage(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the permission is already held, location work starts at once; otherwise the system
        // prompt is shown with request code 1, which onRequestPermissionsResult answers.
        if (PermissionUtil.hasPermissions(getContext(), PermissionUtil.LOCATION_PERMISSION)) {
            beginLocationUpdates();
        } else {
            Analytics.sendEventWithLabel("device", getString(R.string.analytics_action_permission_requested), getString(R.string.analytics_label_permission_location));
            PermissionUtil.requestPermissionsIfNeeded(this, PermissionUtil.LOCATION_PERMISSION, 1);
        }

        // Runs after beginLocationUpdates, so a saved req_loc_updates value overrides the true
        // that method set.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    private void beginLocationUpdates() {
        // The flag is set first, so onResume starts the periodic updates that
        // requestLocationUpdates only prepares.
        requestingUpdates = true;
        requestLocationUpdates();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wmb_geo, container, false);


        locationInfoView = view.findViewById(R.id.location_info);
        stopsGrid = view.findViewById(android.R.id.list);
        // The empty view shows whenever the adapter holds no stops.
        stopsGrid.setEmptyView(view.findViewById(android.R.id.empty));
        return view;
    }

    private void setupStopsGrid() {
        stopsAdapter = new NearbyStopAdapter(getActivity(), this);
        stopsGrid.setAdapter(stopsAdapter);

        // Searches by the text in the tapped cell's stop_name view, not by the adapter's row data.
        stopsGrid.setOnItemClickListener((parent, view, position, id) -> submitSearch(((TextView) view.findViewById(R.id.stop_name)).getText()));
    }

    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        locationCallback = new WmbGeoLocationCallback(this);
        // Asks for high accuracy every 5000 ms; the request is stored here and is only registered
        // with the client in startLocationUpdates.
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(5000L);

        locationRequest = request;

        // Delivers the last known location once; it may be null, which onLocationReceived stores
        // as having no location.
        locationClient.getLastLocation()
                .addOnSuccessListener((Location location) -> onLocationReceived(location));
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Does nothing until requestLocationUpdates has created the client, for example while the
        // permission is still missing.
        if (locationClient != null) {
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    private void stopLocationUpdates() {
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, as when the prompt is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Analytics.sendEventWithLabel("device", getString(R.string.analytics_action_permission_granted), getString(R.string.analytics_label_permission_location));
                    beginLocationUpdates();
                } else {
                    // On denial, the parent pager moves to its stops page.
                    scrollParentToStopsPage();
                    Analytics.sendEventWithLabel("device", getString(R.string.analytics_action_permission_denied), getString(R.string.analytics_label_permission_location));
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The overlay stays visible until onLoadFinished delivers a stop cursor.
        FadeUtils.fadeIn(loadingOverlay);
        setupStopsGrid();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("req_loc_updates", requestingUpdates);

        super.onSaveInstanceState(outState);
    }

    private void restoreState(Bundle savedState) {
        // Checks for the key first, so a bundle without it leaves the field as it was.
        if (savedState.keySet().contains("req_loc_updates")) {
            requestingUpdates = savedState.getBoolean("req_loc_updates", true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.debug("WmbGeoFragment", "onResume: startUpdates: %s", requestingUpdates);

        if (requestingUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.debug("WmbGeoFragment", "onPause");

        // Updates are removed on every pause, whatever requestingUpdates holds; onResume restarts
        // them only when the flag is set.
        stopLocationUpdates();
    }

    void onLocationReceived(Location location) {
        this.lastLocation = location;
        refreshStopsList();
    }

    @Override
    public boolean onStopMenuAction(MenuItem item, int position, long id) {
        StopCursor stop;

        // Returning false leaves items from other menu groups to other handlers.
        if (item.getGroupId() != R.id.context_menu_group_wmb_geo) {
            return false;
        }

        // Ignores positions that the adapter cannot resolve to a stop.
        if ((stop = stopsAdapter.getItem(position)) == null) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.action_get_directions:
                Analytics.sendEventWithLabel("wmb", getString(R.string.action_get_directions), stop.getDescription());

                try {
                    // Uses the stop's stored coordinates directly, unlike showDirectionsTo, which
                    // looks the stop up by name.
                    startActivity(MapUtils.mapsIntent(new LatLng(stop.getGtfsLat(), stop.getGtfsLng()), stop.getGtfsStopName()));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), R.string.google_maps_required, Toast.LENGTH_LONG).show();
                    CrashReporting.logException(ex);
                }

                return true;

            case R.id.action_show_on_map:
                Analytics.sendEventWithLabel("wmb", getString(R.string.action_show_on_map), stop.getDescription());
                showInMainActivity(RouteMapFragment.newInstanceForStop(stop.getStopId(), new LatLng(stop.getGtfsLat(), stop.getGtfsLng())), true);
                return true;

            case R.id.action_show_timetable:
                showTimetable(stop.getGtfsStopName());
                return true;
        }

        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (!isAdded()) {
            // Returns null when the fragment is detached or when the id is any other loader's.
            return null;
        }

        CursorLoader loader = null;

        if (id == R.id.loader_wmb_geo_stops) {
            List<String> projection = new ArrayList<>(Arrays.asList(StopContract.PROJECTION));

            // Without a location every row gets distance -1, so the ordering falls through to
            // gtfs_stop_name alone.
            if (lastLocation == null) {
                projection.add("-1 AS " + "distance");
            } else {
                projection.add(MapUtils.sphericalDistanceFormula(lastLocation.getLatitude(), lastLocation.getLongitude()) + " AS distance");
            }
            // Orders by the distance column descending, then by stop name.
            loader = new CursorLoader(getActivity(), StopContract.CONTENT_URI, projection.toArray(new String[projection.size()]), null, null, "distance DESC, gtfs_stop_name");
        }

        return loader;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getScreenNameResId() {
        return -1;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (!isAdded()) {
            return;
        }

        if (loader.getId() == R.id.loader_wmb_geo_stops) {
            stopsAdapter.swapCursor(data);
            // Fades the overlay out on every finished load, which covers the load started while it
            // was shown in onViewCreated.
            FadeUtils.fadeOut(loadingOverlay);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (!isAdded()) {
            return;
        }

        if (loader.getId() == R.id.loader_wmb_geo_stops) {
            // Clears the adapter so it no longer holds the released cursor.
            stopsAdapter.swapCursor(null);
        }
    }

    @Override
    protected void onSearchResult(SearchResult results) {
        // saveResults runs before the results fragment receives the object.
        results.saveResults(getActivity());
        showInMainActivity(WmbResultsFragment.newInstance(results), true);
    }
}
