/*
 * Binds nearby-stop cursor rows to list items. SimpleCursorAdapter copies the stop name and raw
 * distance into the row, and bindView then rewrites the distance as metres or kilometres. It also
 * wires a popup menu whose choices go to an OnStopMenuItemClickListener with the row's position
 * and _id. The adapter starts with a null cursor, so rows appear only after one is swapped in.
 */
package com.pellelix.myciti.screens.wmb.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.stop.StopCursor;
import com.pellelix.myciti.util.MapUtils;

import java.text.DecimalFormat;

public class NearbyStopAdapter extends SimpleCursorAdapter {

    private static final String[] FROM_COLUMNS = { "gtfs_stop_name", "distance" };
    private static final int[] TO_IDS = { R.id.stop_name, R.id.stop_distance };
    private final OnStopMenuItemClickListener listener;

    public NearbyStopAdapter(Context context, OnStopMenuItemClickListener listener) {
        super(context, R.layout.list_item_wmb_geo_stop, null, FROM_COLUMNS, TO_IDS, 0);

        this.listener = listener;
    }

    /**
     * Builds a new PopupMenu on every bind and overwrites the anchor's click listener, so a
     * recycled row opens a menu tied to its current item and position.
     */
    private void showPopupMenu(Context context, View view, long item, int position) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.inflate(R.menu.wmb_geo_popup);

        // Initialize the popup
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            return listener.onStopMenuAction(menuItem, position, item); // call listener
        });

        // Bind to the view
        view.setOnClickListener(view1 -> popupMenu.show());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        long item = cursor.getLong(cursor.getColumnIndex("_id"));
        int position = cursor.getPosition();

        TextView textDistance = view.findViewById(R.id.stop_distance);
        double distanceCos = cursor.getDouble(cursor.getColumnIndex("distance"));
        // A cosine value of -1 or lower hides the distance text instead of formatting it.
        if (distanceCos <= -1) {
            textDistance.setVisibility(View.GONE);
        } else {
            textDistance.setVisibility(View.VISIBLE);
            double distanceKm = MapUtils.distanceFromCosine(distanceCos);

            // Under one kilometre the value is truncated to whole metres, e.g. 0.4567 km shows
            // "456m". Otherwise it keeps at most two decimals, e.g. 1.2345 km shows "1.23km" and
            // 3.0 shows "3km".
            if (distanceKm < 1) {
                textDistance.setText(((int) (distanceKm * 1000)) + "m");
            } else {
                DecimalFormat format = new DecimalFormat("#.##");
                textDistance.setText(format.format(distanceKm) + "km");
            }
        }

        // Process popup menu
        View list_item_popup = view.findViewById(R.id.list_item_popup);
        showPopupMenu(context, list_item_popup, item, position);
    }

    @Override
    public StopCursor getItem(int position) {
        return new StopCursor((Cursor) super.getItem(position));
    }

    /**
     * Receives the chosen item, the row's cursor position and its _id, and its boolean becomes the
     * popup's handled result.
     */
    public interface OnStopMenuItemClickListener {
        boolean onStopMenuAction(MenuItem menuItem, int position, long data);
    }
}
