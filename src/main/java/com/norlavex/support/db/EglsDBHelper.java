/*
 * Creates the on-device SQLite table that stores purchase orders for one store, picked by table
 * name. EglsDBManager builds this helper and opens the database. That makes SQLiteOpenHelper call
 * onCreate() on first open, and onUpgrade() when DATABASE_VERSION goes up; both go through
 * createTable(), which maps the name to one of three builders. The three builders produce the same
 * schema and differ only in the table name.
 */
package com.norlavex.support.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EglsDBHelper extends SQLiteOpenHelper {
	/**
	 * Name passed in by EglsDBManager. It is both the table created here and the table that
	 * manager reads and writes, so the two must match.
	 */
	private String tableName = null;
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file; raising it
	 * makes onUpgrade() run on existing installs.
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Package-private, so only classes in this package, such as EglsDBManager, can build it. A
	 * null cursor factory gives the default cursors.
	 */
	EglsDBHelper(Context context, String name, String table) {
		super(context, name, null, DATABASE_VERSION);
		
		tableName = table;
	}
	
    @Override
    public void onCreate(SQLiteDatabase db){
        // Runs only when the database file is first created. If another table name is opened later
        // against the same file, its table is not created here.
        createTable(db, tableName);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    	// Dropping and then recreating the table throws away every stored order in it; other
    	// tables in the same file are left alone.
    	if(newVersion > oldVersion) {
    		dropTable(db, tableName);
    		createTable(db, tableName);
    	}
    }
    
    private void dropTable(SQLiteDatabase db, String table) {
    	db.execSQL("DROP TABLE IF EXISTS " + table);
    }
    
    private void createTable(SQLiteDatabase db, String table) {
    	// Only "google_play", "mycard" and "one_store" create anything. Any other name leaves the
    	// database with no table, so later statements on that name find no such table.
    	if(table.equals("google_play")) {
    		createGooglePlayTable(db, table);
    	} else if(table.equals("mycard")) {
    		createMycardTable(db, table);
    	} else if(table.equals("one_store")) {
    		createOneStoreTable(db, table);
    	}
    }
    
    /**
     * For table "google_play" this builds CREATE TABLE IF NOT EXISTS google_play(app_id VARCHAR,
     * cp_order_id VARCHAR, egls_order_id VARCHAR NOT NULL, ..., extra_5 VARCHAR, PRIMARY KEY
     * (egls_order_id)), with fifteen columns in all. Every column is text, so costs and times are
     * stored as strings. The time column is spelled "purhase_time", and ContentValues keys must
     * use that exact spelling. Because egls_order_id is the key, a second row with the same id is
     * rejected by insert and overwrites the old row under replace.
     */
    private void createGooglePlayTable(SQLiteDatabase db, String table) {
    	StringBuilder createTable = new StringBuilder()
    									.append("CREATE TABLE")
    									.append(" ")
    									.append("IF NOT EXISTS")
    									.append(" ")
    									.append(table)
    									.append("(")
    									.append("app_id")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("cp_order_id")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("egls_order_id")
    									.append(" ")
    									.append("VARCHAR NOT NULL")
    									.append(", ")
    									.append("channel_order_id")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_cost")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_product")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_signature")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_token")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purhase_time")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_data")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_1")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_2")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_3")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_4")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_5")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("PRIMARY KEY").append(" ").append("(").append("egls_order_id").append(")")
				 					.append(")");
    	 
    	// IF NOT EXISTS keeps any table that already has this name exactly as it is, even if its
    	// columns differ from the ones above.
    	db.execSQL(createTable.toString());
    }
    
    /**
     * Same columns, types and key as the Google Play builder; a change to one schema must be
     * copied here if the stores are to keep matching.
     */
    private void createMycardTable(SQLiteDatabase db, String table) {
    	StringBuilder createTable = new StringBuilder()
    									.append("CREATE TABLE")
    									.append(" ")
    									.append("IF NOT EXISTS")
    									.append(" ")
    									.append(table)
    									.append("(")
    									.append("app_id")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("cp_order_id")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("egls_order_id")
    									.append(" ")
    									.append("VARCHAR NOT NULL")
    									.append(", ")
    									.append("channel_order_id")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_cost")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_product")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_signature")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_token")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purhase_time")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_data")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_1")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_2")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_3")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_4")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_5")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("PRIMARY KEY").append(" ").append("(").append("egls_order_id").append(")")
				 					.append(")");
    	 
    	db.execSQL(createTable.toString());
    }
    
    /**
     * Same columns, types and key as the other two builders; the same rule applies when the schema
     * changes.
     */
    private void createOneStoreTable(SQLiteDatabase db, String table) {
    	StringBuilder createTable = new StringBuilder()
    									.append("CREATE TABLE")
    									.append(" ")
    									.append("IF NOT EXISTS")
    									.append(" ")
    									.append(table)
    									.append("(")
    									.append("app_id")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("cp_order_id")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("egls_order_id")
    									.append(" ")
    									.append("VARCHAR NOT NULL")
    									.append(", ")
    									.append("channel_order_id")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_cost")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_product")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_signature")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_token")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purhase_time")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("purchase_data")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_1")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_2")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_3")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_4")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("extra_5")
    									.append(" ")
    									.append("VARCHAR")
    									.append(", ")
    									.append("PRIMARY KEY").append(" ").append("(").append("egls_order_id").append(")")
				 					.append(")");
    	 
    	db.execSQL(createTable.toString());
    }
}
