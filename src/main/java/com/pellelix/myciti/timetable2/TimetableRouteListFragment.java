/*
 * Lists routes as expandable groups whose children are stop rows; tapping a child opens the stop
 * pager for that row's route, stop, direction and pass. The route cursor is loaded from onResume,
 * ordered by route_short_name. onPause captures which groups are expanded and the scroll position,
 * onSaveInstanceState stores them and onCreate reads them back. After the next load,
 * restoreListState reapplies that state once.
 */
package com.pellelix.myciti.timetable2;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.route.RouteColumns;
import com.pellelix.myciti.timetable.TimetableRouteTreeAdapter;
import com.pellelix.myciti.ui.ExpandableListViewRightIndicator;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.SparseBooleanArrayParcelable;

public class TimetableRouteListFragment extends MyCitiFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ExpandableListViewRightIndicator listView;
    private TimetableRouteTreeAdapter adapter;

    private int firstVisiblePosition;
    private int firstVisiblePositionOffset;
    /**
     * A null value means there is no pending state to restore.
     */
    private SparseBooleanArrayParcelable expandedGroups = null;

    /**
     * @return new instance of fragment
     */
    public static TimetableRouteListFragment newInstance() {
        return new TimetableRouteListFragment();
    }

    /**
     * Nothing happens until a non-empty cursor arrives, so any pending state is kept for a later
     * load. Groups are expanded before scrolling, so the restored position counts the expanded
     * children.
     */
    private void restoreListState() {
        if (adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount() == 0) {
            return;
        }

        if (expandedGroups != null) {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                if (expandedGroups.get(i, false)) {
                    listView.expandGroup(i);
                }
            }
            // Cleared so later reloads do not re-expand groups the user has since collapsed, nor
            // scroll back to a position the user has since left.
            expandedGroups = null; // restore state only once

            listView.setSelectionFromTop(firstVisiblePosition, firstVisiblePositionOffset);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            firstVisiblePosition = savedInstanceState.getInt("listFirstVisiblePosition");
            firstVisiblePositionOffset = savedInstanceState.getInt("listFirstVisiblePositionOffset");
            expandedGroups = savedInstanceState.getParcelable("listExpandedGroups");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case R.id.loader_routes:
                // Only loader_routes is handled; any other id gets null.
                return new CursorLoader(getActivity(), RouteColumns.contentUri, RouteColumns.projection, null, null, "route_short_name");
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timetable_route_list, container, false);

        listView = view.findViewById(android.R.id.list);

        return view;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (!isAdded()) {
            return;
        }

        switch (loader.getId()) {
            case R.id.loader_routes:
                adapter.setGroupCursor(null);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Records the index of each expanded group; for example, if groups 0 and 3 are open,
        // entries 0 and 3 are stored as true. The offset is the pixel top of the first visible
        // child view, or 0 when there is none. This relies on onViewCreated having already set the
        // adapter and list.
        final int groupCount = adapter.getGroupCount();
        expandedGroups = new SparseBooleanArrayParcelable();
        for (int i = 0; i < groupCount; i++) {
            if (listView.isGroupExpanded(i)) {
                expandedGroups.put(i, true);
            }
        }

        firstVisiblePosition = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        firstVisiblePositionOffset = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starting the loader here ties the load to each resume, and initLoader reuses an existing
        // loader with this id.
        getLoaderManager().initLoader(R.id.loader_routes, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("listFirstVisiblePosition", firstVisiblePosition);
        outState.putInt("listFirstVisiblePositionOffset", firstVisiblePositionOffset);
        outState.putParcelable("listExpandedGroups", expandedGroups);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new TimetableRouteTreeAdapter(getActivity());
        listView.setAdapter(adapter);

        // A tap on a stop row reads its columns by name and opens the stop pager. Returning true
        // marks the click as handled even when no child cursor is found.
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            Cursor cursor = adapter.getChild(groupPosition, childPosition);
            if (cursor != null) {
                showInMainActivity(
                        TimetableStopPagerFragment.newInstance(
                            cursor.getString(cursor.getColumnIndex("route_id")),
                            cursor.getInt(cursor.getColumnIndex("stop_id")),
                            cursor.getInt(cursor.getColumnIndex("direction_id")),
                            cursor.getInt(cursor.getColumnIndex("pass"))
                        ),
                        true);

                Analytics.sendEventWithLabel("timetable", "Select stop",
                        cursor.getString(cursor.getColumnIndex("stop_name")));
            }

            return true;
        });
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (!isAdded()) {
            return;
        }

        switch (loader.getId()) {
            case R.id.loader_routes:
                // Restoring runs after the cursor is set, so the adapter's group count covers the
                // new data.
                adapter.setGroupCursor(cursor);
                restoreListState();
                break;
        }
    }

    @Override
    protected int getScreenNameResId() {
        return R.string.analytics_screen_timetable;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_screen_timetable;
    }
}
