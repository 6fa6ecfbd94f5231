/*
 * Shows one search result as a list of routes or stops and offers menu actions on its query.
 * onViewCreated reads the SearchResult from the arguments and either reruns the search or shows
 * the stored lists. onSearchResult receives fresh results: when they match the current query it
 * updates this fragment in place, and otherwise it opens a new instance of this fragment.
 * Selecting a route either resolves it locally or runs a RouteTimetableTask whose outcome feeds
 * back into onSearchResult. The field result is the state shared by the menu, the refresh action
 * and the route handlers.
 */
package com.pellelix.myciti.wmb.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.R;
import com.pellelix.myciti.screens.wmb.adapters.RouteChoiceAdapter;
import com.pellelix.myciti.screens.wmb.adapters.RouteStopAdapter;
import com.pellelix.myciti.modules.wmb.models.RouteChoice;
import com.pellelix.myciti.modules.wmb.models.SearchResult;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.FadeUtils;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.concurrent.CancellationException;

import org.jdeferred.android.AndroidDeferredManager;
import org.jdeferred.android.DeferredAsyncTask;

public class WmbResultsFragment extends BaseWmbSearchFragment {

    /**
     * Key under which newInstance stores the result and from which onViewCreated and
     * getSearchResult read it back.
     */
    private static final String ARG_SEARCH_RESULTS = "searchResults";

    /**
     * Passing the result through a Bundle argument lets it survive when Android recreates the
     * fragment.
     */
    public static WmbResultsFragment newInstance(final SearchResult result) {
        final WmbResultsFragment fragment = new WmbResultsFragment();
        
        Bundle args = new Bundle();
        args.putParcelable(ARG_SEARCH_RESULTS, result);
        fragment.setArguments(args);

        return fragment;
    }
    
    
    private ListView listView;
    private View emptyView;
    private TextView headingView;
    
    private RouteStopAdapter stopAdapter;
    private RouteChoiceAdapter routeAdapter;
    
    /**
     * Kept so that a newer selection or supportsMultiPane can cancel a pending route load.
     */
    private DeferredAsyncTask<Void, Double, SearchResult> routeTask;
    
    /**
     * Null until onViewCreated reads the argument; onSearchResult may later replace it with
     * matching fresh results.
     */
    SearchResult result;
    
    /**
     * Records whether the results menu was inflated, so onOptionsItemSelected ignores stale item
     * ids when it wasn't.
     */
    private boolean hasResultsMenu;
    private View emptyHint;
    
    @Override
    protected int getTitleResId() {
        return R.string.title_screen_wmb_results;
    }


    @Override
    protected int getScreenNameResId() {
        return R.string.analytics_screen_wmb_results;
    }


