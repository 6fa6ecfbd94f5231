package com.pellelix.myciti.widget.myciticard.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.card.CardCursor;
import com.pellelix.myciti.database.provider.card.CardSelection;
import com.pellelix.myciti.database.provider.widgetcardlink.WidgetCardLinkCursor;
import com.pellelix.myciti.database.provider.widgetcardlink.WidgetCardLinkQuery;
import com.pellelix.myciti.util.Amounts;
import com.pellelix.myciti.util.DateUtils;

/**
 * Widget showing the one card chosen for it in the configuration activity.
 */
public class MyCitiCardSingleWidgetProvider extends AbstractCardWidgetProvider {

	@Override
	protected RemoteViews createRemoteViews(Context context,
			int appWidgetId, int layoutId) {
		RemoteViews widget = new RemoteViews(context.getPackageName(), layoutId);
		ContentResolver contentResolver = context.getContentResolver();

		String nfcTag = null;
		WidgetCardLinkCursor link = new WidgetCardLinkQuery().whereWidgetId(appWidgetId).queryAll(contentResolver);
		if (link != null) {
			if (link.moveToFirst()) {
				nfcTag = link.getMyCitiCardNfcTag();
			}
			link.close();
		}

		CardCursor card = nfcTag == null ? null : new CardSelection().whereNfcTag(nfcTag).queryAll(contentResolver);
		if (card == null || !card.moveToFirst()) {
			widget.setTextViewText(R.id.card_name, context.getString(R.string.widget_no_card));
			if (card != null) {
				card.close();
			}
			return widget;
		}

		widget.setImageViewBitmap(R.id.card_account_number_img,
				createTextBitmap(context, Amounts.formatCardNumber(card.getCardAccountNumber()), Color.BLACK, 18.f));
		widget.setImageViewBitmap(R.id.card_expiry_date_img,
				createTextBitmap(context, DateUtils.MONTH_YEAR_FORMAT.format(card.getCardExpiryDate()), Color.BLACK, 14.f));
		widget.setTextViewText(R.id.card_name, card.getCardName());
		widget.setTextViewText(R.id.card_balance,
				Amounts.formatAmountOrPoints(card.getBalancePoints(), card.getBalanceRands()));
		card.close();

		Intent clickIntent = new Intent(context, MyCitiCardSingleWidgetProvider.class);
		clickIntent.setAction("showCard");
		clickIntent.putExtra("cardNfcTag", nfcTag);
		clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		widget.setOnClickPendingIntent(R.id.widget_card, PendingIntent.getBroadcast(context,
				appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		return widget;
	}

	@Override
	protected int getLayoutId(int width, int height, int widthCells,
			int heightCells) {
		return R.layout.widget_card_in_stack;
	}
}
