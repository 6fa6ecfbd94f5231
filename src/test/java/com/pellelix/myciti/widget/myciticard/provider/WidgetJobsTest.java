/*
 * Tests the card widgets: the stack widget's views factory, the single-card widget's configuration
 * activity and provider, and the broadcast that opens a tapped card in the app. The first two
 * tests wait for TestApp's data loader, so the two stored cards exist before anything reads them.
 * name applies RemoteViews to a real view and reads the card name, which is how every widget
 * result is compared. The configuration activity records the card picked for a widget id, and the
 * provider later builds views for that id from it.
 */
package com.pellelix.myciti.widget.myciticard.provider;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.MainActivity;
import com.pellelix.myciti.R;
import com.pellelix.myciti.TestApp;
import com.pellelix.myciti.card.ui.CardRepository;
import com.pellelix.myciti.widget.myciticard.config.MyCitiCardSingleWidgetConfigurationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WidgetJobsTest {

    /**
     * Inflates the remote views under a throwaway FrameLayout parent and returns the card_name
     * text.
     */
    static String name(android.widget.RemoteViews views) {
        Application app = RuntimeEnvironment.getApplication();
        View view = views.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.card_name)).getText().toString();
    }

    @Test
    public void stackWidgetListsTheStoredCards() throws Exception {
        TestApp.waitForDataLoader();
        CardStackViewsFactory factory = new CardStackViewsFactory(RuntimeEnvironment.getApplication(), new Intent());
        // The factory is driven in host order, onCreate and then onDataSetChanged, before its
        // count and views are read.
        factory.onCreate();
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        assertTrue(name(factory.getViewAt(0)).endsWith("card"));
    }

    @Test
    public void singleWidgetShowsTheCardChosenForIt() throws Exception {
        TestApp.waitForDataLoader();
        // Widget id 5 arrives as the standard app-widget extra, which tells the configuration
        // activity which widget it is configuring.
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        ActivityController<MyCitiCardSingleWidgetConfigurationActivity> controller =
                Robolectric.buildActivity(MyCitiCardSingleWidgetConfigurationActivity.class, configure).setup();
        GridView grid = (GridView) controller.get().findViewById(android.R.id.list);
        // Waits until the grid lists both cards. The name at position 1 is read before the click,
        // so it can be compared with the widget's views later.
        TestApp.waitUntil(() -> grid.getAdapter().getCount() == 2);
        String chosen = ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.card_name)).getText().toString();
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        // Picking a card ends the activity with RESULT_OK and broadcasts an app-widget update.
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        MyCitiCardSingleWidgetProvider provider = new MyCitiCardSingleWidgetProvider();
        // Views for id 5 show the chosen card, while id 6, which was never configured, shows the
        // no-card text.
        assertEquals(chosen, name(provider.createRemoteViews(RuntimeEnvironment.getApplication(), 5, R.layout.widget_card_in_stack)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.widget_no_card),
                name(provider.createRemoteViews(RuntimeEnvironment.getApplication(), 6, R.layout.widget_card_in_stack)));
    }

    @Test
    public void tappingACardInAWidgetOpensItInTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries the card's NFC tag as an extra, and the provider answers by
        // starting MainActivity.
        new MyCitiCardStackWidgetProvider().onReceive(app, new Intent("showCard").putExtra("cardNfcTag", "04F6E5D4C3B2A1"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // A receiver has no activity to start one from, so the app opens in a task of its own.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The started intent is handed to a new MainActivity, which opens on the card repository
        // and shows the card for that tag.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        TestApp.waitForDataLoader();
        TestApp.settle();
        assertTrue(activity.getCurrentFragment() instanceof CardRepository);
        assertEquals("Points card", ((TextView) activity.getCurrentFragment().getView().findViewById(R.id.card_name)).getText().toString());
    }
}
