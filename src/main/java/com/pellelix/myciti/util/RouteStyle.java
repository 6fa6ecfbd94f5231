/*
 * Reads route colours and names from the route content provider and formats route text for
 * display. Each lookup filters on one column, reads only the first row, and closes the cursor in a
 * finally block. getRouteColour falls back to a fixed default colour string, while the other two
 * lookups return null when nothing matches.
 */
package com.pellelix.myciti.util;

import android.content.Context;

import com.pellelix.myciti.database.provider.route.RouteCursor;
import com.pellelix.myciti.database.provider.route.RouteQuery;

public class RouteStyle {

    /**
     * The default "899AA5" is returned when the cursor is null, when no row matches, or when the
     * matched row has no colour.
     */
    public static String getRouteColour(Context context, String routeId) {
        String routeColour = "899AA5";
        RouteQuery query = new RouteQuery();
        query.filterByRouteId(routeId);
        RouteCursor rc = query.queryAll(context.getContentResolver());
        try {
            if (rc == null)
                return routeColour;
            if (rc.moveToFirst()) {
                routeColour = rc.getRouteColour();
                if (routeColour == null)
                    return "899AA5";
            }
        } finally {
            if (rc != null)
                rc.close();
        }
        return routeColour;
    }

    /**
     * Keeps only the text before the first space, so "T01 Dunoon" is looked up as "T01". A space
     * at index 0 leaves the name unchanged, and a null name throws at indexOf.
     */
    public static String getRouteColourByShortName(Context context, String routeName) {
        final int sep = routeName.indexOf(' ');
        if (sep > 0)
            routeName = routeName.substring(0, sep).trim();
        String colour = null;
        RouteQuery query = new RouteQuery();
        query.filterByShortName(routeName);
        RouteCursor rc = query.queryAll(context.getContentResolver());
        try {
            if (rc == null)
                return colour;
            if (rc.moveToFirst()) {
                colour = rc.getRouteColour();
            }
        } finally {
            if (rc != null)
                rc.close();
        }
        return colour;
    }

    public static String getRouteDisplayName(Context context, String routeId) {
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
     * Bolds the part before the first " via ": "A via B" becomes "To <b>A</b> via B". Without "
     * via ", the whole destination is bold.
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
