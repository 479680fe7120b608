/*
 * Defines the on-device SQLite schema for saved accounts: a PLAYER table keyed by egls_account and
 * a LAST table holding only egls_account. Table SQL is assembled from parallel column and type
 * arrays. Any version bump drops both tables and recreates them, discarding stored rows.
 */
package com.norlavex.platform.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlavex.support.components.EglsTester;

public class DatabaseHelper extends SQLiteOpenHelper {

	DatabaseHelper(Context context) {
		// Version 10; raising it makes the next open run onUpgrade.
		super(context, "info_agp.db", null, 10);
	}

	private String joinColumns(String[] columns) {

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < columns.length; i++) {
			// Example: {"a","b"} builds "a,b," and the trim below leaves "a,b"; a single key
			// yields just that name.
			buf.append(columns[i] + ",");
		}

		if (buf.length() > 0) {
			buf.deleteCharAt(buf.length() - 1);
		}

		return buf.toString();
	}

	private String buildColumnDefs(String[] columns, String[] types) {

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < columns.length; i++) {
			// Each definition ends with ", " on purpose, since the PRIMARY KEY clause is always
			// appended straight after; columns and types are paired by index.
			buf.append(columns[i] + " " + types[i] + ", ");
		}

		return buf.toString();
	}

	private void dropTable(SQLiteDatabase db, String name) {
		db.execSQL("DROP TABLE IF EXISTS " + name);
	}

	private void createTable(SQLiteDatabase db, String name, String[] columns, String[] types, String[] primaryKeys) {

		EglsTester.printDebug("EglsDBHelper -> createTable()");

		// Any empty or mismatched input skips creation silently, with no exception and no log
		// beyond the debug line above.
		if (name == null || name.length() == 0) {
			return;
		}

		if (columns == null || columns.length == 0) {
			return;
		}

		if (types == null || types.length == 0) {
			return;
		}

		if (primaryKeys == null || primaryKeys.length == 0) {
			return;
		}

		if (columns.length != types.length) {
			return;
		}

		db.execSQL("CREATE TABLE IF NOT EXISTS " + name + "(" + buildColumnDefs(columns, types) + "PRIMARY KEY (" + joinColumns(primaryKeys) + "))");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		createTable(db, "PLAYER", 
				new String[] { "account_type", "login_type", "user_account", "egls_account", "user_password", "egls_uid", "channel_uid", "egls_token",
				"channel_token", "extra_1", "extra_2", "extra_3", "extra_4" }, 
				new String[] { "VARCHAR NOT NULL", "VARCHAR", "VARCHAR", "VARCHAR NOT NULL", "VARCHAR", "VARCHAR NOT NULL", "VARCHAR", "VARCHAR", "VARCHAR",
				"VARCHAR", "VARCHAR", "TEXT", "VARCHAR" }, 
				new String[] { "egls_account" });
		
		createTable(db, "LAST", 
				new String[] { "egls_account" }, 
				new String[] { "VARCHAR NOT NULL" }, 
				new String[] { "egls_account" });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			dropTable(db, "PLAYER");
			dropTable(db, "LAST");
			onCreate(db);
		}
	}

}
