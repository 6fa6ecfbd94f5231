/*
 * Lists the stored APDU commands of one access mode, READ or HCE, in a reorderable two-column
 * grid. The mode comes from the arguments newInstance sets. It chooses the provider query, the
 * analytics screen name, row striping and the access mode written on insert. A CursorLoader feeds
 * rows ordered by sort into the adapter. Adding and editing go through ApduEditDialog, whose
 * callbacks write to the content provider, not the adapter, so the grid changes only in
 * onLoadFinished. The listener classes share gridView and adapter through package access.
 */
package com.pellelix.myciti.builder.fragment;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pellelix.myciti.R;
import com.pellelix.myciti.MyCitiFragment;
import com.pellelix.myciti.builder.adapter.ApduCmdAdapter;
import com.pellelix.myciti.database.provider.apdu.ApduAccessMode;
import com.pellelix.myciti.database.provider.apdu.ApduColumns;
import com.pellelix.myciti.database.provider.apdu.ApduCursor;
import com.pellelix.myciti.database.provider.apdu.ApduQuery;
import com.pellelix.myciti.database.provider.apdu.ApduValues;
import com.pellelix.myciti.modules.builder.models.ApduCmd;

import java.util.LinkedList;
import java.util.List;

import org.askerov.dynamicgid.DynamicGridView;

/**
 * The type Builder fragment.
 */
public class BuilderFragment extends MyCitiFragment implements
        ApduEditDialog.ApduEditListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The enum Mode.
     */
    enum Mode {
        /**
         * Read mode.
         */
        READ, /**
         * Hce mode.
         */
        HCE
    }

    /**
     * Read in onCreate; the query, striping, screen name and inserts all depend on it.
     */
    private Mode mode;

    /**
     * Package-visible so the click, long-click and drop listeners can drive edit mode.
     */
    DynamicGridView gridView;
    ApduCmdAdapter adapter;

    private void setupGrid() {
        // The grid has two columns.
        adapter = new ApduCmdAdapter(getActivity(), 2);
        // Only HCE pages stripe their rows.
        adapter.setAlternateRows(mode == Mode.HCE);
        gridView.setAdapter(adapter);

        gridView.setOnDropListener(new ApduDropListener(this));
        gridView.setOnItemLongClickListener(new ApduLongClickListener(this));
        gridView.setOnItemClickListener(new ApduClickListener(this));
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_screen_builder;
    }

    @Override
    protected int getScreenNameResId() {
        return mode == Mode.HCE ?
                R.string.analytics_screen_builder_hce :
                R.string.analytics_screen_builder_read;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Requires arguments holding argMode, as newInstance sets them.
        mode = (Mode) getArguments().getSerializable("argMode");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.builder, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.fragment_builder, container, false);

        gridView = view.findViewById(android.R.id.list);
        gridView.setEmptyView(view.findViewById(android.R.id.empty));
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // A null command opens the dialog in add mode.
            ApduEditDialog dialog = ApduEditDialog.newInstance("Add APDU Command", null);
            dialog.setTargetFragment(this, 0);
            dialog.show(getFragmentManager(), "BuilderFragment");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupGrid();
        // The loader id is ordinal plus 11, so READ uses 11 and HCE uses 12. The restartLoader
        // call right after forces a fresh query even if initLoader reused an existing loader.
        getLoaderManager().initLoader(mode.ordinal() + 11, null, this);
        getLoaderManager().restartLoader(mode.ordinal() + 11, null, this);
    }


    /**
     * New instance fragment . builder fragment.
     *
     * @param mode the mode
     * @return the builder fragment
     */
    public static BuilderFragment newInstance(Mode mode) {
        BuilderFragment fragment = new BuilderFragment();

        Bundle args = new Bundle();
        args.putSerializable("argMode", mode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onApduAdded(String description, String apdu, boolean enabled) {
        ApduValues apduValues = new ApduValues();
        apduValues.putDescription(description);
        apduValues.putApdu(apdu);
        // A new command is appended after the current items: with three items sorted 0 to 2, it
        // gets sort 3.
        apduValues.putSort(adapter.getCount());
        apduValues.putEnabled(enabled);
        // The row is tagged with this page's mode, which is what onCreateLoader filters on.
        apduValues.putAccessMode(mode == Mode.HCE ? ApduAccessMode.HCE : ApduAccessMode.READ);

        apduValues.insert(getActivity().getContentResolver());
    }

    @Override
    public void onApduEdited(ApduCmd apdu) {
        // Only description, enabled and APDU text are written, matched by id; sort and access mode
        // stay as stored.
        ApduValues apduValues = new ApduValues();
        apduValues.putDescription(apdu.description);
        apduValues.putEnabled(apdu.enabled);
        apduValues.putApdu(apdu.apdu);

        ContentResolver resolver = getActivity().getContentResolver();
        ApduQuery apduQuery = new ApduQuery();
        apduQuery.id(new long[]{apdu.id});
        apduValues.update(resolver, apduQuery);
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        ApduQuery apduQuery = new ApduQuery();
        // Selects only rows whose access mode matches this page.
        apduQuery.type(mode == Mode.HCE ? ApduAccessMode.HCE : ApduAccessMode.READ);
        return new CursorLoader(
                getActivity(), ApduColumns.CONTENT_URI,
                ApduColumns.PROJECTION,
                apduQuery.getSelection(),
                apduQuery.getSelectionArgs(), "sort ASC");
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> cursorLoader, Cursor cursor) {
        // Results that arrive while the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        List<ApduCmd> apduCmdList = new LinkedList<>();
        if (cursor != null) {
            ApduCursor apduCursor = new ApduCursor(cursor);
            while (apduCursor.moveToNext()) {
                ApduCmd apdu = new ApduCmd(
                        apduCursor.getId(),
                        apduCursor.getDescription(),
                        apduCursor.getApdu(),
                        apduCursor.getAccessMode(),
                        apduCursor.getSort() == null ? 0 : apduCursor.getSort(),
                        apduCursor.getEnabled());
                apduCmdList.add(apdu);

            }
        }
        // Replaces the whole grid contents; a null cursor gives an empty list, so the empty view
        // shows.
        adapter.set(apduCmdList);
    }

    /**
     * The cursor is only read inside onLoadFinished and never kept, so there is nothing to release
     * here.
     */
    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> cursorLoader) {

    }
}
