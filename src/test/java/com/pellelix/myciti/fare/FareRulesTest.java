/*
 * Tests of fetching fares over HTTP and of how fares are stored. setUp starts StandInWebServer on
 * a free port and points the fare_base_url preference at it, so FareFetcher talks to the local
 * server; tearDown stops the server after each test. stored reads back one Fare by its from and to
 * stop ids and fails the test if there is no such row. The tests cover an unknown stop, saving the
 * same pair twice and the staleness rule.
 */
package com.pellelix.myciti.fare;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.data.scrape.ScrapeException;
import com.pellelix.myciti.database.provider.fare.FareColumns;
import com.pellelix.myciti.database.provider.fare.FareCursor;
import com.pellelix.myciti.database.provider.fare.FareValuesBuilder;
import com.pellelix.myciti.fare.model.Fare;
import com.pellelix.myciti.fetch.FareFetcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import standin.server.StandInWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class FareRulesTest {

    private HttpServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URL is built.
        server = StandInWebServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("fare_base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/fare-calculator/")
                .commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The expected exception is the whole assertion: the test passes only if fetchFare throws
     * ScrapeException.
     */
    @Test(expected = ScrapeException.class)
    public void anUnknownStopGivesNoFare() throws Exception {
        // The stand-in answers 404.
        new FareFetcher(context).fetchFare("za:89001:101:0:1", "za:0:unknown");
    }

    private Fare stored(String fromId, String toId) {
        Cursor cursor = context.getContentResolver().query(FareColumns.CONTENT_URI, FareColumns.PROJECTION,
                "from_stop_id=? AND to_stop_id=?", new String[]{fromId, toId}, null);
        FareCursor fareCursor = new FareCursor(cursor);
        // Fails here rather than returning when no row matches the pair.
        assertTrue(fareCursor.moveToFirst());
        Fare fare = new Fare(fareCursor);
        fareCursor.close();
        return fare;
    }

    @Test
    public void savingAKnownPairCountsAViewInsteadOfAddingARow() throws Exception {
        Fare fare = new FareFetcher(context).fetchFare("za:89001:101:0:1", "za:89001:110:0:1");
        long id = fare.save(context);
        // The second save of the same pair returns the first save's row id, so it updated that
        // row.
        assertEquals(id, fare.save(context));

        Cursor cursor = context.getContentResolver().query(FareColumns.CONTENT_URI, null, null, null, null);
        // One row in the whole table, so there is no duplicate.
        assertEquals(1, cursor.getCount());
        cursor.close();
        FareCursor row = new FareCursor(context.getContentResolver().query(FareColumns.CONTENT_URI, FareColumns.PROJECTION,
                "_id=?", new String[]{String.valueOf(id)}, null));
        row.moveToFirst();
        // Two saves give a view count of 2: the first save sets 1 and the second adds one.
        assertEquals(Integer.valueOf(2), row.getViewCount());
        row.close();
        // A fare fetched just now is not stale.
        assertFalse(stored("za:89001:101:0:1", "za:89001:110:0:1").isStale());
    }

    @Test
    public void aFareFromBeforeTheFareYearIsStale() throws Exception {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // One year and one more day back puts calculated_at just past a year ago.
        lastYear.add(Calendar.DAY_OF_YEAR, -1);
        FareValuesBuilder values = new FareValuesBuilder();
        values.setCalculatedAt(lastYear.getTime());
        values.setFromStopId("a");
        values.setToStopId("b");
        values.setFareMaxPossible(1.0);
        values.setFareMoverPeak(1.0);
        values.setFareMoverOffPeak(1.0);
        values.setFareStandardPeak(1.0);
        values.setFareStandardOffPeak(1.0);
        // The row is inserted directly rather than through FareFetcher, so only its timestamp
        // decides staleness.
        values.insert(context.getContentResolver());

        assertTrue(stored("a", "b").isStale());
    }
}
