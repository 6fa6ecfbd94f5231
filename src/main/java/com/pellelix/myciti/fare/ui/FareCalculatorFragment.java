/*
 * Lets the user pick a from stop and a to stop in two autocomplete inputs, and lists saved fares
 * from a cursor loader, most recently viewed first. Choosing both stops, or tapping a stale
 * history entry, runs FareCalculateTask. Its result is saved through Fare.save and opened in a
 * FareDisplayFragment, while a fresh history entry is shown without a lookup. The stop codes and
 * loading overlay are package-visible because the task reads them. Only the latest task is kept,
 * and a pending earlier one is cancelled.
 */
package com.pellelix.myciti.fare.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.Toast;

import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.fare.FareColumns;
import com.pellelix.myciti.database.provider.fare.FareCursor;
import com.pellelix.myciti.database.provider.fare.FareSelection;
import com.pellelix.myciti.database.provider.stop.StopCursor;
import com.pellelix.myciti.fare.adapter.FareListAdapter;
import com.pellelix.myciti.fare.model.Fare;
import com.pellelix.myciti.screens.wmb.adapters.StopSearchAdapter;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.FadeUtils;

import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;

import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.android.DeferredAsyncTask;

/**
 * Fare Calculator fragment, used for entering from and to stops.
 */
public class FareCalculatorFragment extends MyCitiFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, FareListAdapter.OnFareMenuListener {

    /**
     * Stop Search Adapter for from/to inputs.
     */
    private StopSearchAdapter stopAdapter;

    /**
     * Fare History Adapter.
     */
    private FareListAdapter historyAdapter;

    private AutoCompleteTextView fromStopInput;
    private AutoCompleteTextView toStopInput;
    private GridView historyGrid;
    /**
     * Faded in by FareCalculateTask before each lookup. It is faded out here on failure, on
     * cancellation through supportsMultiPane, and on success only in multi-pane layouts.
     */
    View loadingOverlay;

    /**
     * The latest lookup; a new calculation cancels it first if its promise is still pending.
     */
    private DeferredAsyncTask<Void, Double, Fare> calculateTask;

    /**
     * GTFS stop ids picked from the dropdowns; both must be non-empty and different before a
     * lookup starts. They persist across picks, so choosing a new to stop reuses the earlier from
     * stop.
     */
    String fromStopCode;
    String toStopCode;

    public static FareCalculatorFragment newInstance() {
        return new FareCalculatorFragment();
    }


    @Override
    protected int getScreenNameResId() {
        return R.string.analytics_screen_fare_calculator;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_screen_fare_calculator;
    }

