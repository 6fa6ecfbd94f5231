/*
 * Shows one saved fare, loaded by row id through a cursor loader. newInstance stores the id in the
 * arguments, onCreate reads it before starting the loader, and onLoadFinished binds the first
 * returned row into the text views. The static showDirections, also called from the calculator's
 * history menu, looks up both stops and opens a maps intent between them.
 */
package com.pellelix.myciti.fare.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.fare.FareColumns;
import com.pellelix.myciti.database.provider.fare.FareCursor;
import com.pellelix.myciti.database.provider.fare.FareSelection;
import com.pellelix.myciti.database.provider.stop.StopCursor;
import com.pellelix.myciti.database.provider.stop.StopQuery;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.DateUtils;
import com.pellelix.myciti.util.MapUtils;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

/**
 * Displays a single fare.
 */
public class FareDisplayFragment extends MyCitiFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Two decimals with thousands grouping: 1234.5 becomes 1,234.50 and 7 becomes 7.00.
     */
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#,##0.00");

    private TextView titleText;
    private TextView distanceText;
    private TextView moverOffPeakText;
    private TextView moverPeakText;
    private TextView standardOffPeakText;
    private TextView standardPeakText;
    private TextView lastCalculatedText;
    private View airportWarning;
    private View airportWarningImage;

    /**
     * Null until the loader returns, which is why the directions action checks it.
     */
    private FareCursor fare;
    /**
     * Stays -1 when the fragment is created without arguments.
     */
    private long fareId = -1L;

    /**
     * Puts the id under "fare_id", the key that onCreate reads back.
     */
    public static FareDisplayFragment newInstance(long id) {
        FareDisplayFragment fragment = new FareDisplayFragment();
        Bundle args = new Bundle();
        args.putLong("fare_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getScreenNameResId() {
        return R.string.analytics_screen_fare_show;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_screen_fare_show;
    }

    /**
     * Needs fare positioned on a row and the views from onCreateView. Prices use PRICE_FORMAT
     * rather than Amounts.formatMoney, and the last-calculated line shows the calculation time
     * relative to now.
     */
    private void bindFare() {
        final String title = "<b>" + fare.getFromStopName() + "</b> to <b>" + fare.getToStopName() + "</b>";
        titleText.setText(Html.fromHtml(title));
        distanceText.setText(fare.getDistanceBand());
        moverOffPeakText.setText(PRICE_FORMAT.format(fare.getFareMoverOffPeak()));
        moverPeakText.setText(PRICE_FORMAT.format(fare.getFareMoverPeak()));
        standardOffPeakText.setText(PRICE_FORMAT.format(fare.getFareStandardOffPeak()));
        standardPeakText.setText(PRICE_FORMAT.format(fare.getFareStandardPeak()));

        lastCalculatedText.setText(DateUtils.relativeTime(fare.getCalculatedAt().getTime()));

        boolean isAirportFare = false;
        if(fare.getToStopId().equals("za:89001:201:0:1") || fare.getFromStopId().equals("za:89001:201:0:1")) {
            isAirportFare = true;
        }

        // The warning views are only ever made visible here, so for other stops they keep the
        // visibility the layout gives them.
        if (isAirportFare) {
            airportWarning.setVisibility(View.VISIBLE);
            airportWarningImage.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The id must be read before initLoader, because onCreateLoader builds its selection from
        // fareId.
        Bundle args = getArguments();
        if (args != null) {
            fareId = args.getLong("fare_id", -1);
        }

        getLoaderManager().initLoader(R.id.loader_fare_display, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects the single row whose id matches fareId; other loader ids get null.
        switch (id) {
            case R.id.loader_fare_display:
                FareSelection fareSelection = new FareSelection();
                fareSelection.whereId(fareId);
                return new CursorLoader(getActivity(), FareColumns.CONTENT_URI, FareColumns.PROJECTION,
                        fareSelection.getSelection(), fareSelection.getSelectionArgs(), null);
        }
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The fare menu is left out while the main activity's drawer is open.
        if (!isMainActivityDrawerOpen()) {
            inflater.inflate(R.menu.fare_display, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fare_show, container, false);

        titleText = view.findViewById(R.id.fare_title);
        distanceText = view.findViewById(R.id.distance);
        moverOffPeakText = view.findViewById(R.id.fare_mover_off_peak);
        moverPeakText = view.findViewById(R.id.fare_mover_peak);
        standardOffPeakText = view.findViewById(R.id.fare_standard_off_peak);
        standardPeakText = view.findViewById(R.id.fare_standard_peak);
        lastCalculatedText = view.findViewById(R.id.last_calculated);
        airportWarning = view.findViewById(R.id.fare_warning_airport);
        airportWarningImage = view.findViewById(R.id.fare_warning_airport_image);

        return view;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (!isAdded()) {
            return;
        }

        loader.getId();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_get_directions) {
            // Before the fare has loaded, the action is consumed without doing anything.
            if (fare == null) {
                return true;
            }
            showDirections(getActivity(), fare.getFromStopId(), fare.getToStopId());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Static so the calculator's history menu can call it with only a context and two GTFS stop
     * ids.
     */
    public static void showDirections(Context context, String fromStopId, String toStopId) {
        final StopQuery stopQuery = new StopQuery();
        stopQuery.whereGtfsStopId(fromStopId);
        stopQuery.or();
        stopQuery.whereGtfsStopId(toStopId);
        StopCursor stopCursor = stopQuery.queryAll(context.getContentResolver());
        // Exactly two rows must match the OR query, one per stop. Equal ids, a missing stop or
        // duplicate rows end the call silently after closing the cursor.
        if (stopCursor.getCount() != 2) {
            stopCursor.close();
            return;
        }

        String fromStopName = null;
        LatLng fromStopLocation = null;
        String toStopName = null;
        LatLng toStopLocation = null;

        // Each row is assigned to whichever side its stop id matches, whatever order the query
        // returns.
        while (stopCursor.moveToNext()) {
            if (stopCursor.getGtfsStopId().equals(fromStopId)) {
                fromStopName = stopCursor.getGtfsStopName();
                fromStopLocation = new LatLng(
                        stopCursor.getGtfsLat(),
                        stopCursor.getGtfsLng()
                );
            } else if (stopCursor.getGtfsStopId().equals(toStopId)) {
                toStopName = stopCursor.getGtfsStopName();
                toStopLocation = new LatLng(
                        stopCursor.getGtfsLat(),
                        stopCursor.getGtfsLng()
                );
            }
        }
        stopCursor.close();

        // The intent starts only when both locations were found. The analytics event is sent only
        // after startActivity succeeds, and if no app handles the intent a toast shows the
        // google_maps_required message.
        if (fromStopLocation != null && toStopLocation != null) {
            try {
                context.startActivity(
                        MapUtils.buildMapsIntent(fromStopLocation, fromStopName, toStopLocation, toStopName)
                );
                Analytics.sendEventWithLabel(
                        "fare",
                        context.getString(R.string.action_get_directions),
                        fromStopName + " to " + toStopName
                );
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.google_maps_required, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (!isAdded()) {
            return;
        }

        switch (loader.getId()) {
            case R.id.loader_fare_display:
                // The loader's cursor is wrapped and bound only if it has a first row; an empty
                // result leaves the views as inflated.
                fare = new FareCursor(data);
                if (fare.moveToFirst()) {
                    bindFare();
                }
                break;
        }
    }

}
