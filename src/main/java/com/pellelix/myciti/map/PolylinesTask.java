/*
 * Runs the owning fragment's buildRoutes over the map shape cursor on a background thread and
 * resolves with its polyline options keyed by string; it publishes no progress despite the Double
 * type.
 */
package com.pellelix.myciti.map;

import com.pellelix.myciti.database.provider.mapshape.MapShapeCursor;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Map;

import org.jdeferred.android.DeferredAsyncTask;

class PolylinesTask extends DeferredAsyncTask<Void, Double, Map<String, PolylineOptions>> {
    final RouteMapFragment owner;
    final MapShapeCursor routeData;

    PolylinesTask(RouteMapFragment owner, MapShapeCursor routeData) {
        super();
        this.owner = owner;
        this.routeData = routeData;
    }

    @Override
    protected Map<String, PolylineOptions> doInBackgroundSafe(Void... voids) {
        return owner.buildRoutes(routeData);
    }
}
