/*
 * Provides the shared stop-search screen: a text box with stop-name suggestions, a search button,
 * and helpers that open directions, a stop map or a timetable for a stop. Pressing the keyboard's
 * search key, picking a suggestion or tapping the button all go through submitSearch. submitSearch
 * hides the keyboard, queries the local timetable on the calling thread through queryRouteResults
 * and hands the SearchResult to the subclass's onSearchResult. Subclasses must supply a layout
 * with the loading overlay, search input and search button ids, and must call through to
 * onViewCreated so the listeners get wired.
 */
package com.pellelix.myciti.wmb.search;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.MyCitiProvider;
import com.pellelix.myciti.database.provider.stop.StopCursor;
import com.pellelix.myciti.database.provider.timetable.DayOfWeek;
import com.pellelix.myciti.database.provider.timetable.TimetableContract;
import com.pellelix.myciti.database.provider.timetable.TimetableCursor;
import com.pellelix.myciti.database.provider.timetable.TimetableQuery;
import com.pellelix.myciti.modules.wmb.models.RouteChoice;
import com.pellelix.myciti.modules.wmb.models.RouteStop;
import com.pellelix.myciti.modules.wmb.models.SearchResult;
import com.pellelix.myciti.map.RouteMapFragment;
import com.pellelix.myciti.timetable.RouteSelectAdapter;
import com.pellelix.myciti.screens.wmb.adapters.StopSearchAdapter;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.DateUtils;
import com.pellelix.myciti.util.FadeUtils;
import com.pellelix.myciti.util.NavigationHelper;
import com.pellelix.myciti.util.RouteStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.android.DeferredAsyncTask;

/**
 * Defines a search interface for searching for routes.
 */
public abstract class BaseWmbSearchFragment extends MyCitiFragment {

    /**
     * Bound in onViewCreated, which throws if the layout lacks this view or the two below it.
     */
    protected AutoCompleteTextView searchInput;
    protected View loadingOverlay;
    private ImageButton searchButton;
    private StopSearchAdapter suggestionAdapter;
    /**
     * Only read in supportsMultiPane; when it is null or no longer pending, that method falls
     * through to the superclass.
     */
    private DeferredAsyncTask<Void, Double, SearchResult> searchTask;

    /**
     * Passes an empty route filter, so queryRouteResults matches every route that serves the stop.
     */
    private SearchResult performSearch(String query) {
        return queryRouteResults(getActivity(), query, "");
    }

    /**
     * Sort and join stop times
     *
     * @param time times separated by ,
     */
    private static String sortAndJoinTimes(String times) {
        // Sorts as plain strings, so "09:10,07:30" comes back as "07:30,09:10".
        String[] sorted = times.split(",");
        Arrays.sort(sorted);
        return TextUtils.join(",", sorted);
    }

