/*
 * Stores shop names, each with a type, in one SQLite table at database version 1. It offers calls
 * to add, remove, check membership and list names by type. Each call opens the database itself
 * through getWritableDatabase or getReadableDatabase, so no separate open step is needed first.
 */
package com.evveria.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShopDataHandler extends SQLiteOpenHelper {
	// variables that never change
	private static final String DATABASE_NAME = "ShopDineHandler";
	private static final String SHOP_ID = "SHOPID";
	private static final String SHOP_NAME = "SHOP_NAME";
	private static final String TABLE_SHOP = "TBLSHOP";
	private static final String SHOP_TYPE = "SHOP_TYPE";		// shop type Dine/shop
	Context context;
	

	public ShopDataHandler(Context context) {
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		 // SHOPID and SHOP_NAME together form the primary key. The column order puts SHOP_NAME at
		 // index 1, which getAllShopList relies on.
		 db.execSQL("CREATE TABLE "+TABLE_SHOP+"("+SHOP_ID+" INTEGER, "+SHOP_NAME+" TEXT, "+SHOP_TYPE+" TEXT, "+
	    		"PRIMARY KEY("+SHOP_ID+", "+SHOP_NAME+"))");
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all its rows and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_SHOP);
		onCreate(db);
	}
	
	
	public void dropTable(){
		SQLiteDatabase db = this.getWritableDatabase();
	    // Unlike onUpgrade, this does not call onCreate afterwards.
	    db.execSQL("DROP TABLE IF EXISTS "+TABLE_SHOP);
	}
	
	
	public void addShop(String shopname, String shoptype) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    // SHOPID is not given, so it is stored as NULL. String.valueOf turns a null name or type
	    // into the text "null".
	    db.execSQL("INSERT INTO "+TABLE_SHOP+"("+SHOP_NAME+", "+SHOP_TYPE+") "+
	    		"VALUES(?, ?)", new Object[] {String.valueOf(shopname), String.valueOf(shoptype)});
	}
	
	public void removeShop(String shopname) {
		// Deletes every row with this exact name, whatever its type.
		String strRemove = "DELETE FROM "+TABLE_SHOP+" WHERE "+SHOP_NAME+"=?";
		SQLiteDatabase db = this.getWritableDatabase();
	    db.execSQL(strRemove, new Object[] {String.valueOf(shopname)});
	}
	
	public boolean isInDataBase(String shopname) {
	    SQLiteDatabase db = this.getReadableDatabase();
	    // Doubling each quote lets a name such as Chef's Table sit inside the quoted literal as
	    // 'Chef''s Table'. A match of any type returns true.
	    if (shopname.contains("'")) {
	    	shopname =  shopname.replace("'", "''");
	    }
	    String selectQuery = "SELECT  * FROM "+TABLE_SHOP+" WHERE "+SHOP_NAME+"='"+shopname+"'";
	    String[] selectionArgs = {shopname};
	    Cursor c = db.rawQuery(selectQuery, null);
	    int count = c.getCount();
	    if (count > 0) {
	    	c.close();
	    	return true;
	    }
	    else {
	    	c.close();
	    	return false;
	    }
	}
	
	public String[] getAllShopList(String type) {
		SQLiteDatabase db = this.getReadableDatabase();
	    String selectQuery = "SELECT  * FROM "+TABLE_SHOP+" WHERE "+SHOP_TYPE+"=?";
	    Cursor c = db.rawQuery(selectQuery, new String[] {String.valueOf(type)});
	    
	    int count = c.getCount();
	    
	    if (count > 0) {
	    	c.moveToFirst();
	    	String[] shoppingList = new String[c.getCount()];
	    	for(int i=0; i<c.getCount(); i++) {
	    		// Column 1 is SHOP_NAME, because SELECT * keeps the table's column order.
	    		shoppingList[i] = c.getString(1);
		    	c.moveToNext();
		    }
	    	c.close();
	    	return shoppingList;
	    }
	    else {
	    	c.close();
	    	// When no rows match, the result is null, not an empty array.
	    	return null;
	    }
	}

}
