/*
 * Base app widget provider for the card widgets. When widgets update or are resized, it reads each
 * widget's minimum size in dp and converts width and height into cell counts. The subclass then
 * picks a layout and builds the RemoteViews, which are pushed through AppWidgetManager, first as
 * null and then as the built views. A showCard broadcast is redirected to open MainActivity. The
 * static dpToPx and createTextBitmap helpers render text as bitmaps for the card views built by
 * CardStackViewsFactory.
 */
package com.pellelix.myciti.widget.myciticard.provider;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.pellelix.myciti.MainActivity;
import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.util.FontProvider;

public abstract class AbstractCardWidgetProvider extends AppWidgetProvider {

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		RemoteViews updatedViews = null;

		// A missing size key reads as 0, which cellsForSize turns into one cell.
		int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		try {
			// A null view set is pushed before the rebuilt one. A NullPointerException from this
			// push is only logged, so the rebuild below still runs.
			appWidgetManager.updateAppWidget(appWidgetId, null);
		} catch (NullPointerException e) {
			MyCitiApplication.logError(new RuntimeException("Widget update failed (onOptionsCHanged)",
					e));
		}
		updatedViews = buildCardViews(context, appWidgetId, minWidth, minHeight);
		appWidgetManager.updateAppWidget(appWidgetId, updatedViews);

		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}

	public void onReceive(Context context, Intent intent) {
		// Calling equals on the literal means a null action cannot throw.
		String action = intent.getAction();
		if ("showCard".equals(action)) {
			// Reuses the incoming intent, extras included (widget id and any cardNfcTag), to open
			// MainActivity in a task of its own, as a receiver has no activity to start it from.
			// super.onReceive still runs afterwards.
			intent.setClass(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews updatedViews = null;

		for (int appWidgetId : appWidgetIds) {
			// Both sizes stay 0 before Jelly Bean or when no options bundle exists, which gives 1
			// for both cell counts.
			int minWidth = 0;
			int minHeight = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
				if (options != null) {
					minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
					minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
				}
			}
			// The views are built before either push, and the one variable is reused for each
			// widget id in turn.
			updatedViews = buildCardViews(context, appWidgetId, minWidth, minHeight);
			// Each push has its own guard, so a NullPointerException in one is logged and the next
			// push, and the rest of the loop, still run.
			try {
				appWidgetManager.updateAppWidget(appWidgetId, null);
			} catch (NullPointerException e) {
				MyCitiApplication.logError(new RuntimeException("Widget update failed (first)",
						e));
			}
			try {
				appWidgetManager.updateAppWidget(appWidgetId, updatedViews);
			} catch (NullPointerException e) {
				MyCitiApplication.logError(new RuntimeException("Widget update failed (second)",
						e));
			}
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Width and height arrive in dp. getLayoutId receives both the raw dp values and the derived
	 * cell counts, and the layout id it returns goes to createRemoteViews.
	 */
	private RemoteViews buildCardViews(final Context context,
			final int appWidgetId, final int width, final int height) {
		int widthCells = cellsForSize(width);
		int heightCells = cellsForSize(height);

		int widgetLayoutId = getLayoutId(width, height, widthCells,
				heightCells);
		return createRemoteViews(context, appWidgetId,
				widgetLayoutId);
	}

	/**
	 * Builds the widget's views from the chosen layout id. The result is pushed as-is to
	 * AppWidgetManager.
	 */
	protected abstract RemoteViews createRemoteViews(Context context,
			int appWidgetId, int widgetLayoutId);

	/**
	 * Maps the raw dp size and the cell counts to a layout resource id.
	 */
	protected abstract int getLayoutId(int width, int height, int widthCells,
			int heightCells);

	/**
	 * The count starts at 2 and grows while 70 * cells - 30 is below the size, and one less is
	 * returned. For example, 0 dp stops at once and gives 1. 111 dp passes 110 and stops at 180,
	 * giving 2. 250 dp passes 110 and 180 and stops at 250, giving 3.
	 */
	protected static int cellsForSize(int sizeInDp) {
		int cells = 2;
		while (70 * cells - 30 < sizeInDp) {
			// A span of n cells is 70 * n - 30 dp
			cells++;
		}
		return cells - 1;
	}

	/**
	 * Scales by the display density, and the int cast truncates the float result toward zero.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
	}

	public static Bitmap createTextBitmap(final Context context,
			final String text, final int colour, final float textSize) {
		// The text size is converted to pixels, and a ninth of it is used as padding on each side.
		// For example, 18 dp at density 2 gives 36 px text and 4 px padding, so the bitmap is the
		// measured text width plus 8 px wide and 48 px high.
		final int realTextSize = dpToPx(context, textSize);
		final int padding = realTextSize / 9;

		final Paint paint = new Paint();
		final Typeface monofont = FontProvider.getTypeface(Typeface.NORMAL);

		paint.setAntiAlias(true);
		paint.setTypeface(monofont);
		paint.setColor(colour);
		paint.setTextSize(realTextSize);

		final int widthPx = (int) (paint.measureText(text) + (padding * 2));
		// Height is the pixel size divided by 0.75, a third larger than the text size, which
		// leaves space below the baseline.
		final int heightPx = (int) (realTextSize / 0.75);

		Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx,
				Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(bitmap);
		// The text is drawn with its left edge at the padding and its baseline realTextSize pixels
		// from the top.
		canvas.drawText(text, padding, realTextSize, paint);
		return bitmap;
	}

}
