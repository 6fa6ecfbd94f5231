/*
 * Shows a list of RouteChoice objects, each rendered as an HTML-formatted route name beside a
 * colour swatch. setRoutes replaces the whole list and notifies the list view. getView reuses a
 * recycled row when given one and always rebinds it, and item ids are the list positions.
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
import com.pellelix.myciti.modules.wmb.models.RouteChoice;

import java.util.ArrayList;
import java.util.List;

public class RouteChoiceAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    /**
     * Starts empty, so getCount is 0 before setRoutes. setRoutes keeps the caller's list reference
     * itself, not a copy.
     */
    private List<RouteChoice> routes = new ArrayList<>();

    public RouteChoiceAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setRoutes(List<RouteChoice> routes) {
        this.routes = routes;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_wmb_route, viewGroup, false);
        }

        bindRouteView(i, v);

        return v;
    }

    @Override
    public RouteChoice getItem(int i) {
        return routes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever setRoutes reorders or replaces entries.
        return i;
    }

    private void bindRouteView(int i, View v) {
        RouteChoice route = this.getItem(i);
        ((TextView) v.findViewById(R.id.wmb_route_name)).setText(Html.fromHtml(route.name));
        // A colour such as "FF0000" becomes "#FF0000" for Color.parseColor. An empty or null
        // colour falls back to the route_default resource.
        if(!TextUtils.isEmpty(route.colour)) {
            v.findViewById(R.id.wmb_route_colour).setBackgroundColor(Color.parseColor("#" + route.colour));
        } else {
            v.findViewById(R.id.wmb_route_colour).setBackgroundResource(R.color.route_default);
        }
    }
}