    /**
     * While a lookup is pending, this cancels it, hides the overlay and returns true without
     * asking the superclass. The failure handler in calculateFare only records a
     * CancellationException in analytics.
     */
    @Override
    public boolean supportsMultiPane() {
        if (calculateTask != null &&  calculateTask.promise().isPending()) {
            calculateTask.cancel(true);
            FadeUtils.fadeOut(loadingOverlay);
            return true;
        }
        return super.supportsMultiPane();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Loads every saved fare, most recently viewed first; any other loader id gets null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case R.id.loader_fare_calculations:
                return new CursorLoader(getActivity(), FareColumns.CONTENT_URI,
                        FareColumns.PROJECTION, null, null, "last_viewed DESC");
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fare_calculator, container, false);
        loadingOverlay = view.findViewById(R.id.overlay_loading);
        fromStopInput = view.findViewById(R.id.from_stop_input);
        toStopInput = view.findViewById(R.id.to_stop_input);
        historyGrid = view.findViewById(android.R.id.list);
        historyGrid.setEmptyView(view.findViewById(android.R.id.empty));
        return view;
    }

    /**
     * Swapping in null drops the adapter's hold on the cursor being reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (!isAdded()) {
            return;
        }

        switch (loader.getId()) {
            case R.id.loader_fare_calculations:
                historyAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A loader left in the reset state is restarted so it queries again; otherwise initLoader
        // reuses an existing loader and its data, or creates one.
        final Loader loader = getLoaderManager().getLoader(R.id.loader_fare_calculations);
        if(loader != null && loader.isReset()) {
            getLoaderManager().restartLoader(R.id.loader_fare_calculations, null, this);
        } else {
            getLoaderManager().initLoader(R.id.loader_fare_calculations, null, this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindStopInputs();
        bindHistoryList();
    }

    /**
     * Set up autocomplete "from" and "to" input boxes.
     */
    private void bindStopInputs() {
        // On focus, unless the dropdown is already open, the text is replaced by a single space
        // and the text cursor stays hidden for 500 ms. The stored stop code is not cleared, so an
        // earlier pick still counts until a new item is chosen.
        fromStopInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus && !fromStopInput.isPopupShowing()) {
                fromStopInput.setCursorVisible(false);
                fromStopInput.setText(" ");
                fromStopInput.postDelayed(() -> fromStopInput.setCursorVisible(true), 500L);
            }
        });

        // The search key consumes the action even with blank text. Non-blank text only calls
        // calculateFare, which still needs both stop codes from dropdown picks.
        fromStopInput.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchTerm = String.valueOf(view.getText());
                if (!searchTerm.trim().isEmpty()) {
                    calculateFare();
                }
                return true;
            }
            return false;
        });

        // The clicked row's GTFS stop id becomes the from code, and a calculation is tried; it
        // returns silently until the to code is also set.
        fromStopInput.setOnItemClickListener((parent, view, position, id) -> {
            StopCursor stopCursor = stopAdapter.getItem(position);
            if (stopCursor == null) {
                return;
            }
            fromStopCode = stopCursor.getGtfsStopId();
            calculateFare();
        });

        toStopInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus && !toStopInput.isPopupShowing()) {
                toStopInput.setCursorVisible(false);
                toStopInput.setText(" ");
                toStopInput.postDelayed(() -> toStopInput.setCursorVisible(true), 500L);
            }
        });

        toStopInput.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchTerm = String.valueOf(view.getText());
                if (!searchTerm.trim().isEmpty()) {
                    calculateFare();
                }
                return true;
            }
            return false;
        });

        // Mirrors the from input, filling the to code instead.
        toStopInput.setOnItemClickListener((parent, view, position, id) -> {
            StopCursor stopCursor = stopAdapter.getItem(position);
            if (stopCursor == null) {
                return;
            }
            toStopCode = stopCursor.getGtfsStopId();
            calculateFare();
        });

        // One StopSearchAdapter serves both inputs, so item clicks on either read rows from the
        // same adapter.
        stopAdapter = new StopSearchAdapter(getActivity());
        fromStopInput.setAdapter(stopAdapter);
        toStopInput.setAdapter(stopAdapter);
    }

    /**
     * Bind previously entered fares, if any.
     */
    private void bindHistoryList() {
        historyAdapter = new FareListAdapter(getActivity(), this);
        historyGrid.setAdapter(historyAdapter);

        // A stale fare, calculated before the current fare year, is looked up again with its
        // stored stop ids. Otherwise the stored values are shown directly, and the save in
        // showFare raises the view count.
        historyGrid.setOnItemClickListener((parent, view, position, id) -> {
            FareCursor fareCursor = historyAdapter.getItem(position);
            if (fareCursor == null) {
                return;
            }

            Fare fare = new Fare(fareCursor);
            if(fare.isStale()) {
                fromStopCode = fare.fromStopId;
                toStopCode = fare.toStopId;
                calculateFare();
            } else {
                showFare(fare);
            }
        });
    }

    /**
     * Returns silently when either code is missing or both are equal, so partial input never
     * starts a lookup.
     */
    private void calculateFare() {
        if (TextUtils.isEmpty(fromStopCode)
                || TextUtils.isEmpty(toStopCode)
                || fromStopCode.equals(toStopCode)) {
            return;
        }

        fromStopInput.clearFocus();
        toStopInput.clearFocus();

        getMainActivity().hideKeyboard();

        // Only one lookup runs at a time: a pending one is cancelled before the next task is
        // created.
        if (calculateTask != null && calculateTask.promise().isPending()) {
            calculateTask.cancel(true);
        }

        calculateTask = new FareCalculateTask(this);

        // when starts the task, and AndroidDeferredManager runs the callbacks on the main thread,
        // so they can update views and show toasts. On success the fare is saved and displayed,
        // and the overlay is faded only in multi-pane layouts.
        new AndroidDeferredManager().when(calculateTask)
                .done(fare -> {
                    showFare(fare);

                    Analytics.sendEventWithLabel(
                            "fare",
                            "Calculate fare",
                            fare.fromStopName + " to " + fare.toStopName);

                    if (isMainActivityMultiPane()) {
                        FadeUtils.fadeOut(loadingOverlay);
                    }
                })
                .fail(error -> {
                    // A cancellation follows supportsMultiPane or a newer calculation, so it is
                    // only recorded and the overlay is left as it is.
                    if (error instanceof CancellationException) {
                        Analytics.sendEvent("fare", "User cancelled fare calculation");
                        return;
                    }

                    FadeUtils.fadeOut(loadingOverlay);

                    String message = "Search failed, try again later.";
                    // Only an UnknownHostException as the direct cause switches the toast to the
                    // connection message; every other error gets the generic one.
                    if (error.getCause() instanceof UnknownHostException) {
                        message = "Unable to connect to server, try again later.";
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                    MyCitiApplication.logError(error);
                });
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem, int position, long id) {
        // Returning false leaves items outside the fares context menu group to other handlers.
        if (menuItem.getGroupId() != R.id.context_menu_group_fares) {
            return false;
        }

        // The row is read again from the adapter at the position captured when the item was bound.
        FareCursor fareCursor = historyAdapter.getItem(position);
        if (fareCursor == null) {
            return false;
        }

        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_delete) {
            // Deletes by row id; the list changes only when the loader delivers a new cursor.
            FareSelection selection = new FareSelection();
            selection.whereId(fareCursor.getId());

            getActivity().getContentResolver().delete(
                    FareColumns.CONTENT_URI,
                    selection.getSelection(),
                    selection.getSelectionArgs()
            );

            Analytics.sendEventWithLabel(
                    "fare",
                    getString(R.string.action_delete),
                    fareCursor.getFromStopName() + " to " + fareCursor.getToStopName()
            );
            return true;
        } else if (itemId == R.id.action_get_directions) {
            FareDisplayFragment.showDirections(getActivity(), fareCursor.getFromStopId(), fareCursor.getToStopId());
            return true;
        } else {
            return false;
        }

    }

    /**
     * Saving first inserts or updates the row and yields its id, which FareDisplayFragment then
     * loads.
     */
    protected void showFare(Fare fare) {
        long id = fare.save(getActivity());
        showInMainActivity(FareDisplayFragment.newInstance(id), true);

        Analytics.sendEventWithLabel(
                "fare",
                "View fare",
                fare.fromStopName + " to " + fare.toStopName);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        switch (loader.getId()) {
            case R.id.loader_fare_calculations:
                historyAdapter.swapCursor(data);
                break;
        }
    }

}
