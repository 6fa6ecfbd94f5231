package com.pellelix.myciti.widget.myciticard.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.card.CardCursor;
import com.pellelix.myciti.database.provider.card.CardSelection;
import com.pellelix.myciti.util.Amounts;
import com.pellelix.myciti.util.DateUtils;

/**
 * One stack row per stored card. The cursor is opened once in onCreate and closed in onDestroy.
 */
class CardStackViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private Context context;
	private int appWidgetId;
	private CardCursor cursor;

	public CardStackViewsFactory(Context context, Intent intent) {
		this.context = context;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public void onCreate() {
		try {
			// If the query fails, cursor stays null, and every method below then reports zero rows
			// or nulls.
			cursor = new CardSelection().queryAll(context.getContentResolver());
		} catch (Exception e) {
			MyCitiApplication.logError(e);
		}
	}

	@Override
	public void onDataSetChanged() {
	}

	@Override
	public void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public int getCount() {
		return cursor != null ? cursor.getCount() : 0;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		if (cursor == null) {
			return null;
		}

		// A position the cursor cannot reach returns null instead of throwing.
		if (!cursor.moveToPosition(position)) {
			return null;
		}

		// We construct a remote views item based on our widget item xml file,
		// and set the content from the card at that position.
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widget_card_in_stack);
		// The card number and expiry are drawn into bitmaps so they use the FontProvider typeface.
		rv.setImageViewBitmap(R.id.card_account_number_img,
				AbstractCardWidgetProvider.createTextBitmap(
						context,
						Amounts.formatCardNumber(cursor.getCardAccountNumber()),
						Color.BLACK, 18.f));
		rv.setImageViewBitmap(R.id.card_expiry_date_img,
				AbstractCardWidgetProvider.createTextBitmap(context, DateUtils
						.MONTH_YEAR_FORMAT.format(cursor.getCardExpiryDate()),
						Color.BLACK, 14.f));
		rv.setTextViewText(R.id.card_name, cursor.getCardName());
		rv.setTextViewText(
				R.id.card_balance,
				Amounts.formatAmountOrPoints(cursor.getBalancePoints(),
						cursor.getBalanceRands()));

		// Next, we set a fill-intent which will be used to fill-in the pending
		// intent template
		// which is set on the collection view in MyCitiCardStackWidgetProvider.
		Bundle extras = new Bundle();
		// This is merged into the provider's "showCard" template, so the click carries both the
		// widget id and this tag.
		extras.putString("cardNfcTag",
				cursor.getNfcTag());
		Intent fillInIntent = new Intent();
		fillInIntent.putExtras(extras);
		// Make it possible to distinguish the individual on-click
		// action of a given item
		rv.setOnClickFillInIntent(R.id.widget_card, fillInIntent);

		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null gives the default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// Every row uses the same layout.
		return 1;
	}

	@Override
	public long getItemId(int position) {
		if (cursor == null) {
			return 0;
		}

		// Row ids are card ids, which hasStableIds depends on. An unreachable position gives 0.
		return cursor.moveToPosition(position) ? cursor.getId() : 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
