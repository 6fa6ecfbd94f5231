/*
 * Shows the stored search history in a grid, loaded through a CursorLoader from the search content
 * provider with favourites first and then the most recent. Tapping an entry reruns its query, and
 * the result arrives in onSearchResult, which saves it and opens a WmbResultsFragment.
 * Context-menu actions and favourite toggles from the adapter act on the provider by record id.
 * When the history turns out empty, a parent WmbPagerFragment is asked to show its search page.
 */
package com.pellelix.myciti.wmb.search;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.search.WmbSearchContract;
import com.pellelix.myciti.database.provider.search.WmbSearchCursor;
import com.pellelix.myciti.database.provider.search.WmbSearchSelection;
import com.pellelix.myciti.database.provider.search.WmbSearchUpdater;
import com.pellelix.myciti.screens.wmb.adapters.SearchHistoryAdapter;
import com.pellelix.myciti.modules.wmb.models.SearchResult;
import com.pellelix.myciti.util.Analytics;

public class WmbSearchesFragment extends BaseWmbSearchFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchHistoryAdapter.SearchHistoryListener {

    private GridView gridView;
    private SearchHistoryAdapter searchAdapter;
    
    
    @Override
    protected int getTitleResId() {
        return -1;
    }
    
    
    @Override
    protected int getScreenNameResId() {
        return -1;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wmb_search, container, false);
        
        gridView = view.findViewById(android.R.id.list);
        gridView.setEmptyView(view.findViewById(android.R.id.empty));
        
        return view;
    }
    
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        setupGrid();
    }


    private void setupGrid() {
        // The fragment passes itself as the listener, so the adapter's context-menu and favourite
        // events come back to onSearchMenuAction and onFavouriteClick.
        searchAdapter = new SearchHistoryAdapter(getActivity(), this);
        gridView.setAdapter(searchAdapter);
        // The query is taken from the tapped row's search_query text rather than from the cursor.
        gridView.setOnItemClickListener((parent, view, position, id) -> submitSearch(((TextView)view.findViewById(R.id.search_query)).getText()));
    }


    @Override
    public void onResume() {
        super.onResume();
        
        // A reset loader is restarted to query again. Otherwise initLoader reuses an existing
        // loader and its last data, or creates one on the first call.
        Loader<?> loader = getLoaderManager().getLoader(R.id.loader_wmb_searches);
        if (loader != null && loader.isReset()) {
            getLoaderManager().restartLoader(R.id.loader_wmb_searches, null, this);
            
        } else {
            getLoaderManager().initLoader(R.id.loader_wmb_searches, null, this);
        }
    }


    public static WmbSearchesFragment newInstance() {
        return new WmbSearchesFragment();
    }

    
    @Override
    protected void onSearchResult(SearchResult result) {
        result.saveResults(getActivity());
        showInMainActivity(WmbResultsFragment.newInstance(result), true);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Skips results delivered after detachment, since the parent fragment and activity are
        // needed below.
        if (!isAdded()) {
            return;
        }
        
        switch (loader.getId()) {
        case R.id.loader_wmb_searches:
            searchAdapter.swapCursor(data);
            
            // No stored searches: let the pager switch to the search page
            if (data != null && data.getCount() == 0) {
                // Only a WmbPagerFragment parent is told; under any other parent an empty history
                // just shows the empty view.
                Fragment parent = getParentFragment();
                if (parent instanceof WmbPagerFragment) {
                    ((WmbPagerFragment)parent).scrollToSearchPage(true);
                }
            }
            break;
        }
    }


    @Override
    public boolean onSearchMenuAction(MenuItem item, int position, long id) {
        // Items outside the search context group return false, so other handlers can still process
        // them.
        switch (item.getGroupId()) {
        case R.id.context_menu_group_wmb_search:
            WmbSearchCursor search = searchAdapter.getItem(position);
            // The position may no longer map to a row, for example after the cursor changed; the
            // action is then not consumed.
            if (search == null) {
                return false;
            }
            
            switch (item.getItemId()) {
            case R.id.action_get_directions:
                showDirectionsTo(search.getSearchQuery());
                return true;
                
            case R.id.action_show_on_map:
                showStopOnMap(search.getSearchQuery());
                return true;

            case R.id.action_show_timetable:
                showTimetable(search.getSearchQuery());
                return true;
                
            case R.id.action_delete:
                // Deletes the single row with this record's id from the search provider.
                WmbSearchSelection selection = new WmbSearchSelection();
                selection.whereId(new long[]{search.getId()});
                getActivity().getContentResolver().delete(WmbSearchContract.CONTENT_URI, selection.getSelection(), selection.getSelectionArgs());
                Analytics.sendEventWithLabel("wmb", getString(R.string.action_delete), search.getSearchQuery());
                return true;
            }
        }
        
        return false;
    }


    @Override
    public void onFavouriteClick(View view, long recordId, boolean isFavourite, String searchQuery) {
        WmbSearchUpdater updater = new WmbSearchUpdater();
        // Writes the inverse of the current state. The analytics label is chosen from the old
        // state, so a favourite being cleared is sent as unfavourite.
        updater.setFavourite(!isFavourite);
        
        ContentResolver cr = getActivity().getContentResolver();
        
        WmbSearchSelection selection = new WmbSearchSelection();
        selection.whereId(new long[]{recordId});
        updater.update(cr, selection);
        
        Analytics.sendEventWithLabel(
                "wmb", 
                getString(isFavourite ? R.string.action_unfavourite : R.string.action_favourite), searchQuery);
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (!isAdded()) {
            return;
        }
        
        switch (loader.getId()) {
        case R.id.loader_wmb_searches:
            // The old cursor is about to be closed, so the adapter must drop it.
            searchAdapter.swapCursor(null);
            break;
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        switch (loaderId) {
        case R.id.loader_wmb_searches:
            // A null selection loads every stored search. Rows are sorted favourites first, then
            // newest search time first.
            return new CursorLoader(
                    getActivity(), 
                    WmbSearchContract.CONTENT_URI, 
                    WmbSearchContract.PROJECTION, 
                    null, 
                    null, 
                    "favourite DESC, last_search_time DESC");
        }
        
        // Any other loader id gets no loader.
        return null;
    }
}
