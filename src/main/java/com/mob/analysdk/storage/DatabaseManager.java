/*
 * Process-wide wrapper that opens the database through one DatabaseHelper and forwards inserts,
 * deletes, counts and queries to it, fetching a writable or readable database on each call.
 */
package com.mob.analysdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

/**
 * The table operations EventStore uses, over the one DatabaseHelper of the process.
 */
public class DatabaseManager {
	private static DatabaseManager instance;
	private final DatabaseHelper helper;

	private DatabaseManager(Context context) {
		helper = new DatabaseHelper(context);
	}

	public static synchronized DatabaseManager getInstance(Context context) {
		// Only the context from the first call is used; later calls get the existing instance and
		// their context is ignored.
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	public long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return helper.getWritableDatabase().insert(table, null, values);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return helper.getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	public int count(String table) {
		// queryNumEntries yields a long, which is narrowed to int here.
		return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return query(table, columns, selection, selectionArgs, orderBy, null);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy,
			String limit) {
		// No grouping or having clause; a null limit returns all matching rows.
		return helper.getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
	}

	public int clearStartEvents() {
		return helper.clearStartEvents();
	}
}
