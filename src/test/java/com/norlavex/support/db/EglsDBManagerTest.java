/*
 * Uses EglsDBManager on the one_store table of egls_payment.db, with rows built by order and read
 * back by token. Insert keeps the first row when egls_order_id repeats, and replace overwrites
 * that row. Delete works either by column and value or by a where clause with arguments. Rows
 * survive closing and reopening the database.
 */
package com.norlavex.support.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Unfinished store orders kept the way the payment helpers keep them. */
@RunWith(RobolectricTestRunner.class)
public class EglsDBManagerTest {

	private static ContentValues order(String eglsOrderId, String token) {
		ContentValues v = new ContentValues();
		v.put("egls_order_id", eglsOrderId);
		v.put("purchase_token", token);
		v.put("purhase_time", "1700000000");
		return v;
	}

	/**
	 * Returns the purchase_token of the first matching row, or null when no row matches;
	 * try-with-resources closes the cursor.
	 */
	private static String token(EglsDBManager db, String eglsOrderId) {
		try (Cursor c = db.tableSelect("egls_order_id", eglsOrderId)) {
			return c.moveToFirst() ? c.getString(c.getColumnIndex("purchase_token")) : null;
		}
	}

	@Test
	public void ordersAreInsertedReplacedAndDeleted() {
		EglsDBManager db = new EglsDBManager(RuntimeEnvironment.getApplication(), "egls_payment.db", "one_store");
		db.tableInsert(null, order("EG1", "t1"));
		db.tableInsert(null, order("EG2", "t2"));
		// The repeated EG1 insert adds no row: t1 stays, and the count below is still 2 after the
		// replace.
		db.tableInsert(null, order("EG1", "dup"));
		assertEquals("t1", token(db, "EG1"));

		db.tableReplace(null, order("EG1", "t1b"));
		assertEquals("t1b", token(db, "EG1"));
		try (Cursor all = db.tableSelectAll()) {
			assertEquals(2, all.getCount());
		}

		// The two-string form takes a column name and a value.
		db.tableDelete("egls_order_id", "EG1");
		assertNull(token(db, "EG1"));
		db.closeDB();

		// Reopening by the same file and table name still finds EG2, so rows outlive closeDB.
		EglsDBManager again = new EglsDBManager(RuntimeEnvironment.getApplication(), "egls_payment.db", "one_store");
		assertEquals("t2", token(again, "EG2"));
		// The overload with an array takes a where clause with placeholders plus its arguments.
		again.tableDelete("egls_order_id=?", new String[]{"EG2"});
		try (Cursor all = again.tableSelectAll()) {
			assertEquals(0, all.getCount());
		}
		again.closeDB();
	}
}
