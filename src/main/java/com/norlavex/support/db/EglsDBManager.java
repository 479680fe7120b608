/*
 * Wraps one table of an SQLite database file. The constructor opens the file for writing through
 * EglsDBHelper, which creates the table on first use, and every method then works on that one
 * table name. Each write runs in its own transaction, and reads return cursors that the caller
 * must close.
 */
package com.norlavex.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class EglsDBManager {
	private EglsDBHelper mEglsDBHelper = null;
	private SQLiteDatabase db = null;
	private String tableName = null;
	
	public EglsDBManager(Context context, String dataName, String table) {
		mEglsDBHelper = new EglsDBHelper(context, dataName, table);
		// Opening here runs EglsDBHelper.onCreate() or onUpgrade() as needed, on the calling
		// thread.
		db = mEglsDBHelper.getWritableDatabase();
		
		tableName = table;
	}
	
	public void tableInsert(String nullColumnHack, ContentValues values) {
		if(db != null) {
			db.beginTransaction();
			try {
				// insert() reports a constraint failure, such as a repeated egls_order_id, by
				// returning -1 rather than throwing, so a duplicate order is dropped with no
				// notice.
				db.insert(tableName, nullColumnHack, values);
				db.setTransactionSuccessful();
	        } catch(Exception e) {

	        } finally {
	        	// endTransaction() commits only if setTransactionSuccessful() was reached; after
	        	// an exception the change is rolled back and not reported.
	        	db.endTransaction();
	        }
		}
	}
	
	public void tableReplace(String nullColumnHack, ContentValues values) {
		if(db != null) {
			db.beginTransaction();
			try {
				// replace() deletes any row with the same egls_order_id and then inserts this one,
				// so it can update an existing order.
				db.replace(tableName, nullColumnHack, values);
				db.setTransactionSuccessful();
	        } catch(Exception e) {
	        	
	        } finally {
	        	db.endTransaction();
	        }
		}
	}
	
	public void tableDelete(String whereClause, String[] whereArgs) {
		if(db != null) {
			db.beginTransaction();
			try {
				db.delete(tableName, whereClause, whereArgs);
				db.setTransactionSuccessful();
			} catch(Exception e) {
				
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public void tableDelete(String column, String value) {
		if(db != null) {
			db.beginTransaction();
			try {
				// Builds "column=?" and binds the value as an argument. column must be a
				// single plain column name.
				db.delete(tableName, column + "=?", new String[] {value});
				db.setTransactionSuccessful();
			} catch(Exception e) {
				
			} finally {
				db.endTransaction();
			}
		}
	}
	
	public Cursor tableSelectAll() {
		String sql = "SELECT * FROM " + tableName;
		return db.rawQuery(sql, null);
	}
	
	public Cursor tableSelect(String selection, String[] selectionArgs) {
        return db.query(tableName, null, selection, selectionArgs, null, null, null);
    }
	
	public Cursor tableSelect(String column, String value) {
        // e.g. ("egls_order_id", "A1") runs WHERE egls_order_id=? with "A1" bound as the argument.
        return db.query(tableName, null, column + "=?", new String[]{value}, null, null, null);
	}
	
	public void tableClear() {
		// Removes every row but keeps the table, and runs outside any transaction.
		db.execSQL("delete from " + tableName);
	}
	
	public void closeDB() {
		if(db != null) {
			db.close();
		}
	}
}
