/*
 * Shows every stored card in a grid, newest scan first, fed by a CursorLoader whose cursor is
 * swapped into CardListAdapter. Tapping a tile reads that row's NFC tag and opens the card's
 * detail screen, and the scan menu item opens the NFC scan screen. The adapter is made in
 * onCreateView, before the loader starts in onViewCreated, because results go straight to it.
 */
package com.pellelix.myciti.card.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.R;
import com.pellelix.myciti.card.adapter.CardListAdapter;
import com.pellelix.myciti.database.provider.card.CardColumns;
import com.pellelix.myciti.database.provider.card.CardCursor;

/**
 * The stored cards, newest scan first. A tap opens the card; the menu leads to the scan screen.
 */
public class CardFragment extends MyCitiFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private CardListAdapter adapter;

    public static CardFragment newInstance() {
        return new CardFragment();
    }

    @Override
    protected int getScreenNameResId() {
        return R.string.analytics_screen_myciti_cards;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_screen_myciti_cards;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_list, container, false);
        GridView grid = view.findViewById(android.R.id.list);
        // Shown in place of the grid while the adapter has no rows, including before the first
        // load.
        grid.setEmptyView(view.findViewById(android.R.id.empty));
        adapter = new CardListAdapter(getActivity(), null);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, v, position, id) -> {
            // getItem moves the cursor to the tapped row before wrapping it; null means no cursor
            // is loaded yet.
            CardCursor card = adapter.getItem(position);
            if (card != null) {
                showInMainActivity(CardRepository.createFragment(card.getNfcTag()), true);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLoader reuses a running loader with this id, so a recreated view gets the existing
        // cursor instead of running a new query.
        getLoaderManager().initLoader(R.id.loader_card_list, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!isMainActivityDrawerOpen()) {
            inflater.inflate(R.menu.card_list, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scan) {
            showInMainActivity(NfcScanFragment.newInstance(), true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection is given, so every card row is loaded.
        return new CursorLoader(getActivity(), CardColumns.CONTENT_URI, CardColumns.PROJECTION,
                null, null, "last_scan_date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's hold on the cursor before the loader closes it.
        adapter.swapCursor(null);
    }
}
