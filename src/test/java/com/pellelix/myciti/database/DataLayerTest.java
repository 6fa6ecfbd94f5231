/*
 * Tests of the content provider, the database helper, the importers and the data loader, run
 * against the data imported at start. setUp waits for the data loader, so each test sees the
 * bundled cards, trips, transactions and stop codes. count is the shared helper that runs one
 * query and closes its cursor. The tests cover the bundled row counts, upgrading a version-1 file,
 * keeping a user column over a re-import, saving one tag twice, the timetable join, an empty value
 * list and the loader's listener calls.
 */
package com.pellelix.myciti.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.TestApp;
import com.pellelix.myciti.data.json.CardJsonImporter;
import com.pellelix.myciti.data.loader.MyCitiDataLoader;
import com.pellelix.myciti.database.provider.MyCitiDatabaseHelper;
import com.pellelix.myciti.database.provider.card.CardColumns;
import com.pellelix.myciti.database.provider.card.CardCursor;
import com.pellelix.myciti.database.provider.card.CardSelection;
import com.pellelix.myciti.database.provider.stopcode.StopCodeContract;
import com.pellelix.myciti.database.provider.stopcode.StopCodeCursor;
import com.pellelix.myciti.database.provider.stopcode.StopCodeQuery;
import com.pellelix.myciti.database.provider.stopcode.StopCodeUpdate;
import com.pellelix.myciti.database.provider.timetable.TimetableContract;
import com.pellelix.myciti.database.provider.transaction.TransactionColumns;
import com.pellelix.myciti.database.provider.trip.TripColumns;
import com.pellelix.myciti.sync.CardSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class DataLayerTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // The tests read rows that the start-up import writes; without this wait, counts could be
        // taken while the import is still running.
        TestApp.waitForDataLoader();
    }

    /**
     * The varargs become the selection args, so a null selection with no args counts the whole
     * table. The cursor is closed before returning.
     */
    private int count(android.net.Uri uri, String selection, String... args) {
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void startImportsTheBundledCardsWithTheirTripsAndTransactions() {
        assertEquals(2, count(CardColumns.CONTENT_URI, null));
        // Of the bundled data, three trips and two transactions belong to this tag.
        assertEquals(3, count(TripColumns.contentUri, "my_citi_card_nfc_tag=?", "04A1B2C3D4E580"));
        assertEquals(2, count(TransactionColumns.contentUri, "my_citi_card_nfc_tag=?", "04A1B2C3D4E580"));
        assertEquals(10, count(StopCodeContract.CONTENT_URI, null));
    }

    @Test
    public void versionOneUserDatabaseOpensAsVersion13WithItsRows() {
        MyCitiDatabaseHelper helper = MyCitiDatabaseHelper.getInstance(context);
        // The helper is closed so its file can be deleted and replaced; getWritableDatabase below
        // reopens it and runs the upgrade.
        helper.close();
        File file = context.getDatabasePath("myciti.db");
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old schema has no balance_rands on the card table and no user_stop_id on stop_code.
        old.execSQL("CREATE TABLE my_citi_card (_id INTEGER PRIMARY KEY AUTOINCREMENT, nfc_tag TEXT NOT NULL, card_name TEXT)");
        old.execSQL("CREATE TABLE stop_code (_id INTEGER PRIMARY KEY AUTOINCREMENT, stop_code TEXT, stop_id INTEGER)");
        old.execSQL("INSERT INTO my_citi_card (nfc_tag, card_name) VALUES ('0A0B', 'Old card')");
        old.execSQL("INSERT INTO stop_code (stop_code, stop_id) VALUES ('01A1', 101)");
        // Version 1 makes the helper's next open an upgrade from 1 to the current version.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = helper.getWritableDatabase();
        // 13 is the version the upgrade must reach.
        assertEquals(13, db.getVersion());
        // This query succeeds only if the upgrade added balance_rands, and the old row's name must
        // survive it.
        Cursor card = db.rawQuery("SELECT card_name, balance_rands FROM my_citi_card WHERE nfc_tag='0A0B'", null);
        assertTrue(card.moveToFirst());
        assertEquals("Old card", card.getString(0));
        card.close();
        Cursor code = db.rawQuery("SELECT stop_id, user_stop_id FROM stop_code", null);
        assertTrue(code.moveToFirst());
        assertEquals(101, code.getInt(0));
        // user_stop_id is added by the upgrade and stays null for a row that existed before it.
        assertTrue(code.isNull(1));
        code.close();
        // A table the old version lacked is there too.
        db.execSQL("INSERT INTO my_citi_trip (my_citi_card_nfc_tag, start_time, start_station_code, cost, cost_type) VALUES ('0A0B', 1, '01A1', 1.0, 2)");
    }

    @Test
    public void userStopRenameSurvivesTheNextStopCodeImport() {
        StopCodeQuery code = new StopCodeQuery().whereStopCode("01A3");
        // Only 01A3 gets a user stop id; 01A2 is left alone as the control row.
        new StopCodeUpdate().setUserStopId(104).update(resolver, code);

        // The stop-code import runs again. It must keep user_stop_id 104 while stop_id still reads
        // 103, and 01A2 must still have no user id.
        CardJsonImporter.loadStopCodes(context);

        StopCodeCursor cursor = new StopCodeQuery().whereStopCode("01A3").queryAll(resolver);
        assertTrue(cursor.moveToFirst());
        assertEquals(Integer.valueOf(104), cursor.getUserStopId());
        assertEquals(Integer.valueOf(103), cursor.getStopId());
        cursor.close();
        StopCodeCursor other = new StopCodeQuery().whereStopCode("01A2").queryAll(resolver);
        assertTrue(other.moveToFirst());
        assertEquals(null, other.getUserStopId());
        other.close();
    }

    @Test
    public void savingOneTagTwiceUpdatesTheCard() {
        CardSync first = new CardSync(context, "CAFE01");
        first.getCardRecord().setCardName("Scanned");
        first.getCardRecord().setBalanceRands(10.0);
        first.save();
        // A second CardSync for the same tag sets only the balance.
        CardSync second = new CardSync(context, "CAFE01");
        second.getCardRecord().setBalanceRands(20.0);
        second.save();

        CardCursor card = new CardSelection().whereNfcTag("CAFE01").queryAll(resolver);
        // One row after two saves, so the second save updated the card instead of inserting. The
        // name from the first save is kept although the second never set it.
        assertEquals(1, card.getCount());
        card.moveToFirst();
        assertEquals(Double.valueOf(20.0), card.getBalanceRands());
        assertEquals("Scanned", card.getCardName());
        card.close();
    }

    @Test
    public void timetableQueryJoinsTheRouteColumns() {
        // The columns are qualified with the timetable table because the route table is joined
        // into the same query.
        Cursor cursor = resolver.query(TimetableContract.CONTENT_URI,
                new String[]{"timetable.stop_name", "route_short_name", "route_colour"},
                "timetable.stop_id=?", new String[]{"106"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Granger Bay", cursor.getString(0));
        assertEquals("T01", cursor.getString(1));
        assertEquals("E6222A", cursor.getString(2));
        cursor.close();

        // An id appended to the URI selects the single row with that id, and the joined query must
        // still resolve it.
        Cursor item = resolver.query(ContentUris.withAppendedId(TimetableContract.CONTENT_URI, 1),
                new String[]{"timetable._id", "route_short_name"}, null, null, null);
        assertTrue(item.moveToFirst());
        assertEquals(1, item.getInt(0));
        item.close();
    }

    @Test
    public void anEmptyListOfValuesMatchesNoRow() {
        // whereNfcTag with no values must match no row rather than every row.
        CardCursor cards = new CardSelection().whereNfcTag().queryAll(resolver);
        assertEquals(0, cards.getCount());
        cards.close();
    }

    @Test
    public void theDataLoaderReportsFinishedOnceAfterItsLastStep() throws Exception {
        // Clearing this flag lets loadInBackground run its trip step again; the two-step count
        // below depends on it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("trip_data_has_been_loaded_v1", false).commit();
        // A synchronized list because the listener may be called from the loader's thread while
        // the test thread reads the list.
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        MyCitiDataLoader.getInstance().setListener(new MyCitiDataLoader.LoadListener() {
            @Override
            public void onStepStarted(int stepId, String statusMessage) {
                calls.add("started");
            }

            @Override
            public void onStepComplete(int stepId) {
                calls.add("complete");
            }

            @Override
            public void onFinished() {
                calls.add("finished");
            }
        });
        MyCitiDataLoader.getInstance().loadInBackground();
        TestApp.waitUntil(() -> calls.contains("finished"));
        // After finished is seen, this wait lets any late callback arrive before the calls are
        // counted.
        TestApp.waitForDataLoader();
        // Stop codes and trips are two steps.
        assertEquals(2, Collections.frequency(calls, "started"));
        assertEquals(1, Collections.frequency(calls, "finished"));
        // finished must be the last call, so no step callback arrives after it.
        assertEquals("finished", calls.get(calls.size() - 1));
    }
}
