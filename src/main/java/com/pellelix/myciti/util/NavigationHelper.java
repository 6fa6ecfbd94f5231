/*
 * Turns stop, timetable and route data from the app's content providers into navigation targets:
 * map fragments, external maps intents, timetable fragments and stop name lookups. Most lookups
 * open a cursor, read the first row (or every row for lists), close the cursor in a finally block,
 * and return null when no row matches. getRouteTimetable builds maps whose keys
 * timetableFragmentFromMap reads back. getStopNameById rebuilds the full stop-code map from
 * getStopNameMap on each call.
 */
package com.pellelix.myciti.util;

import android.content.Context;
import android.content.Intent;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.stop.StopCursor;
import com.pellelix.myciti.database.provider.stop.StopQuery;
import com.pellelix.myciti.database.provider.stopcode.StopCodeCursor;
import com.pellelix.myciti.database.provider.stopcode.StopCodeQuery;
import com.pellelix.myciti.database.provider.timetable.TimetableCursor;
import com.pellelix.myciti.database.provider.timetable.TimetableQuery;
import com.pellelix.myciti.ui.card.trips.StopInfo;
import com.pellelix.myciti.map.RouteMapFragment;
import com.pellelix.myciti.timetable2.TimetableStopPagerFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NavigationHelper {

    /**
     * route_id passes through String.valueOf, so a missing key becomes the string "null". stop_id
     * and direction_id must be Integer values or the casts throw. The final argument is always 0.
     */
    public static TimetableStopPagerFragment timetableFragmentFromMap(Map<String, Object> mapItem) {
        return TimetableStopPagerFragment.newInstance(
                String.valueOf(mapItem.get("route_id")),
                (Integer) mapItem.get("stop_id"),
                (Integer) mapItem.get("direction_id"),
                0);
    }

    /**
     * Looks the stop up by numeric id and uses only the first matching row. The finally block
     * closes the cursor on both return paths.
     */
    public static RouteMapFragment getStopMapFragment(Context context, final int stopId) {
        StopCursor sc = null;
        try {
            StopQuery query = new StopQuery();
            query.whereStopId(stopId);
            sc = query.queryAll(context.getContentResolver());
            if (sc == null || !sc.moveToFirst()) {
                return null;
            }
            return RouteMapFragment.newInstanceForStop(sc.getStopId(), new LatLng(sc.getGtfsLat(), sc.getGtfsLng()));
        } finally {
            if (sc != null)
                sc.close();
        }
    }

    /**
     * DISTINCT applies to the whole projected row, so duplicate route, stop and direction
     * combinations collapse. Rows come sorted by route then direction. Each map uses the keys
     * timetableFragmentFromMap reads.
     */
    public static List<Map<String, Object>> getRouteTimetable(Context context, final String stopName) {
        final List<Map<String, Object>> items = new LinkedList<>();
        TimetableCursor cursor = null;
        try {
            final TimetableQuery query = new TimetableQuery();
            query.whereStopName(stopName);
            cursor = query.query(
                    context.getContentResolver(),
                    new String[]{"DISTINCT 0", "timetable.route_id", "timetable.stop_id", "timetable.stop_name", "timetable.direction_id", "direction_0", "direction_1"},
                    "timetable.route_id, " + "timetable.direction_id");
            // A null cursor yields the empty list, never null.
            if (cursor == null)
                return items;
            while (cursor.moveToNext()) {
                HashMap<String, Object> item = new HashMap<>();
                item.put("route_id", cursor.getRouteId());
                item.put("stop_id", cursor.getStopId());
                item.put("stop_name", cursor.getStopName());
                item.put("direction_id", cursor.getDirectionId());
                item.put("direction_0", cursor.getDirection0());
                item.put("direction_1", cursor.getDirection1());
                items.add(item);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return items;
    }

    /**
     * Each call rebuilds the whole map, which costs two provider queries. A known code whose stop
     * had no name row returns the empty starting name, not the unknown-stop string.
     */
    public static String getStopNameById(Context context, String stopId) {

        final Map<String, StopInfo> stopNameMap = getStopNameMap(context);
        if (stopNameMap.containsKey(stopId)) {
            return stopNameMap.get(stopId).name;
        }

        return context.getString(R.string.myciti_card_trip_stop_name_unknown);
    }

    /**
     * Matches the given code against the GTFS stop name column and uses the first row. The maps
     * intent is labelled with the code as passed in, and the result is null when nothing matches.
     */
    public static Intent getStopIntent(Context context, String stopCode) {
        StopCursor sc = null;
        try {
            StopQuery query = new StopQuery();
            query.whereGtfsStopName(stopCode);
            sc = query.queryAll(context.getContentResolver());
            if (sc == null || !sc.moveToFirst()) {
                return null;
            }
            return MapUtils.mapsIntent(new LatLng(sc.getGtfsLat(), sc.getGtfsLng()), stopCode);
        } finally {
            if (sc != null)
                sc.close();
        }
    }

    /**
     * Does the same lookup as getStopIntent but returns a map fragment for the matched stop id.
     */
    public static RouteMapFragment getStopMapFragmentByCode(Context context, String stopCode) {
        StopCursor sc = null;
        try {
            StopQuery query = new StopQuery();
            query.whereGtfsStopName(stopCode);
            sc = query.queryAll(context.getContentResolver());
            if (sc == null || !sc.moveToFirst()) {
                return null;
            }
            return RouteMapFragment.newInstanceForStop(sc.getStopId(), new LatLng(sc.getGtfsLat(), sc.getGtfsLng()));
        } finally {
            if (sc != null)
                sc.close();
        }
    }

    /**
     * Looks the stop up by id and labels the intent with the stop's stored GTFS name.
     */
    public static Intent getStopIntentById(Context context, int stopId) {
        StopCursor sc = null;
        try {
            StopQuery query = new StopQuery();
            query.whereStopId(stopId);
            sc = query.queryAll(context.getContentResolver());
            if (sc == null || !sc.moveToFirst()) {
                return null;
            }
            return MapUtils.mapsIntent(new LatLng(sc.getGtfsLat(), sc.getGtfsLng()), sc.getGtfsStopName());
        } finally {
            if (sc != null)
                sc.close();
        }
    }

    /**
     * Builds a map from stop code to StopInfo in two passes. The first pass reads every stop-code
     * row and collects the ids. The second fetches names for all those ids in a single stop query
     * and copies them in.
     */
    public static Map<String, StopInfo> getStopNameMap(Context context) {
        final Map<String, StopInfo> stopNameMap = new HashMap<>();
        final StopQuery stopNameQuery = new StopQuery();
        // Seeds the filter with id -1 so every id found below can be appended the same way, as "or
        // id". With no stop codes, the query runs with that filter alone.
        stopNameQuery.whereStopId(-1);
        final StopCodeCursor query = new StopCodeQuery().queryAll(context.getContentResolver());
        while (query.moveToNext()) {
            // A user stop id takes precedence over the plain stop id; rows with neither are
            // skipped.
            final boolean isUserStop = query.getUserStopId() != null;
            final Integer stopId = isUserStop ? query.getUserStopId() : query.getStopId();
            if (stopId == null)
                continue;
            final StopInfo stopInfo = new StopInfo(query.getStopCode(), stopId, "", isUserStop, false);
            // The map is keyed by stop code, so a repeated code keeps the last row read.
            stopNameMap.put(query.getStopCode(), stopInfo);

            stopNameQuery.or();
            stopNameQuery.whereStopId(stopId);
        }

        query.close();

        final Map<Integer, String> stopNames = new HashMap<>();

        final StopCursor stops = stopNameQuery
                .queryAll(context.getContentResolver());
        if (stops != null) {
            while (stops.moveToNext()){
                stopNames.put(stops.getStopId(), stops.getGtfsStopName());
            }
            stops.close();
        }

        // Ids missing from the stop table leave the name as the empty string set above.
        for (StopInfo info : stopNameMap.values()) {
            if (stopNames.containsKey(info.stopId)) {
                info.name = stopNames.get(info.stopId);
            }
        }

        return stopNameMap;
    }
}
