/*
 * On each content change notification, asks both card widget providers to redraw by broadcasting
 * an app-widget update intent that carries the ids of their placed widgets. The single and stack
 * widgets go through the same steps: fetch their ids from AppWidgetManager, build an explicit
 * intent to the provider class, and send it from the application. The Handler passed to the
 * constructor decides which thread onChange runs on.
 */
package com.pellelix.myciti;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import com.pellelix.myciti.widget.myciticard.provider.MyCitiCardSingleWidgetProvider;
import com.pellelix.myciti.widget.myciticard.provider.MyCitiCardStackWidgetProvider;

class WidgetUpdateObserver extends ContentObserver {
  final MyCitiApplication application;

  WidgetUpdateObserver(MyCitiApplication application, Handler handler) {
    super(handler);
    this.application = application;
  }

  @Override
  public void onChange(boolean selfChange) {
    // selfChange is not used to filter, so every change triggers both refreshes.
    super.onChange(selfChange);

    // single widget
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyCitiApplication.appContext);
    ComponentName singleWidgetProvider =
        new ComponentName(MyCitiApplication.appContext, MyCitiCardSingleWidgetProvider.class);
    // The array is empty when no widget of this kind is placed; the broadcast is still sent.
    int[] myCitiCardSingleWidgetIds = appWidgetManager.getAppWidgetIds(singleWidgetProvider);

    Intent singleWidgetIntent = new Intent(MyCitiApplication.appContext,
        MyCitiCardSingleWidgetProvider.class);
    singleWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    // The provider reads this extra to know which widget instances to update.
    singleWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, myCitiCardSingleWidgetIds);
    application.sendBroadcast(singleWidgetIntent);

    // stack widget
    appWidgetManager = AppWidgetManager.getInstance(MyCitiApplication.appContext);
    ComponentName stackWidgetProvider =
        new ComponentName(MyCitiApplication.appContext, MyCitiCardStackWidgetProvider.class);
    int[] myCitiCardStackWidgetIds = appWidgetManager.getAppWidgetIds(stackWidgetProvider);

    Intent stackWidgetIntent = new Intent(MyCitiApplication.appContext,
        MyCitiCardStackWidgetProvider.class);
    stackWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    stackWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, myCitiCardStackWidgetIds);
    application.sendBroadcast(stackWidgetIntent);
  }
}
