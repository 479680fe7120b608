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
		database = helper.getWritableDatabase();
	}


	public void clearLast() {
		EglsTester.printDebug("EglsDBManager -> lastClear()");
		tableDelete("LAST", null, null);
	}

	public void updatePlayer(ContentValues values, String coluname, String[] whereArgs) {
		tableUpdate("PLAYER", values, coluname + "=?", whereArgs);
	}

	public void replacePlayer(OrderInfo orderInfo) {

		EglsTester.printDebug("EglsDBManager -> playerReplace()");

		ContentValues values = new ContentValues();
		values.put("account_type", orderInfo.getAccountType());
		values.put("login_type", orderInfo.getLoginType());
		values.put("user_account", orderInfo.getUserAccount());
		values.put("egls_account", orderInfo.getEglsAccount());
		values.put("user_password", orderInfo.getUserPassword());
		values.put("egls_uid", orderInfo.getEglsUid());
		values.put("channel_uid", orderInfo.getChannelUid());
		values.put("egls_token", orderInfo.getEglsToken());
		values.put("channel_token", orderInfo.getChannelToken());
		values.put("extra_1", orderInfo.getMobile());
		values.put("extra_2", orderInfo.getMail());
		values.put("extra_3", orderInfo.getNickName());
		values.put("extra_4", orderInfo.getUserId());

		tableReplace("PLAYER", null, values);

	}

	public void saveAccount(OrderInfo account) {
		replacePlayer(account);
	}

	public void replaceLast(String accountName) {

		EglsTester.printDebug("EglsDBManager -> lastReplace()");

		ContentValues values = new ContentValues();
		values.put("egls_account", accountName);

		tableReplace("LAST", null, values);
	}

	public void tableUpdate(String tableType, ContentValues values, String whereClause, String[] whereArgs) {
		if (database != null) {
			database.beginTransaction();
			try {
				database.update(tableType, values, whereClause, whereArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				EglsTester.printDebug("EglsDBManager -> tableUpdate():" + tableType + " update data failed");
			} finally {
				database.endTransaction();
				EglsTester.printDebug("EglsDBManager -> tableUpdate():" + tableType + " update data OK");
			}
		}
	}

	public void deletePlayer(String colunm, String account) {
		EglsTester.printDebug("EglsDBManager -> playerDelete()");
		tableDelete("PLAYER", colunm + "=?", new String[] { account });
	}

	public void tableReplace(String tableType, String nullColumnHack, ContentValues values) {
		if (database != null) {
			database.beginTransaction();
			try {
				database.replace(tableType, nullColumnHack, values);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				EglsTester.printDebug("EglsDBManager -> tableReplace():" + tableType + " replace data failed");
			} finally {
				database.endTransaction();
				EglsTester.printDebug("EglsDBManager -> tableReplace():" + tableType + " replace data OK");
			}
		}
	}

	public void tableDelete(String tableType, String whereClause, String[] whereArgs) {
		if (database != null) {
			database.beginTransaction();
			try {
				database.delete(tableType, whereClause, whereArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				EglsTester.printDebug("EglsDBManager -> tableDelete():" + tableType + " delete data failed");
			} finally {
				database.endTransaction();
				EglsTester.printDebug("EglsDBManager -> tableDelete():" + tableType + " delete data OK");
			}
		}
	}

	public Cursor queryPlayer(String colunm, String account) {
		return tableQuery("PLAYER", colunm + "=?", new String[] { account });
	}

	public Cursor tableQuery(String tableType, String selection, String[] selectionArgs) {
		return database.query(tableType, null, selection, selectionArgs, null, null, null, null);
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
		return tableQuery("PLAYER", "account_type=?", new String[] { "1" });
	}
	
	public Cursor queryJoinedPlayers() {
		return database.rawQuery("SELECT PLAYER.*,LAST.egls_account FROM PLAYER INNER JOIN LAST ON PLAYER.egls_account=LAST.egls_account", null);
	}

	public void close() {
		database.close();
		return;
	}
}
