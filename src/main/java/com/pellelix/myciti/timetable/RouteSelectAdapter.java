/*
 * Binds route/direction maps to list rows that show the route's display name, the chosen
 * direction's label and a block in the route's colour. Rows are recycled through a ViewHolder kept
 * in each view's tag.
 */
package com.pellelix.myciti.timetable;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.util.RouteStyle;

import java.util.List;
import java.util.Map;

public class RouteSelectAdapter extends ArrayAdapter<Map<String, Object>> {

    private final LayoutInflater inflater;
    private final Context context;

    /**
     * Each map must hold route_id, an Integer direction_id, direction_0 and direction_1.
     */
    public RouteSelectAdapter(Context context, List<Map<String, Object>> stopList) {
        super(context, R.layout.list_item_timetable_route_select, stopList);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View stopItemView = convertView;

        // A row is inflated only when no recycled view is given. Its child views are looked up
        // once and cached in the tag.
        if (stopItemView == null) {
            stopItemView = inflater.inflate(R.layout.list_item_timetable_route_select, null, false);
            if (stopItemView == null) {
                return null;
            }

            viewHolder = new ViewHolder();
            viewHolder.routeNameView = stopItemView.findViewById(android.R.id.text1);
            viewHolder.directionView = stopItemView.findViewById(android.R.id.text2);
            viewHolder.colourBlock = stopItemView.findViewById(R.id.colour_block);

            stopItemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) stopItemView.getTag();
        }

        Map<String, Object> stop = getItem(position);
        String routeId = String.valueOf(stop.get("route_id"));
        // Unboxing requires an Integer. A value of 0 picks direction_0, and any other value picks
        // direction_1.
        int directionId = (Integer) stop.get("direction_id");
        String routeColour = RouteStyle.getRouteColour(context, routeId);
        String direction = String.valueOf(directionId == 0 ? stop.get("direction_0") : stop.get("direction_1"));

        viewHolder.routeNameView.setText(RouteStyle.getRouteDisplayName(context, routeId));
        viewHolder.directionView.setText(direction);
        // The route colour must be bare hex digits, for example "FF0000" becomes "#FF0000".
        // parseColor throws on anything it cannot read.
        viewHolder.colourBlock.setBackgroundColor(Color.parseColor("#" + routeColour));

        return stopItemView;
    }

    static class ViewHolder {
        TextView routeNameView;
        TextView directionView;
        View colourBlock;
    }
}
