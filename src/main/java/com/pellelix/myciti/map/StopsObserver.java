/*
 * Reacts to changes in observed content by redrawing the owning fragment's routes on a cleared
 * map, when one exists. It then restarts the stops loader so stop markers are reloaded. Callbacks
 * run on the given handler's thread.
 */
package com.pellelix.myciti.map;

import android.database.ContentObserver;
import android.os.Handler;

import com.pellelix.myciti.R;

class StopsObserver extends ContentObserver {
    final RouteMapFragment owner;
    StopsObserver(RouteMapFragment owner, Handler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (owner.googleMap != null) {
            owner.googleMap.clear();
            owner.drawRoutes();
        }
        owner.getLoaderManager().restartLoader(R.id.loader_map_stops, null, owner);
    }

}
