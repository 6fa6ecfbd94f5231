/*
 * Exercises the wearable data listener service by sending it message events and reading back the
 * data items it puts. message builds an event that carries only a path and an empty payload.
 * lastItem takes the newest entry in the data client's requests list, checks its path and decodes
 * its DataMap. The stops test first stores a favourite search and feeds in a location fix, because
 * the reply puts favourites first and then orders stops by distance.
 */
package com.pellelix.myciti.wear;

import android.location.Location;
import android.net.Uri;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.TestApp;
import com.pellelix.myciti.database.provider.search.WmbSearchUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class WearDataListenerServiceTest {

    static MessageEvent message(final String path) {
        return new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return new byte[0];
            }
        };
    }

    /**
     * Always reads the most recent request, so each check must follow the message that produced it
     * and the TestApp.idle call after it.
     */
    static DataMap lastItem(String path) {
        DataClient client = Wearable.getDataClient(RuntimeEnvironment.getApplication());
        PutDataRequest request = client.requests.get(client.requests.size() - 1);
        assertEquals(path, request.getUri().getPath());
        return DataMap.fromByteArray(request.getData());
    }

    @Test
    public void stopsRequestSendsTheStopsNearestFirstWithFavouritesInFront() throws Exception {
        // A favourite search record for Airport is inserted first, and it heads the reply even
        // though Gardens is the nearest stop.
        new WmbSearchUpdater().setSearchQuery("Airport").setSearchCount(1).setLastSearchTime(new Date())
                .setFavourite(true).insert(RuntimeEnvironment.getApplication().getContentResolver());
        WearDataListenerService service = Robolectric.setupService(WearDataListenerService.class);
        Location here = new Location("test");
        here.setLatitude(-33.9331);
        here.setLongitude(18.4151);
        // The fix reaches the service through LocationResultListener, and idling lets it take
        // effect before the stops request arrives.
        new LocationResultListener(service).onLocationResult(LocationResult.create(Collections.singletonList(here)));
        TestApp.idle();

        service.onMessageReceived(message("/wmb/stops"));
        TestApp.idle();
        ArrayList<DataMap> stops = lastItem("/wmb/stops").getDataMapArrayList("stops");
        // The reply holds ten stops: the favourite first, then Gardens (stop 103) within 0.1 of
        // the fix, with distances growing after it.
        assertEquals(10, stops.size());
        assertEquals("Airport", stops.get(0).getString("name"));
        assertTrue(stops.get(0).getBoolean("isFav"));
        assertEquals("Gardens", stops.get(1).getString("name"));
        assertEquals(103, stops.get(1).getInt("id"));
        assertTrue(stops.get(1).getDouble("distance") < 0.1);
        assertTrue(stops.get(2).getDouble("distance") > stops.get(1).getDouble("distance"));
    }

    @Test
    public void routesRequestSendsTheRoutesOrTheRouteStops() throws Exception {
        WearDataListenerService service = Robolectric.setupService(WearDataListenerService.class);

        // The stop name is URI-encoded in the message path, but the path of the data item that
        // comes back holds it decoded.
        service.onMessageReceived(message("/wmb/stop/" + Uri.encode("Civic Centre") + "/routes"));
        TestApp.idle();
        DataMap routes = lastItem("/wmb/stop/Civic Centre/routes");
        // A stop's routes request returns its four routes and an empty route_stops list. A request
        // that names a route fills route_stops instead, here with two entries that begin with
        // Gardens.
        assertEquals(4, routes.getDataMapArrayList("routes").size());
        assertTrue(routes.getDataMapArrayList("route_stops").isEmpty());

        service.onMessageReceived(message("/wmb/stop/Gardens/route/R-103-G-019-1"));
        TestApp.idle();
        DataMap stops = lastItem("/wmb/stop/Gardens/route/R-103-G-019-1");
        assertEquals(2, stops.getDataMapArrayList("route_stops").size());
        assertEquals("Gardens", stops.getDataMapArrayList("route_stops").get(0).getString("stop"));
    }
}
