/*
 * Lists RouteStop entries, each row showing the HTML route label, the origin stop, the next bus,
 * an optional last bus and the route colour. setStops swaps in a new list and refreshes the view.
 * Rows are recycled through getView and identified by their position.
 */
package com.pellelix.myciti.screens.wmb.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.modules.wmb.models.RouteStop;

import java.util.ArrayList;
import java.util.List;

public class RouteStopAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    /**
     * Empty until setStops, which stores the caller's list reference.
     */
    private List<RouteStop> stops = new ArrayList<>();

    public RouteStopAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setStops(List<RouteStop> stops) {
        this.stops = stops;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stops.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_wmb_stop, viewGroup, false);
        }

        bindStopView(i, v);

        return v;
    }

    @Override
    public RouteStop getItem(int i) {
        return stops.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private void bindStopView(int i, View v) {
        RouteStop stop = this.getItem(i);
        ((TextView) v.findViewById(R.id.wmb_route_name)).setText(Html.fromHtml(stop.route));
        ((TextView) v.findViewById(R.id.wmb_stop_name)).setText("From " + stop.stopName);
        ((TextView) v.findViewById(R.id.wmb_next_bus)).setText(stop.getNextBus());
        ((TextView) v.findViewById(R.id.wmb_last_bus)).setText("Last bus: " + stop.getLastBus());
        // The last-bus text is always set, but the view is shown only when hasLastBus is true, so
        // a recycled row never keeps a stale visible line.
        v.findViewById(R.id.wmb_last_bus).setVisibility(stop.hasLastBus() ? View.VISIBLE : View.GONE);
        // A hex colour gets a "#" prefix for parsing, while an empty or null colour uses
        // route_default.
        if(!TextUtils.isEmpty(stop.colour)) {
            v.findViewById(R.id.wmb_route_colour).setBackgroundColor(Color.parseColor("#" + stop.colour));
        } else {
            v.findViewById(R.id.wmb_route_colour).setBackgroundResource(R.color.route_default);
        }
    }
}