    private void setupSearchInput() {
        searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            // Acts only when focus arrives while the suggestion popup is closed, so choosing from
            // an open popup is not disturbed.
            if (hasFocus && !searchInput.isPopupShowing()) {
                searchInput.setCursorVisible(false);

                // Reset the text and show the cursor again after a short delay
                searchInput.setText(" ");
                searchInput.postDelayed(() -> searchInput.setCursorVisible(true), 500L);
            }
        });

        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String query = String.valueOf(v.getText()).trim();

                if (!query.isEmpty()) {
                    submitSearch(query);
                }

                // Consumes the search action even for a blank query, so the keyboard's default
                // handling does not run for it.
                return true;
            }

            return false;
        });

        searchInput.setOnItemClickListener((parent, view, position, id) -> {
            // Searches by the suggestion's GTFS stop name rather than by the typed text.
            StopCursor stop = suggestionAdapter.getItem(position);

            if (stop != null) {
                submitSearch(stop.getGtfsStopName());
            }
        });

        searchButton.setOnClickListener(v -> {
            String query = String.valueOf(searchInput.getText()).trim();

            // An empty box moves focus to the input instead of searching, which triggers the focus
            // listener above.
            if (query.isEmpty()) {
                searchInput.requestFocus();
            } else {
                submitSearch(query);
            }
        });

        // The listeners read suggestionAdapter only when they fire, so assigning it after they are
        // registered is enough.
        suggestionAdapter = new StopSearchAdapter(getActivity());
        searchInput.setAdapter(suggestionAdapter);
    }

    protected void showDirectionsTo(String stopName) {
        Intent mapsIntent = NavigationHelper.getStopIntent(getActivity(), stopName);

        if (mapsIntent != null) {
            try {
                // Logged before the activity starts, so the event is recorded even when no app can
                // handle the intent and the toast is shown.
                Analytics.sendEventWithLabel("wmb", getString(R.string.action_get_directions), stopName);
                startActivity(mapsIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), R.string.google_maps_required, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "Can't find a stop with the name " + stopName + ".", Toast.LENGTH_LONG).show();
        }
    }

    protected void showStopOnMap(String gtfsStopName) {
        RouteMapFragment frag = NavigationHelper.getStopMapFragmentByCode(getActivity(), gtfsStopName);

        if (frag != null) {
            showInMainActivity(frag, true);
            Analytics.sendEventWithLabel("wmb", getString(R.string.action_show_on_map), gtfsStopName);
        } else {
            Toast.makeText(getActivity(), "Can't find a stop with the name " + gtfsStopName + ".", Toast.LENGTH_LONG).show();
        }
    }

    protected void showTimetable(String gtfsStopName) {
        List<Map<String, Object>> routes = NavigationHelper.getRouteTimetable(getActivity(), gtfsStopName);

        // Zero routes shows the not-found toast, exactly one opens its timetable directly, and two
        // or more let the user pick from a dialog.
        if (routes.size() > 0) {
            if (routes.size() == 1) {
                Map<String, Object> route = routes.get(0);
                showInMainActivity(NavigationHelper.timetableFragmentFromMap(route), true);
                Analytics.sendEventWithLabel("wmb", getString(R.string.action_show_timetable), gtfsStopName);
            } else {
                RouteSelectAdapter adapter = new RouteSelectAdapter(getActivity(), routes);

                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.title_screen_timetable_for_route, gtfsStopName))
                        .setAdapter(adapter, (dialog, which) -> {
                            Map<String, Object> route = (Map<String, Object>) adapter.getItem(which);

                            showInMainActivity(NavigationHelper.timetableFragmentFromMap(route), true);
                            Analytics.sendEventWithLabel("wmb", getString(R.string.action_show_timetable), gtfsStopName);
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show();

            }
        } else {
            Toast.makeText(getActivity(), "Can't find a stop with the name " + gtfsStopName + ".", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean supportsMultiPane() {

        // While a search task is pending, this cancels it, hides the overlay and reports true
        // instead of asking the superclass.
        if (this.searchTask != null && this.searchTask.promise().isPending()) {
            this.searchTask.cancel(true);
            FadeUtils.fadeOut(loadingOverlay);

            return true;
        }

        return super.supportsMultiPane();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Skips hiding the keyboard when no main activity is available.
        if (getMainActivity() != null) {
            getMainActivity().hideKeyboard();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingOverlay = view.findViewById(R.id.overlay_loading);
        searchInput = view.findViewById(R.id.search_input);
        searchButton = view.findViewById(R.id.search_button);

        // Fails fast if the subclass layout lacks any of the three views, because setupSearchInput
        // dereferences them all.
        if (loadingOverlay == null || searchInput == null || searchButton == null)
            throw new RuntimeException("Must define views.");

        setupSearchInput();
    }

    /**
     * Query the local timetable for the routes serving the given stop.
     */
    public static SearchResult queryRouteResults(Context context, String query, String filterRoute) {
        // Matches rows for the stop name and today's day type, and also the route when filterRoute
        // is non-empty. The provider groups by route and direction, so each row is one route
        // direction at the stop, with all its times concatenated by GROUP_CONCAT.
        DayOfWeek dayType = DateUtils.getDayType();

        TimetableQuery sq = new TimetableQuery();
        sq.whereStopNames(query);
        sq.and();
        sq.whereDayOfWeek(dayType);
        if (!TextUtils.isEmpty(filterRoute)) {
            sq.and();
            sq.whereRouteId(filterRoute);
        }

        // Starts with only the query set; this bare result is what callers get when the provider
        // query throws or returns no cursor.
        SearchResult results = new SearchResult();
        results.query = query;
        Cursor c = null;

        try {
            c = context.getContentResolver().query(
                    MyCitiProvider.appendGroupBy(
                            TimetableContract.CONTENT_URI,
                            "timetable.route_id, timetable.direction_id"
                    ),
                    new String[]{
                            "timetable.route_id",
                            "route_short_name",
                            "route_long_name",
                            "route_colour",
                            "direction_0",
                            "direction_1",
                            "timetable.stop_id",
                            "timetable.stop_name",
                            "timetable.day_of_week",
                            "timetable.direction_id",
                            "GROUP_CONCAT(timetable.time, \",\") AS time"
                    },
                    sq.getSelection(), sq.getSelectionArgs(),
                    "timetable.route_id, timetable.direction_id"
            );
        } catch (Exception ex) {
            // Provider failures are logged and swallowed, so the caller gets an empty result
            // rather than an exception.
            MyCitiApplication.logError(new RuntimeException("WMB failed: " + ex.getMessage(), ex));
            return results;
        }

        if (c == null) {
            return results;
        }

        TimetableCursor timetable = new TimetableCursor(c);
        // Keyed by route short name, so the two directions of one route collapse into a single
        // choice while each direction still adds its own RouteStop.
        Map<String, RouteChoice> choices = new HashMap<>();
        List<RouteStop> stops = new ArrayList<>();

        while (timetable.moveToNext()) {
            RouteChoice choice = new RouteChoice();
            choice.name = "<b>" + timetable.getRouteShortName() + "</b> " + timetable.getRouteLongName();
            choice.colour = timetable.getRouteColour();
            choice.routeId = timetable.getRouteId();
            choice.url = "myciti://";
            choices.put(timetable.getRouteShortName(), choice);

            RouteStop s = new RouteStop();
            // direction_id 0 picks direction_0; any other value picks direction_1.
            String direction = timetable.getDirectionId() == 0 ? timetable.getDirection0() : timetable.getDirection1();

            // Every "To " in the formatted destination becomes "to ", so the label reads as the
            // short name followed by the destination.
            s.route = timetable.getRouteShortName() + " " + RouteStyle.formatDestination(direction).replace("To ", "to ");
            s.colour = timetable.getRouteColour();
            s.stopName = timetable.getStopName();
            // Every row uses the result's own timestamp, so all stops share one relative-time
            // label.
            s.relativeTime = DateUtils.relativeTime(results.timestamp);
            s.times = sortAndJoinTimes(timetable.getTime());
            s.stopId = String.valueOf(timetable.getStopId());

            stops.add(s);

            // Overwritten on each row, so the query ends up as the stop name of the last row
            // rather than the text the user typed.
            results.query = timetable.getStopName();
        }

        timetable.close();

        // With one distinct route, its per-direction stops are returned; for example, rows A01
        // direction 0 and A01 direction 1 give two stops. Otherwise, including zero rows, the
        // route choices are returned; for example, A01 and T01 give two choices, and the collected
        // stops are dropped.
        if (choices.size() == 1) {
            results.stops = stops;
        } else {
            results.routes = new ArrayList<>(choices.values());
        }

        return results;
    }

    /**
     * Receives the finished result on the thread that submitted the search; each subclass decides
     * how to present it.
     */
    protected abstract void onSearchResult(SearchResult results);

    protected void submitSearch(CharSequence query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }

        String queryStr = query.toString().trim();
        // Focus and keyboard are dealt with before the search, which then runs synchronously on
        // this thread.
        searchInput.clearFocus();
        getMainActivity().hideKeyboard();

        SearchResult results = performSearch(queryStr);
        onSearchResult(results);
    }
}
