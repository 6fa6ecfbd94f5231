/*
 * Fills a list of checkable routes from the route content provider, once at construction. Each row
 * shows a colour block and a checked label. Every route starts unselected. applySelection later
 * marks the ids in a given set as checked and refreshes the list. getView keeps each row's child
 * views in a ViewHolder, stored in the row's tag, so a recycled row skips the lookups.
 */
package com.pellelix.myciti.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.route.RouteCursor;
import com.pellelix.myciti.database.provider.route.RouteQuery;
import com.pellelix.myciti.model.RouteItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the route select dialog.
 */
public class RouteSelectAdapter extends ArrayAdapter<RouteItem> {
    private final LayoutInflater inflater;

    public RouteSelectAdapter(Context context) {
        super(context, R.layout.list_item_map_route_select);
        inflater = LayoutInflater.from(context);
        addAll(loadRoutes(context));
    }

    private List<RouteItem> loadRoutes(Context context) {
        List<RouteItem> routes = new ArrayList<>();
        // A null cursor leaves the list empty, so the dialog shows no routes rather than failing.
        RouteCursor cursor = new RouteQuery()
            .queryAll(context.getContentResolver());
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // The stored colour is hex without a leading '#', so "FF0000" becomes
                    // "#FF0000", which is opaque red; parseColor throws unless the result is six
                    // or eight hex digits.
                    RouteItem item = new RouteItem(cursor.getRouteId(),
                        cursor.getRouteCombinedName(), Color.parseColor("#" + cursor.getRouteColour()),
                        false);

                    routes.add(item);
                }
            } finally {
                // Closing in finally releases the cursor even when parseColor throws partway
                // through the rows.
                cursor.close();
            }
        }

        return routes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_map_route_select, null, false);
            if (convertView == null) {
                return null;
            }

            // A holder is built only for freshly inflated rows; a recycled row already carries one
            // in its tag, set below.
            holder = new ViewHolder();
            holder.label = convertView.findViewById(android.R.id.text1);
            holder.colourBlock = convertView.findViewById(R.id.colour_block);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RouteItem item = getItem(position);
        holder.colourBlock.setBackgroundColor(item.colour);
        holder.label.setText(item.name);
        // The check mark is taken from the item each time the row is bound, so applySelection and
        // the dialog's click handler control it through RouteItem.selected.
        holder.label.setChecked(item.selected);
        return convertView;
    }

    @Override
    public RouteItem getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Apply the specified route selection i.e. check the routes that are in
     * selection..
     *
     * @param selection The selected routes.
     */
    public void applySelection(Set<String> selection) {
        // Every item is reassigned, so routes missing from the set are unchecked; an empty set
        // clears all of them.
        for (int i = 0; i < getCount(); i ++) {
            RouteItem item = getItem(i);
            item.selected = selection.contains(item.routeId);
        }

        // Redraws the visible rows so their check marks match the new flags.
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * View holder.
     */
    static class ViewHolder {
        CheckedTextView label;
        View colourBlock;
    }
}
