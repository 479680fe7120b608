/*
 * Wraps the account database opened by DatabaseHelper, giving write helpers and cursor-returning
 * queries over PLAYER and LAST. Each write runs inside its own transaction, which commits only if
 * the call returns; on an exception it prints the error and rolls back instead of rethrowing.
 * PLAYER holds one row per egls_account, since replacing a row with the same primary key
 * overwrites it. LAST holds bare egls_account values that queryJoinedPlayers matches against
 * PLAYER.
 */
package com.norlavex.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlavex.platform.model.OrderInfo;
import com.norlavex.support.components.EglsTester;

public class DatabaseManager {

	private DatabaseHelper helper;
	private SQLiteDatabase database;

	public DatabaseManager(Context context) {
		helper = new DatabaseHelper(context);
		// The database opens writable at construction and stays open until close; schema creation
		// or upgrade happens on this first open.
		database = helper.getWritableDatabase();
	}


	public void clearLast() {
		EglsTester.printDebug("EglsDBManager -> lastClear()");
		// A null where clause deletes every row of LAST.
		tableDelete("LAST", null, null);
	}

	public void updatePlayer(ContentValues values, String column, String[] whereArgs) {
		// Only the value is bound; the column name is pasted into the SQL, so it must be a real
		// PLAYER column.
		tableUpdate("PLAYER", values, column + "=?", whereArgs);
	}

	public void replacePlayer(OrderInfo account) {

		EglsTester.printDebug("EglsDBManager -> playerReplace()");

		ContentValues values = new ContentValues();
		values.put("account_type", account.getAccountType());
		values.put("login_type", account.getLoginType());
		values.put("user_account", account.getUserAccount());
		values.put("egls_account", account.getEglsAccount());
		values.put("user_password", account.getUserPassword());
		values.put("egls_uid", account.getEglsUid());
		values.put("channel_uid", account.getChannelUid());
		values.put("egls_token", account.getEglsToken());
		values.put("channel_token", account.getChannelToken());
		// The four extra columns hold mobile, mail, nickname and user id, in that order.
		values.put("extra_1", account.getMobile());
		values.put("extra_2", account.getMail());
		values.put("extra_3", account.getNickName());
		values.put("extra_4", account.getUserId());

		// replace inserts, or overwrites the row when that egls_account already exists.
		tableReplace("PLAYER", null, values);

	}

	public void saveAccount(OrderInfo account) {
		replacePlayer(account);
	}

	public void replaceLast(String accountName) {

		EglsTester.printDebug("EglsDBManager -> lastReplace()");

		ContentValues values = new ContentValues();
		values.put("egls_account", accountName);

		// LAST's primary key is egls_account, so replacing the same name twice leaves one row.
		tableReplace("LAST", null, values);
	}

	public void tableUpdate(String table, ContentValues values, String whereClause, String[] whereArgs) {
		if (database != null) {
			database.beginTransaction();
			try {
				database.update(table, values, whereClause, whereArgs);
				// Without this mark, endTransaction rolls the update back.
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				EglsTester.printDebug("EglsDBManager -> tableUpdate():" + table + " update data failed");
			} finally {
				database.endTransaction();
				EglsTester.printDebug("EglsDBManager -> tableUpdate():" + table + " update data OK");
			}
		}
	}

	public void deletePlayer(String column, String account) {
		EglsTester.printDebug("EglsDBManager -> playerDelete()");
		tableDelete("PLAYER", column + "=?", new String[] { account });
	}

	public void tableReplace(String table, String nullColumnHack, ContentValues values) {
		if (database != null) {
			database.beginTransaction();
			try {
				database.replace(table, nullColumnHack, values);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				EglsTester.printDebug("EglsDBManager -> tableReplace():" + table + " replace data failed");
			} finally {
				database.endTransaction();
				EglsTester.printDebug("EglsDBManager -> tableReplace():" + table + " replace data OK");
			}
		}
	}

	public void tableDelete(String table, String whereClause, String[] whereArgs) {
		if (database != null) {
			database.beginTransaction();
			try {
				database.delete(table, whereClause, whereArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				EglsTester.printDebug("EglsDBManager -> tableDelete():" + table + " delete data failed");
			} finally {
				database.endTransaction();
				EglsTester.printDebug("EglsDBManager -> tableDelete():" + table + " delete data OK");
			}
		}
	}

	public Cursor queryPlayer(String column, String account) {
		return tableQuery("PLAYER", column + "=?", new String[] { account });
	}

	public Cursor tableQuery(String table, String selection, String[] selectionArgs) {
		// A null column list returns every column; the caller owns the returned cursor and must
		// close it.
		return database.query(table, null, selection, selectionArgs, null, null, null, null);
	}

	public boolean hasLastData() {
		Cursor cursor = tableQuery("LAST", null, null);
		if (cursor != null && cursor.getCount() > 0) {
			EglsTester.printDebug("EglsDBManager -> isLastHaveData():true");
			cursor.close();
			return true;
		}
		EglsTester.printDebug("EglsDBManager -> isLastHaveData():false");
		cursor.close();
		return false;
	}
	
	public Cursor queryLocalPlayers() {
		// Matches rows whose account_type holds the value "1".
		return tableQuery("PLAYER", "account_type=?", new String[] { "1" });
	}
	
	public Cursor queryJoinedPlayers() {
		// The inner join yields only PLAYER rows whose egls_account also appears in LAST, with
		// LAST's egls_account as an extra trailing column.
		return database.rawQuery("SELECT PLAYER.*,LAST.egls_account FROM PLAYER INNER JOIN LAST ON PLAYER.egls_account=LAST.egls_account", null);
	}

	public void close() {
		database.close();
		return;
	}
}
