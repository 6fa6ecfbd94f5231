/*
 * Routes content URIs to tables in the writable app database. buildQuery maps each matched code to
 * a table, a default sort order and an id-restricted selection, which query, update and delete
 * then run. insert and bulkInsert instead take the table name straight from the URI's last path
 * segment. Write methods notify observers of the changed URI unless the QUERY_NOTIFY parameter is
 * present and not "true". applyBatch runs every operation in one transaction and notifies each
 * distinct URI after commit. query can group rows through the QUERY_GROUP_BY parameter that
 * appendGroupBy adds.
 */
package com.pellelix.myciti.database.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Content provider for the app's writable database under authority com.pellelix.myciti.provider.
 * Each table has a collection URI with an even code and a single-row URI ending in a numeric id
 * with the next odd code.
 */
public class MyCitiProvider extends ContentProvider {

	/**
	 * Shared helper obtained in onCreate; every operation opens its database through it, so it
	 * cannot be used before onCreate has run.
	 */
	protected MyCitiDatabaseHelper database;

	/**
	 * Result of buildQuery: table is the single table written by update and delete, tables is the
	 * FROM clause used by query, selection already includes any id filter, and sortOrder is the
	 * fallback when the caller passes none.
	 */
	private static class ProviderQuery {
		public String tables;
		public String table;
		public String selection;
		public String sortOrder;
	}
	
