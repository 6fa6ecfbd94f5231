/*
 * Shows one stop's timetable for a single route, direction, pass and day type, with departures
 * grouped by hour. onCreate reads the arguments written by newInstance, and onViewCreated builds
 * the list and labels and then starts two loaders. One loader lists the routes that serve the stop
 * and fills the route spinner; the other loads the hourly schedule. The day and route listeners
 * read and change the package-visible routeId, stopId and dayOfWeek fields. A day change restarts
 * the schedule loader, and a direction swap is delegated to the parent pager fragment.
 */
package com.pellelix.myciti.timetable2;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.MyCitiProviderRead;
import com.pellelix.myciti.database.provider.timetable.DayOfWeek;
import com.pellelix.myciti.database.provider.timetable.TimetableContract;
import com.pellelix.myciti.database.provider.timetable.TimetableQuery;
import com.pellelix.myciti.timetable.TimetableStopTimeAdapter;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.DateUtils;
import com.pellelix.myciti.util.RouteStyle;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class StopTimetableFragment extends MyCitiFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    String routeId;
    int stopId;
    private int directionId;
    private int pass;
    private String stopName;
    private String firstDirectionName;
    private String secondDirectionName;
    /**
     * Set in onCreate and changed by DayOfWeekSelectedListener. The schedule query reads it each
     * time its loader is created.
     */
    DayOfWeek dayOfWeek;

    private ListView listView;
    private TimetableStopTimeAdapter adapter;

    private TextView directionLabel;
    private Spinner dayOfWeekSpinner;
    private Spinner routeSpinner;
    private View loadingOverlay;

    /**
     * Spinner position 1 stands for Saturday and position 2 for Sunday. A Weekday day type keeps
     * the spinner's default position. Because the listener compares each pick with dayOfWeek, this
     * programmatic selection does not trigger a reload.
     */
    private void setupDaySpinner() {
        dayOfWeekSpinner.setOnItemSelectedListener(new DayOfWeekSelectedListener(this));

        if (dayOfWeek == DayOfWeek.Saturday) {
            dayOfWeekSpinner.setSelection(1);
        } else if (dayOfWeek == DayOfWeek.Sunday) {
            dayOfWeekSpinner.setSelection(2);
        }
    }

    /**
     * Works only when the fragment is nested in a TimetableStopPagerFragment. It asks the parent
     * to show the same stop and pass in the other direction (directionId 0 requests 1, and any
     * other value requests 0). If the parent returns false, a toast says the stop has only one
     * direction.
     */
    private void swapDirection() {
        final Fragment parentFragment = getParentFragment();
        if (parentFragment == null || !(parentFragment instanceof TimetableStopPagerFragment)) {
            return;
        }

        boolean result = ((TimetableStopPagerFragment) parentFragment).selectStop(
                stopId, (directionId == 0) ? 1 : 0, pass, true);

        if (!result) {
            Toast.makeText(getActivity(), getString(R.string.timetable_stop_only_one_direction), Toast.LENGTH_LONG).show();
            Analytics.sendEventFull("timetable", "Swap direction not possible",
                    routeId + ": " + stopName, 1l);
        } else {
            Analytics.sendEventFull("timetable", "Swap direction",
                    routeId + ": " + stopName, 1l);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, the fields keep their defaults (null strings and 0 ints).
        Bundle bundle = getArguments();
        if (bundle != null) {
            routeId = bundle.getString("routeId");
            stopId = bundle.getInt("stopId");
            directionId = bundle.getInt("directionId");
            pass = bundle.getInt("pass");
            stopName = bundle.getString("stopName");
            firstDirectionName = bundle.getString("direction0");
            secondDirectionName = bundle.getString("direction1");
        }

        // The day type is set here, before any loader is created, because the schedule query reads
        // it.
        dayOfWeek = DateUtils.getDayType();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            // Groups rows by route_id, so each route that serves the stop appears once, in
            // ascending id order. Columns 0 (_id) and 1 both hold the route id, and onLoadFinished
            // reads them by these indices.
            case R.id.loader_stop_timetable_routes_for_stop:
                TimetableQuery routesForStopQuery = new TimetableQuery();
                routesForStopQuery.whereStopId(stopId);

                loader = new CursorLoader(getActivity(),
                        MyCitiProviderRead.appendGroupBy(TimetableContract.CONTENT_URI, "timetable.route_id"),
                        new String[]{"timetable.route_id AS _id",
                                "timetable.route_id"},
                        routesForStopQuery.getSelection(),
                        routesForStopQuery.getSelectionArgs(),
                        "timetable.route_id ASC");
                break;

            // The schedule is filtered on all five keys (route, stop, day, direction and pass) and
            // grouped by hour. In SQLite, SUBSTR with start 0 returns one character fewer than the
            // length asked for. So for a time stored as "07:15:00", hour is "07" and the minutes
            // taken at 4 are "15", and each hour's minutes are joined with ", ".
            case R.id.loader_stop_timetable:
                TimetableQuery querySchedule = new TimetableQuery();
                querySchedule.whereRouteId(routeId);
                querySchedule.and();
                querySchedule.whereStopId(stopId);
                querySchedule.and();
                querySchedule.whereDayOfWeek(dayOfWeek);
                querySchedule.and();
                querySchedule.whereDirectionId(directionId);
                querySchedule.and();
                querySchedule.wherePass(pass);

                loader = new CursorLoader(getActivity(),
                        MyCitiProviderRead.appendGroupBy(TimetableContract.CONTENT_URI, "SUBSTR(time, 0, 3)"),
                        new String[]{"timetable._id",
                                "SUBSTR(timetable.time, 0, 3) as hour",
                                "GROUP_CONCAT(SUBSTR(timetable.time, 4, 2), \", \") as times"
                        },
                        querySchedule.getSelection(),
                        querySchedule.getSelectionArgs(),
                        "timetable.direction_id ASC, timetable.time ASC");
                break;
        }

        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timetable_stop, container, false);

        listView = view.findViewById(android.R.id.list);
        directionLabel = view.findViewById(R.id.direction);
        dayOfWeekSpinner = view.findViewById(R.id.day_of_week);
        routeSpinner = view.findViewById(R.id.route);
        loadingOverlay = view.findViewById(R.id.overlay_loading);
        // The loading overlay stays visible until the schedule loader finishes in onLoadFinished.
        loadingOverlay.setVisibility(View.VISIBLE);

        // The swap button is shown and wired only when both direction names are non-empty.
        if (!TextUtils.isEmpty(firstDirectionName) && !TextUtils.isEmpty(secondDirectionName)) {
            view.findViewById(R.id.direction_swap).setVisibility(View.VISIBLE);
            view.findViewById(R.id.direction_swap).setOnClickListener(v -> swapDirection());
        }

        return view;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Callbacks that arrive after the fragment is detached are ignored, because they would
        // touch views and an adapter that no longer belong to a screen.
        if (!isAdded()) {
            return;
        }

        switch (loader.getId()) {
            case R.id.loader_stop_timetable:
                // Only the schedule adapter holds a loader cursor. The route data was copied into
                // maps, so there is nothing to release for that loader.
                adapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new TimetableStopTimeAdapter(getActivity());
        listView.setAdapter(adapter);

        // directionId 0 picks the first direction name, and any other value picks the second.
        final String direction = (directionId == 0) ? firstDirectionName : secondDirectionName;
        // fromHtml is used so the stop name shows in bold above the formatted destination.
        directionLabel.setText(Html.fromHtml(
                        "From <b>" + stopName + "</b><br/>" + RouteStyle.formatDestination(direction))
        );

        setupDaySpinner();

        // initLoader reuses an existing loader with the same id instead of building a new one.
        getLoaderManager().initLoader(R.id.loader_stop_timetable_routes_for_stop, null, this);
        getLoaderManager().initLoader(R.id.loader_stop_timetable, null, this);
    }

    /**
     * The values travel as fragment arguments so they are available again when the fragment is
     * recreated. The keys must match those read in onCreate.
     */
    public static StopTimetableFragment newInstance(String routeId, int stopId, int directionId, int pass,
                                                    String stopName, String firstDirectionName, String secondDirectionName) {
        Bundle bundle = new Bundle();
        bundle.putString("routeId", routeId);
        bundle.putInt("stopId", stopId);
        bundle.putInt("directionId", directionId);
        bundle.putInt("pass", pass);
        bundle.putString("stopName", stopName);
        bundle.putString("direction0", firstDirectionName);
        bundle.putString("direction1", secondDirectionName);

        StopTimetableFragment fragment = new StopTimetableFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The spinner is shown only when more than one route serves the stop. The index search walks
     * values() in the same order that keySet() uses for the adapter, so the index matches the
     * spinner position. For example, with values A, B, C in order and routeId B, the index is 1.
     * If routeId is not among the values, the index stays -1 and no selection is set.
     */
    private void populateRouteSpinner(Map<String, String> routeMap) {
        if (routeMap != null && routeMap.size() > 1) {
            // We have multiple routes for this stop
            routeSpinner.setVisibility(View.VISIBLE);

            // Set currently selected route
            int selectedRouteIndex = -1;
            if (routeMap.containsValue(routeId)) {
                int i = 0;
                for (String val : routeMap.values()) {
                    if (val.equals(routeId)) {
                        selectedRouteIndex = i;
                        break;
                    }
                    i++;
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                    routeMap.keySet().toArray(new String[routeMap.size()]));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            routeSpinner.setAdapter(adapter);

            if (selectedRouteIndex >= 0) {
                routeSpinner.setSelection(selectedRouteIndex);
            }
            // The listener is attached after the selection is set. RouteSelectedListener ignores
            // picks of the current route.
            routeSpinner.setOnItemSelectedListener(new RouteSelectedListener(this, routeMap));
        } else {
            routeSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (!isAdded()) {
            return;
        }

        switch (loader.getId()) {
            case R.id.loader_stop_timetable:
                // The adapter is given the day type together with the new cursor.
                adapter.setDayType(dayOfWeek);
                adapter.swapCursor(cursor);
                int currentHourPosition = adapter.getCurrentHourPosition();
                // Only a positive position scrolls the list; position 0 is already at the top.
                if (currentHourPosition > 0) {
                    listView.setSelection(currentHourPosition);
                }
                loadingOverlay.setVisibility(View.GONE);
                break;

            case R.id.loader_stop_timetable_routes_for_stop:
                // Maps each suffix-stripped route name to its route id. If two ids strip to the
                // same name, HashMap.put keeps the id that comes last.
                final Map<String, String> routesMap = new HashMap<>();
                // The loader owns the cursor and may hand it in again, so start from the top.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    routesMap.put(RouteStyle.stripRouteSuffix(cursor.getString(1)),
                            cursor.getString(0));
                }
                // Orders the map by route id rather than by shown name, so the spinner lists
                // routes in id order. The comparator looks values up in routesMap, so it works
                // only for keys taken from that map, which is what putAll supplies.
                final TreeMap<String, String> sortedRouteMap = new TreeMap<>((o1, o2) -> {
                    String value1 = routesMap.get(o1);
                    String value2 = routesMap.get(o2);
                    return value1.compareTo(value2);
                });
                sortedRouteMap.putAll(routesMap);
                populateRouteSpinner(sortedRouteMap);
                break;
        }
    }

    @Override
    protected int getScreenNameResId() {
        return -1;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }
}
