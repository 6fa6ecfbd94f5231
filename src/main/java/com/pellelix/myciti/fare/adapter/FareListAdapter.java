/*
 * Adapts fare rows from a cursor into history list items: the superclass binds the distance_band
 * column into the distance view, and bindView then fills the bold from/to title, a price range,
 * the warning image and a per-row popup menu. Menu choices go to the OnFareMenuListener given at
 * construction, along with the row's cursor position and id. getItem hands back rows wrapped as
 * FareCursor.
 */
package com.pellelix.myciti.fare.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.fare.FareCursor;
import com.pellelix.myciti.util.Amounts;

public class FareListAdapter extends SimpleCursorAdapter {

    /**
     * Columns used to display each fare.
     */
    private static final String[] DISTANCE_COLUMNS = {"distance_band"};

    /**
     * Fare View IDs, corresponding to {@link #DISTANCE_COLUMNS}.
     */
    private static final int[] DISTANCE_VIEW_IDS = {R.id.distance};

    private final OnFareMenuListener listener;

    /**
     * Starts with no cursor, so rows appear only once one is swapped in. Flags of 0 give the
     * superclass no content observer of its own, so updates arrive only through new cursors.
     */
    public FareListAdapter(Context context, OnFareMenuListener listener) {
        super(
                context,
                R.layout.list_item_fare,
                null,
                DISTANCE_COLUMNS,
                DISTANCE_VIEW_IDS,
                0
        );
        this.listener = listener;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        FareCursor fareCursor = new FareCursor(cursor);
        final long id = fareCursor.getId();
        final int position = fareCursor.getPosition();

        TextView titleView = view.findViewById(R.id.fare_title);
        String title = "<b>" + fareCursor.getFromStopName() + "</b> to <b>" + fareCursor.getToStopName() + "</b>";
        titleView.setText(Html.fromHtml(title));

        // The range runs from the mover off-peak fare to the standard peak fare, each formatted by
        // Amounts.formatMoney.
        String tripCost = Amounts.formatMoney(fareCursor.getFareMoverOffPeak())
                + " - " + Amounts.formatMoney(fareCursor.getFareStandardPeak());
        TextView tripCostView = view.findViewById(R.id.trip_cost);
        tripCostView.setText(tripCost);

        boolean isAirportFare = false;
        if(fareCursor.getToStopId().equals("za:89001:201:0:1") || fareCursor.getFromStopId().equals("za:89001:201:0:1")) {
            isAirportFare = true;
        }
        // Visibility is set both ways because list item views are reused for other rows.
        view.findViewById(R.id.fare_warning_airport_image).setVisibility(isAirportFare ? View.VISIBLE : View.GONE);

        View popup = view.findViewById(R.id.list_item_popup);
        // Each bind builds a new PopupMenu and replaces the click listener, so the menu reports
        // the position and id of the row this view currently shows.
        showPopupMenu(context, popup, id, position);
    }

    private void showPopupMenu(Context context, View popup, final long id, final int position) {
        final PopupMenu popupMenu = new PopupMenu(context, popup);
        popupMenu.inflate(R.menu.fare_popup);
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            return listener.onMenuItemSelected(menuItem, position, id);
        });
        popup.setOnClickListener(click -> popupMenu.show());
    }

    /**
     * Wraps the cursor that the superclass has moved to the given position.
     */
    @Override
    public FareCursor getItem(int position) {
        return new FareCursor((Cursor) super.getItem(position));
    }

    public interface OnFareMenuListener {
        public abstract boolean onMenuItemSelected(MenuItem menuItem, int position, long id);
    }

}
