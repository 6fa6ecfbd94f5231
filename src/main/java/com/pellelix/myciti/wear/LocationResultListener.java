package com.pellelix.myciti.wear;

import com.pellelix.myciti.util.Logger;
import com.google.android.gms.location.LocationResult;

class LocationResultListener extends  com.google.android.gms.location.d_2 {

    final WearDataListenerService service;
    LocationResultListener(WearDataListenerService service) {
        this.service = service;
    }

    @Override
    public void a(LocationResult locationResult) {
        Logger.debug("WearDataListener", "onLocationResult: last: %s, locs: %s [%s]", locationResult.d(), locationResult.e().size(), locationResult);
        service.handleLocation(locationResult.d());
    }
}
