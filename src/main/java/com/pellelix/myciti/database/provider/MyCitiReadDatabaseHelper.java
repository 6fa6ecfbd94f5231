/*
 * Opens myciti_read.db at schema version 1 through one process-wide helper. On Honeycomb and later
 * the helper gets a DefaultDatabaseErrorHandler; on older releases it gets no handler. Create,
 * open and upgrade are forwarded to a DatabaseCallbacks instance owned by the helper, and
 * onUpgrade hands both versions to migrate.
 */
package com.pellelix.myciti.database.provider;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class MyCitiReadDatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "myciti_read.db";
	
	/**
	 * Lazily created singleton, guarded by the class lock that getInstance takes.
	 */
	private static MyCitiReadDatabaseHelper instance;
	private final Context context;
	private final DatabaseCallbacks callbacks;
	
	private MyCitiReadDatabaseHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
		callbacks = new DatabaseCallbacks();
	}

	/**
	 * Keeps the application context so the singleton holds no activity; later calls ignore their
	 * argument and return the first instance.
	 */
	public static synchronized MyCitiReadDatabaseHelper getInstance(Context context) {
		if(instance == null) {
			instance = createInstance(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * SQLiteOpenHelper's error-handler constructor exists only from Honeycomb, hence the SDK
	 * check.
	 */
	private static MyCitiReadDatabaseHelper createInstance(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return createCompat(context);
		} else {
			return createWithHandler(context);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static MyCitiReadDatabaseHelper createWithHandler(Context context) {
		return new MyCitiReadDatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION,
				new DefaultDatabaseErrorHandler());
	}

	private static MyCitiReadDatabaseHelper createCompat(Context context) {
		return new MyCitiReadDatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private MyCitiReadDatabaseHelper(Context context, String name, CursorFactory factory,
			int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
		this.context = context;
		callbacks = new DatabaseCallbacks();
	}

	/**
	 * Runs when the file has no schema yet; tables are created before the indexes that need them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		callbacks.createTables(context, db);
		callbacks.createIndexes(context, db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

		callbacks.onOpen(context, db);
	}

	/**
	 * migrate throws when the migrator declines the old version, so opening fails instead of
	 * continuing on an old schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		callbacks.migrate(context, db, oldVersion, newVersion);
	}

}
