/*
 * Opens the app's SQLite database "myciti.db" at schema version 13 through one process-wide
 * helper. getInstance builds that helper lazily from the application context and picks a
 * constructor by API level, so API 11 and above also get a DefaultDatabaseErrorHandler. A fresh
 * database gets the tables and indexes from createTables, with callbacks run just before and just
 * after. Opening and upgrading are handed to the same callbacks object; onUpgrade passes the whole
 * version change to its migrate method and alters no tables itself.
 */
package com.pellelix.myciti.database.provider;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class MyCitiDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Passed to every callback; it is always the application context, because the private
     * constructors are reached only through getInstance.
     */
    private final Context context;
    private final MyCitiDatabaseCallbacks callbacks;

    /**
     * Set once under the class lock in getInstance and never replaced, so later calls ignore the
     * context they pass.
     */
    private static MyCitiDatabaseHelper instance;

    private MyCitiDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.callbacks = new MyCitiDatabaseCallbacks();
    }

    /**
     * Reached only through createWithErrorHandler, which createForSdk calls when SDK_INT is 11 or
     * higher.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private MyCitiDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        this.context = context;
        this.callbacks = new MyCitiDatabaseCallbacks();
    }

    /**
     * Synchronized so two threads cannot each build a helper; the static holds the application
     * context rather than the caller's context, so a passed Activity is not kept alive.
     */
    public static synchronized MyCitiDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = createForSdk(context.getApplicationContext());
        }

        return instance;
    }

    /*
     * Uses a default database error handler on API 11 and above, where the
     * error handler constructor is available.
     */
    private static MyCitiDatabaseHelper createForSdk(Context context) {
        // For example, on API 10 the check is true and the helper is built without an error
        // handler.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return createLegacy(context);
        }

        return createWithErrorHandler(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static MyCitiDatabaseHelper createWithErrorHandler(Context context) {
        // The name and version must match createLegacy; raising the version makes existing
        // installs go through onUpgrade. A null cursor factory gives the default cursors.
        return new MyCitiDatabaseHelper(context, "myciti.db", null, 13, new DefaultDatabaseErrorHandler());
    }

    private static MyCitiDatabaseHelper createLegacy(Context context) {
        return new MyCitiDatabaseHelper(context, "myciti.db", null, 13);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs before any table exists.
        callbacks.onPreCreate(this.context, db);
        createTables(db);
        // Runs only after every table and index below exists.
        callbacks.onCreateComplete(this.context, db);
    }

    /**
     * The version 13 tables and indexes. Migrations take the current shape from a scratch database
     * made with them.
     */
    public static void createTables(SQLiteDatabase db) {
        // A second row with an existing provider_id is dropped silently and the first row is kept;
        // rows with a NULL provider_id never clash.
        db.execSQL("CREATE TABLE IF NOT EXISTS service_update ( _id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER, provider_id INTEGER, provider INTEGER NOT NULL, provider_created_at INTEGER, created_at INTEGER, author_name TEXT, author_profile_image_url TEXT, text TEXT , CONSTRAINT unique_provider_id unique (provider_id) on conflict ignore );");

        // The indexes have no IF NOT EXISTS, so createTables needs a database that lacks them, and
        // a second run on the same database throws.
        db.execSQL("CREATE INDEX IDX_SERVICE_UPDATE_DELETED  ON service_update ( deleted );");

        db.execSQL("CREATE INDEX IDX_SERVICE_UPDATE_PROVIDER_ID  ON service_update ( provider_id );");

        db.execSQL("CREATE INDEX IDX_SERVICE_UPDATE_CREATED_AT  ON service_update ( created_at );");

        // A row with an existing stop_code deletes the old row and is inserted in its place with a
        // new _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS stop_code ( _id INTEGER PRIMARY KEY AUTOINCREMENT, stop_code TEXT, stop_id INTEGER, user_stop_id INTEGER , CONSTRAINT unique_stop_code unique (stop_code) on conflict replace );");

        db.execSQL("CREATE INDEX IDX_STOP_CODE_STOP_CODE  ON stop_code ( stop_code );");

        db.execSQL("CREATE TABLE IF NOT EXISTS wmb_search ( _id INTEGER PRIMARY KEY AUTOINCREMENT, last_search_time INTEGER, search_count INTEGER, search_query TEXT, favourite INTEGER  );");

        db.execSQL("CREATE INDEX IDX_WMB_SEARCH_LAST_SEARCH_TIME  ON wmb_search ( last_search_time );");

        db.execSQL("CREATE INDEX IDX_WMB_SEARCH_SEARCH_COUNT  ON wmb_search ( search_count );");

        // Holds one row per card tag and write_date, and a repeat replaces the old row. The key to
        // my_citi_card is declared before that table exists; SQLite accepts this because it
        // resolves references when rows are written.
        db.execSQL("CREATE TABLE IF NOT EXISTS my_citi_card_log ( _id INTEGER PRIMARY KEY AUTOINCREMENT, my_citi_card_nfc_tag TEXT NOT NULL, write_date INTEGER, log TEXT , CONSTRAINT unique_write_date_for_nfc_tag unique (my_citi_card_nfc_tag, write_date) on conflict replace, CONSTRAINT fk_my_citi_card foreign key (my_citi_card_nfc_tag) references my_citi_card (nfc_tag) on delete no action );");

        db.execSQL("CREATE INDEX IDX_MY_CITI_CARD_LOG_MY_CITI_CARD_NFC_TAG  ON my_citi_card_log ( my_citi_card_nfc_tag );");

        db.execSQL("CREATE INDEX IDX_MY_CITI_CARD_LOG_WRITE_DATE  ON my_citi_card_log ( write_date );");

        // A transaction with the same card tag and app_transaction_counter replaces the stored
        // row, so a counter is unique per card only.
        db.execSQL("CREATE TABLE IF NOT EXISTS my_citi_transaction ( _id INTEGER PRIMARY KEY AUTOINCREMENT, my_citi_card_nfc_tag TEXT NOT NULL, transaction_date INTEGER NOT NULL, amount REAL, currency_code TEXT, app_transaction_counter INTEGER, app_default_action TEXT, cryptogram_info_data TEXT, raw_data TEXT , CONSTRAINT unique_app_transaction_counter_for_nfc_tag unique (my_citi_card_nfc_tag, app_transaction_counter) on conflict replace, CONSTRAINT fk_my_citi_card foreign key (my_citi_card_nfc_tag) references my_citi_card (nfc_tag) on delete no action );");

        db.execSQL("CREATE INDEX IDX_MY_CITI_TRANSACTION_MY_CITI_CARD_NFC_TAG  ON my_citi_transaction ( my_citi_card_nfc_tag );");

        db.execSQL("CREATE INDEX IDX_MY_CITI_TRANSACTION_TRANSACTION_DATE  ON my_citi_transaction ( transaction_date );");

        // type holds an ApduAccessMode ordinal, and it is NOT NULL to match
        // ApduValues.putAccessMode, which rejects null.
        db.execSQL("CREATE TABLE IF NOT EXISTS apdu_cmd ( _id INTEGER PRIMARY KEY AUTOINCREMENT, description TEXT, sort INTEGER, apdu TEXT, enabled INTEGER, type INTEGER NOT NULL  );");

        db.execSQL("CREATE INDEX IDX_APDU_CMD_SORT  ON apdu_cmd ( sort );");

        // A row with a known nfc_tag replaces the card row and gives it a new _id; child tables
        // key on nfc_tag, not _id, so they still match it.
        db.execSQL("CREATE TABLE IF NOT EXISTS my_citi_card ( _id INTEGER PRIMARY KEY AUTOINCREMENT, nfc_tag TEXT NOT NULL, historical_bytes TEXT, last_scan_date INTEGER, card_account_number TEXT, card_effective_date INTEGER, card_expiry_date INTEGER, card_issuer_country_code TEXT, card_app_currency_code TEXT, card_name TEXT, balance_rands REAL, balance_points REAL, raw_data TEXT , CONSTRAINT unique_nfc_tag unique (nfc_tag) on conflict replace );");

        db.execSQL("CREATE INDEX IDX_MY_CITI_CARD_NFC_TAG  ON my_citi_card ( nfc_tag );");

        // Each widget links to at most one card; linking a widget again replaces its earlier link.
        db.execSQL("CREATE TABLE IF NOT EXISTS widget_card_link ( _id INTEGER PRIMARY KEY AUTOINCREMENT, widget_id INTEGER NOT NULL, my_citi_card_nfc_tag TEXT NOT NULL , CONSTRAINT unique_widget_id unique (widget_id) on conflict replace, CONSTRAINT fk_my_citi_card foreign key (my_citi_card_nfc_tag) references my_citi_card (nfc_tag) on delete no action );");

        db.execSQL("CREATE INDEX IDX_WIDGET_CARD_LINK_WIDGET_ID  ON widget_card_link ( widget_id );");

        db.execSQL("CREATE INDEX IDX_WIDGET_CARD_LINK_MY_CITI_CARD_NFC_TAG  ON widget_card_link ( my_citi_card_nfc_tag );");

        // An insert for a from/to stop pair that already exists is ignored, so changing a stored
        // fare takes an update, not an insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS fare ( _id INTEGER PRIMARY KEY AUTOINCREMENT, calculated_at INTEGER, last_viewed INTEGER, view_count INTEGER, from_stop_id TEXT, from_stop_name TEXT, to_stop_id TEXT, to_stop_name TEXT, distance_band TEXT, fare_max_possible REAL NOT NULL, fare_mover_peak REAL NOT NULL, fare_mover_off_peak REAL NOT NULL, fare_standard_peak REAL NOT NULL, fare_standard_off_peak REAL NOT NULL , CONSTRAINT unique_from_and_to_stop_ids unique (from_stop_id, to_stop_id) on conflict ignore );");

        db.execSQL("CREATE INDEX IDX_FARE_CALCULATED_AT  ON fare ( calculated_at );");

        db.execSQL("CREATE INDEX IDX_FARE_LAST_VIEWED  ON fare ( last_viewed );");

        db.execSQL("CREATE INDEX IDX_FARE_VIEW_COUNT  ON fare ( view_count );");

        // A trip counts as the same when card, start_time and start_station_code match, and the
        // newer row replaces the older one.
        db.execSQL("CREATE TABLE IF NOT EXISTS my_citi_trip ( _id INTEGER PRIMARY KEY AUTOINCREMENT, my_citi_card_nfc_tag TEXT NOT NULL, start_time INTEGER NOT NULL, end_time INTEGER, start_station_code TEXT NOT NULL, end_station_code TEXT, cost REAL NOT NULL, cost_type INTEGER NOT NULL, raw_data TEXT , CONSTRAINT unique_trip_start_per_card unique (my_citi_card_nfc_tag, start_time, start_station_code) on conflict replace, CONSTRAINT fk_my_citi_card foreign key (my_citi_card_nfc_tag) references my_citi_card (nfc_tag) on delete no action );");

        db.execSQL("CREATE INDEX IDX_MY_CITI_TRIP_MY_CITI_CARD_NFC_TAG  ON my_citi_trip ( my_citi_card_nfc_tag );");

        db.execSQL("CREATE INDEX IDX_MY_CITI_TRIP_START_TIME  ON my_citi_trip ( start_time );");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // The base class runs first, so the callbacks receive a database that is already open.
        super.onOpen(db);
        callbacks.onOpen(this.context, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version step is left to migrate; an upgrade from 12 to 13, for example, arrives as
        // one call with oldVersion 12 and newVersion 13.
        callbacks.migrate(this.context, db, oldVersion, newVersion);
    }
}
