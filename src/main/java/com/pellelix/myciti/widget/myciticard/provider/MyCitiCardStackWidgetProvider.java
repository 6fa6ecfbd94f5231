/*
 * Stack-view card widget. It points the stack at StackCardWidgetService, whose factory supplies
 * one view per stored card, and sets a click template that sends showCard back to this provider.
 * The layout never depends on the widget's size.
 */
package com.pellelix.myciti.widget.myciticard.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.pellelix.myciti.R;

public class MyCitiCardStackWidgetProvider extends AbstractCardWidgetProvider {

	/**
	 * Per-process counter. The post-increment stores 0 in the first intent, then 1, 2 and so on.
	 */
	private static long updateCounter = 0;

	@Override
	protected RemoteViews createRemoteViews(Context context,
			int appWidgetId, int layoutId) {
		Intent svcIntent = new Intent(context, StackCardWidgetService.class);
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        svcIntent.putExtra("updateCount", updateCounter++);
        // Extras are ignored when intents are compared, so the intent's own URI, which includes
        // the widget id and the counter, is set as its data. This makes each build's adapter
        // intent compare unequal to earlier ones.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

        RemoteViews widget = new RemoteViews(context.getPackageName(),
        		layoutId);
        widget.setRemoteAdapter(R.id.stack_view, svcIntent);
        widget.setEmptyView(R.id.stack_view, R.id.empty_view);

        Intent clickIntent = new Intent(context, MyCitiCardStackWidgetProvider.class);
        clickIntent.setAction("showCard");
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Each stack item's fill-in intent adds its cardNfcTag to this template. The broadcast
        // then reaches onReceive in the base class.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context,
            0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setPendingIntentTemplate(R.id.stack_view, clickPendingIntent);

		return widget;
	}

	@Override
	protected int getLayoutId(int width, int height, int widthCells,
			int heightCells) {
		return R.layout.widget_card_stack;
	}

}
