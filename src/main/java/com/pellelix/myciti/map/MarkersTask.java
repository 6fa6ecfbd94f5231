/*
 * Builds stop marker data on a background thread by calling the owning fragment's buildStops on
 * the stop cursor given at construction. The task resolves with a map from integers to pairs of a
 * string set and marker options. The Double progress type is declared, but no progress is
 * published here.
 */
package com.pellelix.myciti.map;

import android.util.Pair;

import com.pellelix.myciti.database.provider.stop.StopCursor;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;
import java.util.Set;

import org.jdeferred.android.DeferredAsyncTask;

class MarkersTask extends DeferredAsyncTask<Void, Double,
        Map<Integer, Pair<Set<String>, MarkerOptions>>> {
    final RouteMapFragment owner;
    final StopCursor markerData;

    MarkersTask(RouteMapFragment owner, StopCursor markerData) {
        super();
        this.owner = owner;
        this.markerData = markerData;
    }

    @Override
    protected Map<Integer, Pair<Set<String>, MarkerOptions>> doInBackgroundSafe(Void... voids) {
        // Runs on a background thread, so buildStops must not touch the map or views.
        return owner.buildStops(markerData);
    }
}
