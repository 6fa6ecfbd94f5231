/*
 * Bridges a paired watch and the phone: messages from the watch are routed by path to log
 * forwarding, crash reporting, analytics, or a stop or route request, and the answers go back as
 * Data Layer items. Fused location updates started in onCreate feed handleLocation, which stores
 * lastLocation and resends the stop list. The stop list is ordered by a distance column computed
 * from that location, with favourites moved to the front. The flags sendingStops and sendingRoutes
 * are set when a payload is built and cleared only in sendPayload's completion listener, so
 * overlapping requests are dropped while one is in flight. onDestroy undoes the listener and
 * location registrations made in onCreate.
 */
package com.pellelix.myciti.wear;

import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.database.provider.search.WmbSearchCursor;
import com.pellelix.myciti.database.provider.search.WmbSearchSelection;
import com.pellelix.myciti.database.provider.stop.StopContract;
import com.pellelix.myciti.database.provider.stop.StopCursor;
import com.pellelix.myciti.modules.wmb.models.RouteChoice;
import com.pellelix.myciti.modules.wmb.models.RouteStop;
import com.pellelix.myciti.modules.wmb.models.SearchResult;
import com.pellelix.myciti.wmb.search.BaseWmbSearchFragment;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.CrashReporting;
import com.pellelix.myciti.util.Logger;
import com.pellelix.myciti.util.MapUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WearDataListenerService extends WearableListenerService implements DataClient.OnDataChangedListener,
        MessageClient.OnMessageReceivedListener, CapabilityClient.OnCapabilityChangedListener {

    /**
     * Null until the first fix arrives; while null, queryStopsByDistance gives every stop a
     * distance of -1.
     */
    private Location lastLocation;

    /**
     * While true, further sendStops calls return at once; cleared when the Data Layer put for
     * PATH_STOPS completes.
     */
    private boolean sendingStops;
    /**
     * While true, route requests are dropped rather than queued; cleared on a null search result
     * or when a non-stops put completes.
     */
    private boolean sendingRoutes;

    /**
     * Assigned in startLocationUpdates from onCreate; onDestroy uses it without a null check, so
     * that order must hold.
     */
    private FusedLocationProviderClient locationClient;

    private LocationCallback locationCallback;

    /**
     * Null fixes, which getLastLocation can deliver, are ignored. If a stop send began before any
     * location was known, the fix is re-posted every 200 ms until that send finishes, so a second
     * list carrying real distances follows the first. Once lastLocation is set, later fixes update
     * it, but sendStops skips them while a send is running.
     */
    void handleLocation(Location location) {
        if (location == null) return;

        Logger.debug(TAG, "onLocationChanged: %s", location);

        if (lastLocation == null && sendingStops) {
            // Stops are already being sent without a location; retry shortly.
            new Handler().postDelayed(() -> {
                Logger.debug(TAG, "Already sending routes with no location, waiting...");
                handleLocation(location);
            }, 200);
            return;
        }
        lastLocation = location;
        sendStops();
    }

    private static final String TAG = "WearDataListener";

    /**
     * Handles stop list and route requests sent by the watch.
     */
    private void handleStopRequest(MessageEvent messageEvent) {
        // Path segments drive the request: a five-segment path such as "/wmb/stop/X/route/Y" gives
        // stop "X" and route "Y". With three or four segments the route is "" and all routes for
        // stop "X" are sent.
        Uri uri = Uri.parse(messageEvent.getPath());
        Logger.debug(TAG, "onMessageReceived: URI %s", uri);

        if (messageEvent.getPath().equals(PATH_STOPS)) {
            sendStops();
            return;
        }

        try {
            // The request id is always 0 here, so every route payload carries 0 in "stop_id".
            sendRoutesForStop(0,
                    uri.getPathSegments().get(2),
                    uri.getPathSegments().size() == 5 ? uri.getPathSegments().get(4) : "");
        } catch (Exception e) {
            Logger.warning(TAG, "Failed to parse path: %s - %s", messageEvent.getPath(), e.getMessage());
            // But lets not crash now.
            Logger.error(TAG, "Unknown message path: %s", messageEvent.getPath());
        }
    }

    /**
     * Forwards a crash sent by the watch, together with its device details, to the crash reporting on the phone.
     */
    private void handleCrashReport(MessageEvent messageEvent) {
        // The message must be a DataMap holding a Java-serialized Throwable under "exception" and
        // device details under string keys. The details are set before the throwable is logged.
        DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());

        ByteArrayInputStream bis = new ByteArrayInputStream(dataMap.getByteArray("exception"));

        try {
            ObjectInputStream ois = new ObjectInputStream(bis);

            Throwable throwable = (Throwable) ois.readObject();

            CrashReporting.setBool("wear_exception", true);
            CrashReporting.setString("board", dataMap.getString("board"));
            CrashReporting.setString("fingerprint", dataMap.getString("fingerprint"));
            CrashReporting.setString("model", dataMap.getString("model"));
            CrashReporting.setString("manufacturer", dataMap.getString("manufacturer"));
            CrashReporting.setString("product", dataMap.getString("product"));
            CrashReporting.logException(throwable);
        } catch (IOException | ClassNotFoundException e) {
            // Deserialization failures are logged on the phone and not rethrown.
            MyCitiApplication.logError(e);
        }
    }

    public static final String KEY_TIME = "time";
    public static final String PATH_STOPS = "/wmb/stops";

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate()");

        // Location updates start before the Wearable listeners are registered; the first non-null
        // fix triggers an initial stop send.
        startLocationUpdates();

        // Listen for data changes, messages and capability changes from the watch.
        Wearable.getDataClient(this).addListener(this);
        Wearable.getMessageClient(this).addListener(this);
        Wearable.getCapabilityClient(this).addListener(this, Uri.parse("wear://"), CapabilityClient.FILTER_PREFIX);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        locationClient.removeLocationUpdates(locationCallback);
        Wearable.getDataClient(this).removeListener(this);
        Wearable.getMessageClient(this).removeListener(this);
        Wearable.getCapabilityClient(this).removeListener(this);
        super.onDestroy();
    }


    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Logger.debug(TAG, "onDataChanged: " + dataEvents);
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Logger.debug(TAG, "onCapabilityChanged: " + capabilityInfo);
    }

    private void startLocationUpdates() {
        // Requests high-accuracy fixes about every 10 seconds, reported only after a move of at
        // least 5 metres.
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setSmallestDisplacement(5.0F);
        request.setInterval(10000L);

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationResultListener(this);
        // The cached last fix, which may be null, gives the watch a stop list before the first
        // live update.
        locationClient.getLastLocation().addOnSuccessListener(location ->
                handleLocation(location));
        locationClient.requestLocationUpdates(request, locationCallback, null /* callbacks on the current looper */);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Only three fixed paths are matched here; every other path, PATH_STOPS included, goes to
        // handleStopRequest.
        switch (messageEvent.getPath()) {
            case "/wear/CrashReportingUtil/log":
                handleLogMessage(messageEvent);
                break;
            case "/wear/CrashReportingUtil/crash":
                handleCrashReport(messageEvent);
                break;
            case "/wear/analytics":
                handleAnalyticsEvent(messageEvent);
                break;
            default:
                handleStopRequest(messageEvent);
                break;
        }
    }

    private void handleAnalyticsEvent(MessageEvent messageEvent) {
        // The phone's current screen is saved so each watch event can be reported under the
        // watch's screen name and then restored. An unknown type sends nothing.
        String startScreen = Analytics.getCurrentScreen();
        DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());
        String type = dataMap.getString("type");

        switch (type) {
            case "send_view":
                // Screen views take the watch's name directly, so only the restore is needed
                // afterwards.
                Analytics.sendScreenView(null, dataMap.getString("screen_name"));
                Analytics.setScreenName(startScreen);
                break;
            case "send_event":
                Analytics.setScreenName(dataMap.getString("screen_name"));

                // getLong returns 0 when the watch omits the value.
                Analytics.sendEventFull(dataMap.getString("event_category"),
                        dataMap.getString("event_action"),
                        dataMap.getString("event_label"),
                        dataMap.getLong("event_value", 0L));
                Analytics.setScreenName(startScreen);
                break;
            case "send_timing":
                Analytics.setScreenName(dataMap.getString("screen_name"));

                Analytics.sendTimingWithLabel(dataMap.getString("timing_category"),
                        dataMap.getString("timing_name"),
                        dataMap.getLong("timing_value", 0L),
                        dataMap.getString("timing_label"));
                Analytics.setScreenName(startScreen);
                break;
        }
    }

    private void handleLogMessage(MessageEvent messageEvent) {
        DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());
        // The level, tag and message are passed through unchanged.
        CrashReporting.log(dataMap.getInt("level"), dataMap.getString("tag"), dataMap.getString("message"));
    }

    private void sendRoutesForStop(long requestId, String stopName, String routeCode) {
        Logger.debug(TAG, "onMessageReceived: Looking for results for stop: %s on route: %s", stopName, routeCode);

        if (sendingRoutes) {
            Logger.info(TAG, "Already sending routes");
            return;
        }

        sendingRoutes = true;
        // The guard is raised before the query, so a concurrent request is dropped even while
        // results are still being built.
        SearchResult searchResult = BaseWmbSearchFragment.queryRouteResults(this, stopName, routeCode);

        // sendPayload never runs on this path, so the flag has to be cleared here or later route
        // requests would be ignored.
        if (searchResult == null) {
            Logger.error(TAG, "Null result for stop: " + stopName);
            sendingRoutes = false;
            return;
        }

        List<DataMap> routeMap = new ArrayList<>();

        // Sorts the search result's own lists in place by their natural ordering, which decides
        // the order the watch shows.
        Collections.sort(searchResult.routes);

        for (RouteChoice choice : searchResult.routes) {
            Logger.verbose(TAG, "Adding route choice: %s, %s", choice.routeId, choice.name);
            DataMap dataMapItem = new DataMap();
            dataMapItem.putString("id", choice.routeId);
            // "code" is always sent empty.
            dataMapItem.putString("code", "");
            dataMapItem.putString("name", choice.name);
            dataMapItem.putString("colour", choice.colour);
            routeMap.add(dataMapItem);
        }

        Collections.sort(searchResult.stops);

        List<DataMap> routeStopsMap = new ArrayList<>();
        for (RouteStop stop : searchResult.stops) {
            Logger.verbose(TAG, "Adding route stop: %s, %s", stop.route, stop.getNextBus());
            DataMap dataMapItem = new DataMap();
            dataMapItem.putString("times", stop.getNextBus());
            dataMapItem.putString("last_time", stop.getLastBus());
            dataMapItem.putBoolean("show_last_time", stop.hasLastBus());
            dataMapItem.putString("route", stop.route);
            dataMapItem.putString("colour", stop.colour);
            dataMapItem.putString("stop", stop.stopName);
            routeStopsMap.add(dataMapItem);
        }

        Logger.debug(TAG, "Sending routes payload. %s routes, %s route stops", routeMap.size(), routeStopsMap.size());

        // The path embeds the raw names: stop "X" with route "" gives "/wmb/stop/X/routes", and
        // with route "Y" it gives "/wmb/stop/X/route/Y". Any path other than PATH_STOPS clears
        // sendingRoutes on completion.
        PutDataMapRequest payload = PutDataMapRequest.create(TextUtils.isEmpty(routeCode) ?
                "/wmb/stop/{name}/routes".replace("{name}", stopName) :
                "/wmb/stop/{stop}/route/{route}".replace("{stop}", stopName).replace("{route}", String.valueOf(routeCode)));
        payload.getDataMap().putLong("stop_id", requestId);
        payload.getDataMap().putString("stop_name", stopName);
        payload.getDataMap().putDataMapArrayList("routes", (ArrayList)routeMap);
        payload.getDataMap().putDataMapArrayList("route_stops", (ArrayList)routeStopsMap);
        // The timestamp makes every put's contents differ, so the Data Layer records a change even
        // when the routes have not changed.
        payload.getDataMap().putLong("time", new Date().getTime());

        sendPayload(payload);
    }

    /**
     * Adds a computed "distance" column to the stop projection; sendStops reads that column as a
     * cosine. Rows are sorted by that column descending and then by stop name. Without a location
     * every value is -1, so the order is by name alone.
     */
    public StopCursor queryStopsByDistance() {
        List<String> projection = new ArrayList<>(Arrays.asList(StopContract.PROJECTION));

        // Without a known location every stop gets a distance of -1.
        if (lastLocation == null) {
            projection.add("-1 AS distance");
        } else {
            String distanceFormula = MapUtils.sphericalDistanceFormula(lastLocation.getLatitude(), lastLocation.getLongitude());
            projection.add(distanceFormula + " AS distance");
        }

        // First we get ALL available stops:
        Cursor allStops = getContentResolver().query(
                StopContract.CONTENT_URI,
                projection.toArray(new String[projection.size()]),
                null, /*selection*/
                null, /*selectArgs*/
                "distance DESC, gtfs_stop_name");
        return new StopCursor(allStops);
    }

    private void sendStops() {
        if (sendingStops) {
            Logger.info(TAG, "Already sending stops");
            return;
        }

        sendingStops = true;

        // Favourites are keyed by the saved search query and matched against the exact GTFS stop
        // name.
        Map<String, Boolean> favourites = loadFavourites();

        StopCursor cursor = queryStopsByDistance();
        if (cursor == null) {
            Logger.error(TAG, "Null cursor for stops");
            // This return leaves sendingStops set.
            return;
        }

        try {
            List<DataMap> stops = new ArrayList<>();
            // The insertion index for the next favourite. For rows A, B (favourite), C and D
            // (favourite), the list becomes B, D, A, C, so favourites keep their cursor order
            // ahead of the rest.
            int addFavourite = 0;
            while (cursor.moveToNext()) {
                // Limit to 500 stops
                if (stops.size() >= 500)
                    break;

                String stopName = cursor.getGtfsStopName();
                double cosine = cursor.getDouble(cursor.getColumnIndex("distance"));

                boolean isFavourite = favourites.containsKey(cursor.getGtfsStopName());

                double distance = -1;
                // -1 is the no-location marker from the projection and is sent unchanged; larger
                // values are converted by MapUtils.distanceFromCosine.
                if (cosine > -1) {
                    distance = MapUtils.distanceFromCosine(cosine);
                }

                Logger.verbose(TAG, "Adding stop: %s, %s, %s", stopName, isFavourite, distance);
                DataMap dataMapItem = new DataMap();
                dataMapItem.putInt("id", cursor.getStopId());
                dataMapItem.putString("name", stopName);
                dataMapItem.putBoolean("isFav", isFavourite);
                dataMapItem.putDouble("distance", distance);
                // Favourites go to the front of the list, keeping their order.
                if (isFavourite) {
                    stops.add(addFavourite, dataMapItem);
                    addFavourite++;
                } else {
                    stops.add(dataMapItem);
                }
            }

            Logger.info(TAG, "Sending stops payload. %s stops, %s size", stops.size(), "?");
            PutDataMapRequest payload = PutDataMapRequest.create(PATH_STOPS);
            payload.getDataMap().putDataMapArrayList("stops", (ArrayList)stops);
            payload.getDataMap().putLong(KEY_TIME, new Date().getTime());

            // Urgent puts are sent to the watch at once instead of being batched by the Data
            // Layer.
            payload.setUrgent();
            sendPayload(payload);
        } finally {
            // The cursor is closed even if building the payload throws.
            cursor.close();
        }
    }

    /**
     * Every value is true, so the map works as a set of favourite search queries. A null cursor
     * yields an empty map, which marks no stop as a favourite.
     */
    public Map<String, Boolean> loadFavourites() {
        WmbSearchSelection selection = new WmbSearchSelection();
        selection.whereFavourite(true);
        WmbSearchCursor cursor = selection.queryAll(getContentResolver());
        Map<String, Boolean> favourites = new HashMap<String, Boolean>();
        if (cursor == null) {
            return favourites;
        }
        try {
            while (cursor.moveToNext()) {
                favourites.put(cursor.getSearchQuery(), true);
            }
        } finally {
            cursor.close();
        }
        return favourites;
    }

    /**
     * The completion listener decides which flag to clear from the payload path alone: exactly
     * PATH_STOPS clears sendingStops and any other path clears sendingRoutes. A new payload path
     * would therefore count as a route send.
     */
    private void sendPayload(PutDataMapRequest payload) {
        PutDataRequest request = payload.asPutDataRequest();
        Wearable.getDataClient(this).putDataItem(request)
                .addOnCompleteListener(result -> {
                    // Called without an executor, the listener runs on the main thread, the same
                    // thread that sets the flags.
                    Logger.debug(TAG, "Sent %s - %s", payload.getUri(), result.getResult().toString());
                    if (PATH_STOPS.equals(payload.getUri().getPath())) {
                        sendingStops = false;
                    } else {
                        sendingRoutes = false;
                    }
                });
    }
}
