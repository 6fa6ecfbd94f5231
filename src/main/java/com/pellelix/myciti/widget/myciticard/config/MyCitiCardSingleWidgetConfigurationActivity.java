/*
 * Setup screen for a single-card widget that lists stored cards in a grid and links the tapped one
 * to the widget. onCreate builds the grid and calls loadCards. loadCards sets up the adapter and
 * ConfigItemClickListener and starts the card loader, whose callbacks swap cursors into the
 * adapter. When a card is tapped, saveWidgetCard stores the widget-to-card link, asks the widget
 * provider to redraw that widget, and returns the widget id as the result.
 */
package com.pellelix.myciti.widget.myciticard.config;

import android.app.Activity;
import android.app.LoaderManager;
import android.appwidget.AppWidgetManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.GridView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.card.CardColumns;
import com.pellelix.myciti.database.provider.widgetcardlink.WidgetCardLinkUpdate;
import com.pellelix.myciti.card.adapter.CardListAdapter;
import com.pellelix.myciti.widget.myciticard.provider.MyCitiCardSingleWidgetProvider;

public class MyCitiCardSingleWidgetConfigurationActivity extends Activity
		implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Keeps INVALID_APPWIDGET_ID until saveWidgetCard reads the id from the launching intent.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private GridView cardGrid;
	
	/**
	 * Package-visible so that ConfigItemClickListener can read the tapped row. It is null until
	 * loadCards runs.
	 */
	CardListAdapter cursorAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stays cancelled unless a card gets picked.
		setResult(RESULT_CANCELED);
		
		setContentView(R.layout.activity_widget_config_card_single);
		cardGrid = findViewById(android.R.id.list);
		cardGrid.setEmptyView(findViewById(android.R.id.empty));

		loadCards();
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> result = null;
		// Only the card loader id is served, sorted newest scan first. Any other id gets null.
		if (id == R.id.loader_myciti_cards) {
			result = new CursorLoader(this, CardColumns.CONTENT_URI,
					CardColumns.PROJECTION,
					null, null, "last_scan_date DESC");
		}
		return result;
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		if (loader.getId() == R.id.loader_myciti_cards) {
			// The loader's cursor goes straight into the adapter, so the grid redraws whenever the
			// card data reloads.
			cursorAdapter.swapCursor(c);
		}
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == R.id.loader_myciti_cards) {
			// Dropping the cursor on reset keeps the adapter from holding a cursor the loader is
			// about to close.
			cursorAdapter.swapCursor(null);
		}
	}

	private void loadCards() {
		// The adapter starts without a cursor and must be assigned before initLoader, because
		// onLoadFinished uses it.
		cursorAdapter = new CardListAdapter(this, null);
		cardGrid.setAdapter(cursorAdapter);
		cardGrid.setOnItemClickListener(
				new ConfigItemClickListener(this)
		);
		LoaderManager loaderManager = getLoaderManager();
		loaderManager.initLoader(R.id.loader_myciti_cards, null, this);
	}

	final void saveWidgetCard(String nfcTag) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// With no widget id, the activity finishes with the cancelled result set in onCreate and
		// stores nothing.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}
		
		// 1. Save it to the DB
		WidgetCardLinkUpdate widgetCardLinkUpdate = new WidgetCardLinkUpdate();
		widgetCardLinkUpdate.setWidgetId(appWidgetId);
		widgetCardLinkUpdate.setMyCitiCardNfcTag(nfcTag);
		widgetCardLinkUpdate.insert(getContentResolver());

		// 2. Update the widget
		Intent updateWidgetIntent = new Intent(this,
				MyCitiCardSingleWidgetProvider.class);
		// The broadcast is addressed directly to MyCitiCardSingleWidgetProvider and carries only
		// this id, so only the newly configured widget is asked to update.
		updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
            new int[] { appWidgetId });
        sendBroadcast(updateWidgetIntent);

		// Make sure we pass back the original appWidgetId
        Intent okIntent = new Intent();
        okIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, okIntent);
        finish();			
	}

}
