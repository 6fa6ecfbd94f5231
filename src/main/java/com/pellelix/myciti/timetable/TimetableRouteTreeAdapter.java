/*
 * Feeds an expandable list whose groups are routes and whose children are the stops of each route.
 * The group cursor is supplied later, since the constructor passes null. Children are fetched per
 * group from the timetable provider, keyed by the group's route id. Group and child rows both tint
 * a colour block with the route colour, which is parsed once per group position and cached.
 */
package com.pellelix.myciti.timetable;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorTreeAdapter;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.route.RouteCursor;
import com.pellelix.myciti.database.provider.timetable.TimetableQuery;

import java.util.HashMap;

public class TimetableRouteTreeAdapter extends SimpleCursorTreeAdapter {

    /**
     * Group rows bind route_combined_name to text1, and child rows bind stop_name to text1.
     */
    private final static String[] GROUP_FROM = {"route_combined_name"};

    private final static int[] GROUP_TO = {android.R.id.text1};

    private final static String[] CHILD_FROM = {"stop_name"};

    private final static int[] CHILD_TO = {android.R.id.text1};

    private final Context context;
    /**
     * The cache is keyed by group position, not by route id.
     */
    private final HashMap<Integer, Integer> groupColours;
    private final HashMap<Integer, Integer> childColours;

    public TimetableRouteTreeAdapter(Context context) {
        super(context, null, R.layout.list_item_timetable_route_group,
                R.layout.list_item_timetable_route_group,
                GROUP_FROM, GROUP_TO,
                R.layout.list_item_timetable_route_child,
                R.layout.list_item_timetable_route_child,
                CHILD_FROM, CHILD_TO);

        this.context = context;
        groupColours = new HashMap<>();
        childColours = new HashMap<>();
    }

    private int getGroupColour(int groupPosition) {
        if (groupColours.containsKey(groupPosition)) {
            return groupColours.get(groupPosition);
        } else {
            Cursor group = getGroup(groupPosition);
            RouteCursor routeCursor = new RouteCursor(group);
            // "aa" is the alpha byte put before the six route-colour digits, for example "FF0000"
            // becomes "#aaFF0000", a partly see-through red.
            int colour = Color.parseColor("#aa" + routeCursor.getRouteColour());
            groupColours.put(groupPosition, colour);
            return colour;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The base adapter inflates and binds stop_name. A null view is passed through without
        // tinting.
        View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        if (view == null) {
            return null;
        }

        // A child takes its parent group's colour, so the stops match their route.
        view.findViewById(R.id.colour_block).setBackgroundColor(getGroupColour(groupPosition));

        return view;
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        if (groupCursor == null) {
            return null;
        }

        // Wraps the group row to read the route id that limits the child query.
        RouteCursor routeCursor = new RouteCursor(groupCursor);

        String routeId = routeCursor.getRouteId();
        TimetableQuery tq = new TimetableQuery();
        tq.whereRouteId(routeId);

        // Used as the first column, "DISTINCT 0" turns a SELECT built straight from the projection
        // into SELECT DISTINCT, so repeated stop/direction/pass rows collapse. Because the _id
        // digits are joined as text, stop 12, direction 1, pass 3 gives "1213".
        String[] projection = {
                "DISTINCT 0",
                //Using stop_id || direction_id || pass combined as a fake _id because CursorTreeAdapter requires _id
                "timetable.stop_id || timetable.direction_id || timetable.pass AS _id",
                "timetable.route_id",
                "timetable.stop_id",
                "timetable.stop_name",
                "timetable.direction_id",
                "timetable.pass"
        };
        // Only direction is ordered, so one direction's stops come before the other's.
        String sortOrder = "timetable.direction_id ASC";

        Cursor cursor = tq.query(context.getContentResolver(), projection, sortOrder);

        return cursor;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //Create the cursor view as normal
        View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        //In case this is a blank stub. No need to do anything
        if (view == null) {
            return null;
        }

        // Tints the group row with the same cached colour its children use.
        view.findViewById(R.id.colour_block).setBackgroundColor(getGroupColour(groupPosition));

        return view;
    }
}
