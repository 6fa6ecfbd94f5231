package com.pellelix.myciti.wear;

import android.app.Activity;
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
import com.pellelix.myciti.util.CrashReportingHelper;
import com.pellelix.myciti.util.Logger;
import com.pellelix.myciti.util.MapUtils;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.f;
import com.google.android.gms.wearable.h;
import com.google.android.gms.wearable.i;
import com.google.android.gms.wearable.k;
import com.google.android.gms.wearable.m;
import com.google.android.gms.wearable.n;
import com.google.android.gms.wearable.q;
import com.google.android.gms.wearable.r;
import com.google.android.gms.wearable.s;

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

public class WearDataListenerService extends s implements f.a_2, m.a_2, com.google.android.gms.wearable.b_2.a_2 {

    private Location lastLocation;

    private boolean sendingStops;
    private boolean sendingRoutes;

    private com.google.android.gms.location.b_2 locationClient;

    private com.google.android.gms.location.d_2 locationCallback;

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
    private void handleStopRequest(n messageEvent) {
        Uri uri = Uri.parse(messageEvent.getPath());
        Logger.debug(TAG, "onMessageReceived: URI %s", uri);

        if (messageEvent.getPath().equals(PATH_STOPS)) {
            sendStops();
            return;
        }

        try {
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
    private void handleCrashReport(n messageEvent) {
        k dataMap = k.a(messageEvent.getData());

        ByteArrayInputStream bis = new ByteArrayInputStream(dataMap.b("exception"));

        try {
            ObjectInputStream ois = new ObjectInputStream(bis);

            Throwable throwable = (Throwable) ois.readObject();

            CrashReportingHelper.setBool("wear_exception", true);
            CrashReportingHelper.setString("board", dataMap.d("board"));
            CrashReportingHelper.setString("fingerprint", dataMap.d("fingerprint"));
            CrashReportingHelper.setString("model", dataMap.d("model"));
            CrashReportingHelper.setString("manufacturer", dataMap.d("manufacturer"));
            CrashReportingHelper.setString("product", dataMap.d("product"));
            CrashReportingHelper.logException(throwable);
        } catch (IOException | ClassNotFoundException e) {
            MyCitiApplication.logError(e);
        }
    }

    public static final String KEY_TIME = "time";
    public static final String PATH_STOPS = "/wmb/stops";

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate()");

        startLocationUpdates();

        // Listen for data changes, messages and capability changes from the watch.
        r.b(this).a(this);
        r.c(this).a(this);
        r.a(this).a(this, Uri.parse("wear://"), 1);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()");
        locationClient.a(locationCallback);
        r.b(this).b(this);
        r.c(this).b(this);
        r.a(this).a(this);
        super.onDestroy();
    }


    @Override
    public void a(h dataEvents) {
        Logger.debug(TAG, "onDataChanged: " + dataEvents);
    }

    @Override
    public void a(com.google.android.gms.wearable.c_2 capabilityInfo) {
        Logger.debug(TAG, "onCapabilityChanged: " + capabilityInfo);
    }

    private void startLocationUpdates() {
        LocationRequest request = LocationRequest.d();
        request.k(100);
        request.a(5.0F);
        request.b(10000L);

        locationClient = com.google.android.gms.location.f.a(this);
        locationCallback = new LocationResultListener(this);
        locationClient.f().a((b.b.a.a.f.e<Location>) location ->
                handleLocation(location));
        locationClient.a(request, locationCallback, null /* callbacks on the current looper */);
    }

    @Override
    public void a(n messageEvent) {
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

    private void handleAnalyticsEvent(n messageEvent) {
        String startScreen = Analytics.getCurrentScreen();
        k dataMap = k.a(messageEvent.getData());
        String type = dataMap.d("type");

        switch (type) {
            case "send_view":
                Analytics.sendScreenView((Activity) null, dataMap.d("screen_name"));
                Analytics.setScreenName(startScreen);
                break;
            case "send_event":
                Analytics.setScreenName(dataMap.d("screen_name"));

                Analytics.sendEventFull(dataMap.d("event_category"),
                        dataMap.d("event_action"),
                        dataMap.d("event_label"),
                        dataMap.a("event_value", 0l));
                Analytics.setScreenName(startScreen);
                break;
            case "send_timing":
                Analytics.setScreenName(dataMap.d("screen_name"));

                Analytics.sendTimingWithLabel(dataMap.d("timing_category"),
                        dataMap.d("timing_name"),
                        dataMap.a("timing_value", 0l),
                        dataMap.d("timing_label"));
                Analytics.setScreenName(startScreen);
                break;
        }
    }

    private void handleLogMessage(n messageEvent) {
        k dataMap = k.a(messageEvent.getData());
        CrashReportingHelper.log(dataMap.c("level"), dataMap.d("tag"), dataMap.d("message"));
    }

    private void sendRoutesForStop(long requestId, String stopName, String routeCode) {
        Logger.debug(TAG, "onMessageReceived: Looking for results for stop: %s on route: %s", stopName, routeCode);

        if (sendingRoutes) {
            Logger.info(TAG, "Already sending routes");
            return;
        }

        sendingRoutes = true;
        SearchResult searchResult = BaseWmbSearchFragment.queryRouteResults(this, stopName, routeCode);

        if (searchResult == null) {
            Logger.error(TAG, "Null result for stop: " + stopName);
            return;
        }

        List<k> routeMap = new ArrayList<>();

        Collections.sort(searchResult.d);

        for (RouteChoice choice : searchResult.d) {
            Logger.verbose(TAG, "Adding route choice: %s, %s", choice.d, choice.a);
            k dataMapItem = new k();
            dataMapItem.a("id", choice.d);
            dataMapItem.a("code", "");
            dataMapItem.a("name", choice.a);
            dataMapItem.a("colour", choice.c);
            routeMap.add(dataMapItem);
        }

        Collections.sort(searchResult.c);

        List<k> routeStopsMap = new ArrayList<>();
        for (RouteStop stop : searchResult.c) {
            Logger.verbose(TAG, "Adding route stop: %s, %s", stop.a, stop.c());
            k dataMapItem = new k();
            dataMapItem.a("times", stop.c());
            dataMapItem.a("last_time", stop.b());
            dataMapItem.a("show_last_time", stop.e());
            dataMapItem.a("route", stop.a);
            dataMapItem.a("colour", stop.f);
            dataMapItem.a("stop", stop.b);
            routeStopsMap.add(dataMapItem);
        }

        Logger.debug(TAG, "Sending routes payload. %s routes, %s route stops", routeMap.size(), routeStopsMap.size());

        q payload = q.a(TextUtils.isEmpty(routeCode) ?
                "/wmb/stop/{name}/routes".replace("{name}", stopName) :
                "/wmb/stop/{stop}/route/{route}".replace("{stop}", stopName).replace("{route}", String.valueOf(routeCode)));
        payload.b().b("stop_id", requestId);
        payload.b().a("stop_name", stopName);
        payload.b().a("routes", (ArrayList)routeMap);
        payload.b().a("route_stops", (ArrayList)routeStopsMap);
        payload.b().b("time", new Date().getTime());

        sendPayload(payload);
    }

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

        Map<String, Boolean> favourites = loadFavourites();

        StopCursor cursor = queryStopsByDistance();
        if (cursor == null) {
            Logger.error(TAG, "Null cursor for stops");
            return;
        }

        try {
            List<k> stops = new ArrayList<>();
            int addFavourite = 0;
            while (cursor.moveToNext()) {
                // Limit to 500 stops
                if (stops.size() >= 500)
                    break;

                String stopName = cursor.getGtfsStopName();
                double cosine = cursor.getDouble(cursor.getColumnIndex("distance"));

                boolean isFavourite = favourites.containsKey(cursor.getGtfsStopName());

                double distance = -1;
                if (cosine > -1) {
                    distance = MapUtils.distanceFromCosine(cosine);
                }

                Logger.verbose(TAG, "Adding stop: %s, %s, %s", stopName, isFavourite, distance);
                k dataMapItem = new k();
                dataMapItem.b("id", cursor.getStopId());
                dataMapItem.a("name", stopName);
                dataMapItem.a("isFav", isFavourite);
                dataMapItem.a("distance", distance);
                // Favourites go to the front of the list, keeping their order.
                if (isFavourite) {
                    stops.add(addFavourite, dataMapItem);
                    addFavourite++;
                } else {
                    stops.add(dataMapItem);
                }
            }

            Logger.info(TAG, "Sending stops payload. %s stops, %s size", stops.size(), "?");
            q payload = q.a(PATH_STOPS);
            payload.b().a("stops", (ArrayList)stops);
            payload.b().b(KEY_TIME, new Date().getTime());

            payload.d();
            sendPayload(payload);
        } finally {
            cursor.close();
        }
    }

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

    private void sendPayload(q payload) {
        PutDataRequest request = payload.a();
        r.b(this).a(request)
                .a((b.b.a.a.f.c_2<i>) result -> {
                    Logger.debug(TAG, "Sent %s - %s", payload.c(), result.b().toString());
                    if (PATH_STOPS.equals(payload.c().getPath())) {
                        sendingStops = false;
                    } else {
                        sendingRoutes = false;
                    }
                });
    }
}