    /**
     * Returns the current results, falling back to the ones passed as arguments.
     */
    public SearchResult getSearchResult() {
        SearchResult current = result;
        if (current == null) {
            if (getArguments() != null) {
                current = (SearchResult) getArguments().getParcelable(ARG_SEARCH_RESULTS);
            } else {
                current = null;
            }
        }
        return current;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        // Only stops are counted, so a result with routes but no stops gets no results menu.
        if (result == null || result.stops.size() == 0 || isMainActivityDrawerOpen()) {
            hasResultsMenu = false;
        } else {
            inflater.inflate(R.menu.wmb_search_result, menu);
            hasResultsMenu = true;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wmb_results, container, false);
        
        listView = view.findViewById(android.R.id.list);
        emptyView = view.findViewById(android.R.id.empty);
        headingView = view.findViewById(R.id.wmb_results_list_header);
        emptyHint = view.findViewById(R.id.ftu_hint_wmb_results);
        
        return view;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (!hasResultsMenu || result == null) {
            return super.onOptionsItemSelected(item);
        }
        
        switch (item.getItemId()) {
        case R.id.action_get_directions:
            showDirectionsTo(result.query);
            return true;

        case R.id.action_show_on_map:
            showStopOnMap(result.query);
            return true;

        case R.id.action_show_timetable:
            showTimetable(result.query);
            return true;

        case R.id.action_refresh:
            // With a selected route, refresh reloads that route. Without one, it reruns the search
            // only when there are no routes; a route list is left as is, though the event is still
            // sent.
            if (result.getRoute() != null) {
                selectRoute(result.getRoute());
                
            } else if (result.routes.size() == 0) {
                submitSearch(result.query);
            }
            
            Analytics.sendEventWithLabel("wmb", getString(R.string.action_refresh), result.query);
            
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        Bundle args = getArguments();
        if (args != null) {
            // Re-read on each view creation, so the argument value replaces whatever
            // onSearchResult stored earlier.
            result = args.getParcelable(ARG_SEARCH_RESULTS);
            
            // Returning here also skips hiding the search box in multi-pane mode.
            if (result == null) {
                return;
            }
            
            if (stopAdapter == null) {
                stopAdapter = new RouteStopAdapter(getActivity());
            }
            
            if (routeAdapter == null) {
                routeAdapter = new RouteChoiceAdapter(getActivity());
            }
            
            searchInput.setText(result.query);
            
            // Either run the query again or show the stored results
            if (result.queryOnResume) {
                submitSearch(result.query);
            } else {
                // The empty view is set here only for stored results. On the search path,
                // onSearchResult sets it once matching results arrive.
                listView.setEmptyView(emptyView);
                showResults(result);
            }
        }
        
        if (isMainActivityMultiPane()) {
            view.findViewById(R.id.wmb_search).setVisibility(View.GONE);
        }
    }
    
    
    @Override
    protected void onSearchResult(SearchResult newResult) {
        // Results count as the same screen when the query matches, the new result has saved
        // results or no route is selected, and either list keeps its size. For example, a current
        // result with 3 stops and 0 routes matches a new one with 5 stops and 0 routes, because 0
        // equals 0.
        if (result != null && newResult.query.equals(result.query) && 
                (newResult.hasSavedResults() || result.getRoute() == null) && 
                (newResult.stops.size() == result.stops.size() || 
                 newResult.routes.size() == result.routes.size())) {
            
            // New results are basically identical to the stored ones, so we can hide loading overlay...
            FadeUtils.fadeOut(loadingOverlay);
            
            // If results are saved, don't touch them
            if (!result.hasSavedResults()) {
                // Replaced and saved only when the stored result has no saved results. The new
                // lists are shown below in both cases.
                result = newResult;

                // Re-show empty hint view if search returned nothing
                listView.setEmptyView(emptyView);

                // Re-inflate options menu after getting fresh results.
                getActivity().invalidateOptionsMenu();
                
                result.saveResults(getActivity());
            }
            
            // ...and show the new results
            showResults(newResult);
            
        } else {
            // Show new results in a new fragment
            newResult.saveResults(getActivity());
            // A differing result is saved first, so the new fragment and the history both hold it.
            showInMainActivity(WmbResultsFragment.newInstance(newResult), true);
            
            // Keep the current query in the search input
            if (result != null) {
                searchInput.setText(result.query);
            }
        }
    }


    /**
     * Routes take precedence over stops. Both lists are sorted in place inside the SearchResult,
     * and the heading shows only in multi-pane mode. Only route rows are clickable, and the empty
     * hint is hidden only when routes are shown.
     */
    private void showResults(final SearchResult result) {
        if (result.routes.size() > 0) {
            emptyHint.setVisibility(View.GONE);
            headingView.setVisibility(isMainActivityMultiPane() ? View.VISIBLE : View.GONE);
            headingView.setText(R.string.wmb_results_list_heading_routes);
            Collections.sort(result.routes);
            routeAdapter.setRoutes(result.routes);
            listView.setAdapter(routeAdapter);
            listView.setOnItemClickListener((parent, view, position, id) -> selectRoute(routeAdapter.getItem(position)));
            
        } else if (result.stops.size() > 0) {
            headingView.setVisibility(isMainActivityMultiPane() ? View.VISIBLE : View.GONE);
            headingView.setText(R.string.wmb_results_list_heading_stops);
            Collections.sort(result.stops);
            stopAdapter.setStops(result.stops);
            listView.setAdapter(stopAdapter);
            listView.setOnItemClickListener(null);
            
        } else {
            headingView.setVisibility(View.GONE);
            listView.setAdapter(null);
        }
    }


    /**
     * While a route load is pending, cancels it, fades the overlay and returns true without asking
     * the superclass; otherwise it defers to the superclass.
     */
    @Override
    public boolean supportsMultiPane() {
        if (routeTask != null && routeTask.promise().isPending()) {
            // cancel the pending route selection and hide the loading overlay
            routeTask.cancel(true);
            FadeUtils.fadeOut(loadingOverlay);
            
            return true;
        }
        
        return super.supportsMultiPane();
    }
    

    /**
     * Select the given route.
     * 
     * Routes with a myciti:// address are resolved locally,
     * all others are loaded by a background task.
     * 
     * @param route Route or Stops.
     */
    private void selectRoute(final RouteChoice route) {
        if (route.url.startsWith("myciti://")) {
            SearchResult result = queryRouteResults(getActivity(), this.result.query, route.routeId);
            result.setRoute(route);
            onSearchResult(result);
            return;
        }
        
        // Only one route load runs at a time. The replaced task's fail handler sees a
        // CancellationException and only logs it.
        if (routeTask != null && routeTask.promise().isPending()) {
            routeTask.cancel(true);
        }
        
        routeTask = new RouteTimetableTask(this, route);
        
        AndroidDeferredManager dm = new AndroidDeferredManager();
        dm.when(routeTask)
            .done(result -> {
                // The route is attached before onSearchResult, so the result that is matched,
                // saved and shown carries it.
                result.setRoute(route);
                onSearchResult(result);
                
                Analytics.sendEventWithLabel("wmb", "Select route", this.result.query + ": " + route.name);
                
                // In single-pane mode the overlay is left to onSearchResult, which fades it only
                // when the results match the current query.
                if (isMainActivityMultiPane()) {
                    FadeUtils.fadeOut(loadingOverlay);
                }
            })
            .fail(error -> {
                // User cancellation just logs an event; supportsMultiPane has already faded the
                // overlay when it triggered the cancel.
                if (error instanceof CancellationException) {
                    Analytics.sendEventWithLabel("wmb", "User cancelled route selection", route.name);
                    
                } else {
                    FadeUtils.fadeOut(loadingOverlay);
                    
                    // Only an UnknownHostException as the cause gets the connection message; every
                    // other failure gets the generic one.
                    String errorMessage = error.getCause() instanceof UnknownHostException ? 
                            "Unable to connect to server, try again later." : "Route selection failed, try again later.";
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    
                    MyCitiApplication.logError(error);
                }
            });
    }
}
