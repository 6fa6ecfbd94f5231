/*
 * Serves stop, route, timetable and map_shape rows from the read database, using the same
 * query-building flow as the writable provider. It differs in two ways: timetable queries
 * left-join route and stop when the projection asks for their columns, and query logs SQLite
 * errors and returns null instead of throwing. Writes take the table from the last path segment or
 * from buildQuery and notify under the QUERY_NOTIFY rule. applyBatch wraps all operations in one
 * transaction and notifies observers after commit.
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
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.database.provider.route.RouteColumns;
import com.pellelix.myciti.database.provider.stop.StopContract;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Content provider under authority com.pellelix.myciti.provider.read, backed by myciti_read.db. Uses
 * the same even collection / odd item code scheme as the writable provider.
 */
public class MyCitiProviderRead extends ContentProvider {

	/**
	 * Shared read-database helper set in onCreate; every operation, writes included, goes through
	 * it.
	 */
	protected MyCitiReadDatabaseHelper database;

	/**
	 * Filled by buildQuery: tables may carry join clauses for timetable and feeds query's FROM,
	 * while table stays the bare name used by update, delete and the id filter.
	 */
	private static class ReadProviderQuery {
		public String tables;
		public String table;
		public String selection;
		public String sortOrder;
	}
	
	/**
	 * These codes are separate from the writable provider's codes, because each matcher is
	 * consulted only by its own provider.
	 */
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.pellelix.myciti.provider.read", "stop", 0);
		uriMatcher.addURI("com.pellelix.myciti.provider.read", "stop/#", 1);
		uriMatcher.addURI("com.pellelix.myciti.provider.read", "route",  2);
		uriMatcher.addURI("com.pellelix.myciti.provider.read", "route/#",  3);
		uriMatcher.addURI("com.pellelix.myciti.provider.read", "timetable",  4);
		uriMatcher.addURI("com.pellelix.myciti.provider.read", "timetable/#",  5);
		uriMatcher.addURI("com.pellelix.myciti.provider.read", "map_shape",  6);
		uriMatcher.addURI("com.pellelix.myciti.provider.read", "map_shape/#",  7);
		
	}
	
	
	/**
	 * Unknown URIs throw IllegalArgumentException. This builder reads the projection to decide
	 * which joins a timetable query needs; update and delete pass null, so they never join.
	 */
	private ReadProviderQuery buildQuery(Uri uri, String selection,
			String[] projection) {
	
		ReadProviderQuery providerQuery = new ReadProviderQuery();
		int match = uriMatcher.match(uri);
		switch (match) {
		case 0:
		case 1:
			providerQuery.table = "stop";
			providerQuery.tables = "stop";
			providerQuery.sortOrder = "stop._id";
			break;
		case 2:
		case 3:
			providerQuery.table = "route";
			providerQuery.tables = "route";
			providerQuery.sortOrder = "route.route_short_name";
			break;
		case 4:
		case 5:
			providerQuery.table = "timetable";
			providerQuery.tables = "timetable";
			// Example: a projection with a route column and a stop column gives "timetable LEFT
			// OUTER JOIN route ON timetable.route_id=route.route_id LEFT OUTER JOIN stop ON
			// timetable.stop_id=stop.stop_id". A projection with neither leaves plain timetable.
			// The outer joins keep timetable rows that have no match, with those columns null.
			if (RouteColumns.hasKnownColumn(projection)) {
				providerQuery.tables +=  " LEFT OUTER JOIN route ON timetable.route_id=route.route_id";
			}
			if (StopContract.hasKnownColumn(projection)) {
				providerQuery.tables +=  " LEFT OUTER JOIN stop ON timetable.stop_id=stop.stop_id";
			}
			// Qualified with the table name so the default order stays unambiguous when route or
			// stop, which also have _id columns, are joined.
			providerQuery.sortOrder = "timetable._id";
			break;
		case 6:
		case 7:
			providerQuery.table = "map_shape";
			providerQuery.tables = "map_shape";
			providerQuery.sortOrder = "map_shape._id";
			break;
		default:
			throw new IllegalArgumentException("The uri '" + uri
					+ "' is not supported by this ContentProvider");
			
		}

		String id = null;
		// Example: route/3 with a null selection gives "route._id=3"; collection codes pass the
		// caller's selection through unchanged.
		if (match == 1 || match == 3 || match == 5 || match == 7 ) {
			id = uri.getLastPathSegment();
		}

		if (id != null) {
			// The caller's selection is parenthesised so an OR inside it cannot widen the id
			// filter. The id column is qualified with the table name so it still names one column
			// after a join.
			if (selection != null) {
				providerQuery.selection = providerQuery.table + "._id=" + id + " and (" + selection
						+ ")";
			} else {
				providerQuery.selection = providerQuery.table + "._id=" + id;
			}
		} else {
			providerQuery.selection = selection;
		}

		return providerQuery;
		
	}

	/**
	 * Same contract as the writable provider's bulkInsert, against this provider's database: one
	 * transaction, rows returning -1 not counted, and the table taken from the last path segment.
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
			sqlDB.setTransactionSuccessful();
		} finally {
			sqlDB.endTransaction();
		}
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
		ReadProviderQuery providerQuery = buildQuery(uri,selection,null);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = sqlDB.delete(providerQuery.table, providerQuery.selection,
				selectionArgs);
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
			type = "vnd.android.cursor.dir/stop";
			break;
		case 1:
			type = "vnd.android.cursor.item/stop";
			break;
		case 2:
			type = "vnd.android.cursor.dir/route";
			break;
		case 3:
			type = "vnd.android.cursor.item/route";
			break;
		case 4:
			type = "vnd.android.cursor.dir/timetable";
			break;
		case 5:
			type = "vnd.android.cursor.item/timetable";
			break;
		case 6:
			type = "vnd.android.cursor.dir/map_shape";
			break;
		case 7:
			type = "vnd.android.cursor.item/map_shape";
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
		database = MyCitiReadDatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String groupBy = uri.getQueryParameter("QUERY_GROUP_BY");

		Cursor cursor = null;
		
		try {
			ReadProviderQuery providerQuery = buildQuery(uri,selection,projection);
			
			SQLiteDatabase db = database.getReadableDatabase();
			cursor = db.query(providerQuery.tables, projection, providerQuery.selection,
					selectionArgs, groupBy, null,(sortOrder==null?providerQuery.sortOrder:sortOrder));
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (SQLiteException e) {
			MyCitiApplication.logError(e);
		}
		   
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Uses the bare table name from buildQuery, so timetable updates never involve the joins.
		ReadProviderQuery providerQuery = buildQuery(uri,selection,null);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = sqlDB.update(providerQuery.table, values, providerQuery.selection,
				selectionArgs);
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
	 * Builds the QUERY_GROUP_BY parameter that this provider's query reads.
	 */
	public static Uri appendGroupBy(Uri uri, String groupBy) {
		return uri.buildUpon().appendQueryParameter("QUERY_GROUP_BY", groupBy)
				.build();
	}
}
