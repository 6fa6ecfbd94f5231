package com.pellelix.myciti.util;

import android.content.Context;

import com.pellelix.myciti.database.provider.route.RouteCursor;
import com.pellelix.myciti.database.provider.route.RouteQuery;

public class RouteStyle {

    /**
     * Falls back to "899AA5" (hex digits, no '#') when there is no cursor, no matching row, or a
     * null colour.
     */
    public static String getStopColour(Context context, String routeId) {
        String stopColour = "899AA5";
        RouteQuery query = new RouteQuery();
        query.filterByRouteId(routeId);
        RouteCursor rc = query.queryAll(context.getContentResolver());
        try {
            if (rc == null)
                return stopColour;
            if (rc.moveToFirst()) {
                stopColour = rc.getRouteColour();
                if (stopColour == null)
                    return "899AA5";
            }
        } finally {
            if (rc != null)
                rc.close();
        }
        return stopColour;
    }

    /**
     * Returns the route colour of the first route whose short name matches, or null.
     */
    public static String getStopName(Context context, String routeId) {
        // Only the text before the first space is matched, e.g. "T01 Civic" looks up "T01". A
        // leading space is not treated as a separator.
        final int sep = routeId.indexOf(' ');
        if (sep > 0)
            routeId = routeId.substring(0, sep).trim();
        String name = null;
        RouteQuery query = new RouteQuery();
        query.filterByShortName(routeId);
        RouteCursor rc = query.queryAll(context.getContentResolver());
        try {
            if (rc == null)
                return name;
            if (rc.moveToFirst()) {
                name = rc.getRouteColour();
            }
        } finally {
            if (rc != null)
                rc.close();
        }
        return name;
    }

    /**
     * Returns the combined name of the first matching route, or null when none matches.
     */
    public static String getStopDisplayName(Context context, String routeId) {
        RouteQuery query = new RouteQuery();
        query.filterByRouteId(routeId);
        RouteCursor rc = query.queryAll(context.getContentResolver());
        String display = null;
        try {
            if (rc == null)
                return display;
            if (rc.moveToFirst()) {
                display = rc.getRouteCombinedName();
            }
        } finally {
            if (rc != null)
                rc.close();
        }
        return display;
    }

    /**
     * Bolds the text before " via ", e.g. "Civic via Gardens" becomes "To <b>Civic</b> via
     * Gardens". Without " via " the whole destination is bold.
     */
    public static String formatDestination(String destination) {
        int via = destination.indexOf(" via ");
        if (via < 0)
            via = destination.length();
        destination = "To <b>" + destination.substring(0, via) + "</b>" + destination.substring(via);
        return destination;
    }

    /**
     * Removes every occurrence of the suffix, then the first two characters. For example,
     * "R-T01-G-019-1" becomes "T01". A result shorter than two characters throws.
     */
    public static String stripRouteSuffix(String routeName) {
        routeName = routeName.replace("-G-019-1", "");
        routeName = routeName.substring(2);
        return routeName;
    }
}