	/**
	 * Maps each path to an integer code; the codes are matched again in buildQuery and getType, so
	 * adding a table means adding its pair of codes in all three places.
	 */
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("com.pellelix.myciti.provider", "service_update", 0);
		uriMatcher.addURI("com.pellelix.myciti.provider", "service_update/#", 1);
		uriMatcher.addURI("com.pellelix.myciti.provider", "stop_code", 2);
		uriMatcher.addURI("com.pellelix.myciti.provider", "stop_code/#", 3);
		uriMatcher.addURI("com.pellelix.myciti.provider", "wmb_search", 4);
		uriMatcher.addURI("com.pellelix.myciti.provider", "wmb_search/#", 5);
		uriMatcher.addURI("com.pellelix.myciti.provider", "my_citi_card_log", 6);
		uriMatcher.addURI("com.pellelix.myciti.provider", "my_citi_card_log/#", 7);
		uriMatcher.addURI("com.pellelix.myciti.provider", "my_citi_transaction", 8);
		uriMatcher.addURI("com.pellelix.myciti.provider", "my_citi_transaction/#", 9);
		uriMatcher.addURI("com.pellelix.myciti.provider", "apdu_cmd", 10);
		uriMatcher.addURI("com.pellelix.myciti.provider", "apdu_cmd/#", 11);
		uriMatcher.addURI("com.pellelix.myciti.provider", "my_citi_card", 12);
		uriMatcher.addURI("com.pellelix.myciti.provider", "my_citi_card/#", 13);
		uriMatcher.addURI("com.pellelix.myciti.provider", "widget_card_link", 14);
		uriMatcher.addURI("com.pellelix.myciti.provider", "widget_card_link/#", 15);
		uriMatcher.addURI("com.pellelix.myciti.provider", "fare", 16);
		uriMatcher.addURI("com.pellelix.myciti.provider", "fare/#", 17);
		uriMatcher.addURI("com.pellelix.myciti.provider", "my_citi_trip", 18);
		uriMatcher.addURI("com.pellelix.myciti.provider", "my_citi_trip/#", 19);
	}

	/**
	 * Throws IllegalArgumentException for any URI the matcher does not know, so query, update and
	 * delete reject unknown paths before touching the database; the projection argument is not
	 * read here.
	 */
	private ProviderQuery buildQuery(Uri uri, String selection,
			String[] projection) {

		ProviderQuery providerQuery = new ProviderQuery();

		int match = uriMatcher.match(uri);
		switch (match) {
		case 12:
		case 13:
			providerQuery.table = "my_citi_card";
			providerQuery.tables = "my_citi_card";
			providerQuery.sortOrder = "my_citi_card.last_scan_date DESC";
			break;
		case 18:
		case 19:
			providerQuery.table = "my_citi_trip";
			providerQuery.tables = "my_citi_trip";
			providerQuery.sortOrder = "my_citi_trip._id";
			break;
		case 6:
		case 7:
			providerQuery.table = "my_citi_card_log";
			providerQuery.tables = "my_citi_card_log";
			providerQuery.sortOrder = "my_citi_card_log._id";
			break;
		case 8:
		case 9:
			providerQuery.table = "my_citi_transaction";
			providerQuery.tables = "my_citi_transaction";
			providerQuery.sortOrder = "my_citi_transaction._id";
			break;
		case 14:
		case 15:
			providerQuery.table = "widget_card_link";
			providerQuery.tables = "widget_card_link";
			providerQuery.sortOrder = "widget_card_link._id";
			break;
		case 16:
		case 17:
			providerQuery.table = "fare";
			providerQuery.tables = "fare";
			providerQuery.sortOrder = "fare._id";
			break;
		case 4:
		case 5:
			providerQuery.table = "wmb_search";
			providerQuery.tables = "wmb_search";
			providerQuery.sortOrder = "wmb_search.last_search_time";
			break;
		case 10:
		case 11:
			providerQuery.table = "apdu_cmd";
			providerQuery.tables = "apdu_cmd";
			providerQuery.sortOrder = "apdu_cmd._id";
			break;
		case 0:
		case 1:
			providerQuery.table = "service_update";
			providerQuery.tables = "service_update";
			providerQuery.sortOrder = "service_update.deleted ASC, "
					+ "service_update.created_at DESC, "
					+ "service_update.provider_created_at DESC";
			break;
		case 3:
		case 2:
			providerQuery.table = "stop_code";
			providerQuery.tables = "stop_code";
			providerQuery.sortOrder = "stop_code._id";
			break;
		default:
			throw new IllegalArgumentException("The uri '" + uri
					+ "' is not supported by this ContentProvider");

		}

		// Only item codes take an id from the last path segment, and UriMatcher's # wildcard
		// matches digits only, so the id is numeric when it is concatenated into the SQL.
		String id = null;
		if (match == 3 || match == 5 || match == 7 || match == 9 || match == 11
				|| match == 13 || match == 15 || match == 17 || match == 19
				|| match == 1 || match == 1) {
			id = uri.getLastPathSegment();
		}

		// Example: service_update/7 with selection deleted=0 gives "_id=7 and (deleted=0)", and
		// with a null selection gives "_id=7"; collection URIs pass the caller's selection through
		// unchanged, null included.
		if (id != null) {
			if (selection != null) {
				providerQuery.selection = "_id=" + id + " and (" + selection
						+ ")";
			} else {
				providerQuery.selection = "_id=" + id;
			}
		} else {
			providerQuery.selection = selection;
		}

		return providerQuery;

	}

	/**
	 * Inserts all rows in one transaction and returns how many succeeded; a row whose insert
	 * returns -1 is not counted, but the remaining rows are still inserted. The table is the last
	 * path segment, so .../fare targets fare without going through the matcher.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int numInserted = 0;
		String table = uri.getLastPathSegment();
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		sqlDB.beginTransaction();
		try {
			for (ContentValues v : values) {
				long _id = sqlDB.insert(table, null, v);
				sqlDB.yieldIfContendedSafely(); // allow the transaction yield
				if (_id != -1) {
					numInserted++;
				}
			}
			// Reached only when the loop finishes without an exception; if anything throws,
			// endTransaction in finally rolls back the whole batch.
			sqlDB.setTransactionSuccessful();
		} finally {
			sqlDB.endTransaction();
		}
		// Observers hear nothing when no row was added; otherwise they are notified unless
		// QUERY_NOTIFY is present with any value other than "true", so ?QUERY_NOTIFY=false
		// suppresses the notification.
		if (numInserted != 0) {
			String notify = uri.getQueryParameter("QUERY_NOTIFY");
			if (notify == null || "true".equals(notify)) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return numInserted;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		ProviderQuery providerQuery = buildQuery(uri, selection, null);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = sqlDB.delete(providerQuery.table,
				providerQuery.selection, selectionArgs);
		if (rowsDeleted != 0) {
			String notify = uri.getQueryParameter("QUERY_NOTIFY");
			if (notify == null || "true".equals(notify)) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (uriMatcher.match(uri)) {
		case 0:
			type = "vnd.android.cursor.dir/service_update";
			break;
		case 1:
			type = "vnd.android.cursor.item/service_update";
			break;
		case 2:
			type = "vnd.android.cursor.dir/stop_code";
			break;
		case 3:
			type = "vnd.android.cursor.item/stop_code";
			break;
		case 4:
			type = "vnd.android.cursor.dir/wmb_search";
			break;
		case 5:
			type = "vnd.android.cursor.item/wmb_search";
			break;
		case 6:
			type = "vnd.android.cursor.dir/my_citi_card_log";
			break;
		case 7:
			type = "vnd.android.cursor.item/my_citi_card_log";
			break;
		case 8:
			type = "vnd.android.cursor.dir/my_citi_transaction";
			break;
		case 9:
			type = "vnd.android.cursor.item/my_citi_transaction";
			break;
		case 10:
			type = "vnd.android.cursor.dir/apdu_cmd";
			break;
		case 11:
			type = "vnd.android.cursor.item/apdu_cmd";
			break;
		case 12:
			type = "vnd.android.cursor.dir/my_citi_card";
			break;
		case 13:
			type = "vnd.android.cursor.item/my_citi_card";
			break;
		case 14:
			type = "vnd.android.cursor.dir/widget_card_link";
			break;
		case 15:
			type = "vnd.android.cursor.item/widget_card_link";
			break;
		case 16:
			type = "vnd.android.cursor.dir/fare";
			break;
		case 17:
			type = "vnd.android.cursor.item/fare";
			break;
		case 18:
			type = "vnd.android.cursor.dir/my_citi_trip";
			break;
		case 19:
			type = "vnd.android.cursor.item/my_citi_trip";
			break;
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long _id = 0;
		String table = uri.getLastPathSegment();
		SQLiteDatabase sqlDB = database.getWritableDatabase();

		_id = sqlDB.insertOrThrow(table, null, values);
		if (_id == -1) {
			return null;
		}

		if (_id != -1) {
			String notify = uri.getQueryParameter("QUERY_NOTIFY");

			if (notify == null || "true".equals(notify)) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}

		return uri.buildUpon().appendEncodedPath(String.valueOf(_id)).build();
	}

	@Override
	public boolean onCreate() {
		database = MyCitiDatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String groupBy = uri.getQueryParameter("QUERY_GROUP_BY");

		ProviderQuery providerQuery = buildQuery(uri, selection, projection);

		SQLiteDatabase db = database.getReadableDatabase();
		Cursor cursor = db.query(providerQuery.tables, projection,
				providerQuery.selection, selectionArgs, groupBy, null,
				(sortOrder == null ? providerQuery.sortOrder : sortOrder));
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		ProviderQuery providerQuery = buildQuery(uri, selection, null);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = sqlDB.update(providerQuery.table, values,
				providerQuery.selection, selectionArgs);
		if (rowsUpdated != 0) {
			String notify = uri.getQueryParameter("QUERY_NOTIFY");

			if (notify == null || "true".equals(notify)) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return rowsUpdated;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		final HashSet<Uri> affectedUris = new HashSet<Uri>(operations.size());
		for (ContentProviderOperation operation : operations) {
			affectedUris.add(operation.getUri());
		}
		final SQLiteDatabase db = database.getWritableDatabase();
		final ContentProviderResult[] results = new ContentProviderResult[operations
				.size()];
		db.beginTransaction();
		try {
			int i = 0;
			for (ContentProviderOperation operation : operations) {
				results[i] = operation.apply(this, results, i);
				// yieldIfContendedSafely commits the work so far and starts a new transaction when
				// another thread is waiting, so a batch with yield points is atomic only between
				// them.
				if (operation.isYieldAllowed()) {
					db.yieldIfContendedSafely(); // allow the transaction yield
				}
				i++;
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Observers are notified once the transaction has committed, so a re-query reads the new
		// rows.
		final ContentResolver resolver = getContext()
				.getContentResolver();
		for (Uri affectedUri : affectedUris) {
			resolver.notifyChange(affectedUri, null);
		}
		return results;
	}

	/**
	 * Adds the QUERY_GROUP_BY parameter that query turns into its GROUP BY clause; the value is
	 * encoded into the URI and decoded again by getQueryParameter.
	 */
	public static Uri appendGroupBy(Uri uri, String groupBy) {
		return uri.buildUpon().appendQueryParameter("QUERY_GROUP_BY", groupBy)
				.build();
	}
}
