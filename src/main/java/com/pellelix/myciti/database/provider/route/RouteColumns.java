/*
 * Holds the URI, projection and bare column names for the route table. The set of bare names lets
 * hasKnownColumn check a caller's projection before a query runs.
 */
package com.pellelix.myciti.database.provider.route;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class RouteColumns implements BaseColumns {
    /**
     * Route rows use a separate read authority, unlike the card log, transaction and trip tables.
     */
    public static final Uri contentUri = Uri.parse("content://com.pellelix.myciti.provider.read/route");

    public static final String[] projection = new String[] {
            "route._id AS _id",
            "route.route_id",
            "route.route_short_name",
            "route.route_long_name",
            "route.route_combined_name",
            "route.route_colour",
            "route.timetable_doc",
            "route.direction_0",
            "route.direction_1"
    };

    private static final Set<String> columns = new HashSet<>();

    static {
        columns.add(_ID);
        columns.add("route_id");
        columns.add("route_short_name");
        columns.add("route_long_name");
        columns.add("route_combined_name");
        columns.add("route_colour");
        columns.add("timetable_doc");
        columns.add("direction_0");
        columns.add("direction_1");
    }

    /**
     * Reports whether a projection names at least one route column by bare name, and a null
     * projection counts as known. For example {"route_id", "x"} yields true, while
     * {"route.route_id"} yields false because the set holds no prefixed names.
     */
    public static boolean hasKnownColumn(String[] projectionArray) {
        boolean hasKnownColumns = projectionArray == null;
        if (projectionArray != null)
            for (String s : projectionArray)
                if (columns.contains(s)) {
                    hasKnownColumns = true;
                    break;
                }

        return hasKnownColumns;
    }
}
