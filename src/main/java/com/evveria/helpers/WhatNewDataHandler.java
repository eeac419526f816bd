/*
 * Keeps a local SQLite table of entry names first stored as new, each with a type and a seconds
 * timestamp, and answers membership, per-type listing, type lookup and age queries on it.
 * WhatNewDataHelper adds rows through addShop after checking isInDataBase, while getAll lists
 * names and deletes rows older than 30 days as it goes. Each method opens the database itself, and
 * the first open creates the table through onCreate.
 */
package com.evveria.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class WhatNewDataHandler extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "WhatNew";	
	private static final String TABLE_NEWDATA = "TBLNEWDATA";
	private static final String ID = "ID";	
	private static final String NAME = "NAME";
	private static final String TIMESTAMP = "TIMESTAMP";
	private static final String TYPE = "TYPE";
	
	Context context;	

	public WhatNewDataHandler(Context context) {
		// Schema version 1; raising it runs onUpgrade, which drops the table and every stored row
		// before recreating it.
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NEWDATA 	+ "(" + ID + " INTEGER, "																		
									+ NAME + " TEXT, "									
									+ TIMESTAMP +	" TEXT, "
									+ TYPE + " TEXT, "
									+ "PRIMARY KEY(" + ID + ", " + NAME + "))");			
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWDATA);
		onCreate(db);
	}
	
	public void dropTable() {	
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWDATA);
	}
	
	public void addShop(String name, String type, String timeStamp){
		SQLiteDatabase sql = this.getWritableDatabase();
		
		Log.d("AddShop","--> " + name + " " + type);
		
		// Values are bound as arguments, so quotes in names need no escaping here; timeStamp must
		// be a decimal seconds string, since CheckWhatNewData parses it with Long.parseLong.
		String QueryStr = "INSERT INTO " + TABLE_NEWDATA + "(" + NAME + "," + TYPE + "," + TIMESTAMP + ") VALUES(?,?,?)";
		sql.execSQL(QueryStr, new Object[] {name, type, timeStamp});
	}
	
	
	public void removeShop(String name){
		// Deletes every row with this name, whatever its type.
		String str = "DELETE FROM " + TABLE_NEWDATA + " WHERE " + NAME + "=?";
	
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL(str, new Object[] {name});
	}
	
	public boolean isInDataBase( String name ){
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Doubling single quotes lets the name sit inside the quoted literal below, e.g. Joe's
		// becomes Joe''s.
		if(name.contains("'")){
			name = name.replace("'", "''");
		}
		
		String str = "SELECT  * FROM " + TABLE_NEWDATA
				+ " WHERE " + NAME + "=" + "'" + name+ "'";
		
		Cursor temp = db.rawQuery(str, null);
		
		if (temp.getCount() > 0) {
			temp.close();
			return true;
		} else {
			temp.close();
			return false;
		}
	}
	

	public String[] getAllShopList( String type ){
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		// A null type is concatenated as the text null, so the query then matches only rows whose
		// TYPE is that text.
		if(type != null && type.contains("'")){
			type = type.replace("'", "''");
		}
		
		String str = "SELECT  * FROM " + TABLE_NEWDATA
				+ " WHERE " + TYPE + "=" + "'" + type + "'";
		
		Cursor temp = db.rawQuery(str, null);
	
		
		if (temp.getCount() > 0) {
			temp.moveToFirst();
			// Column 1 is NAME in the CREATE TABLE order; when nothing matches, the method returns
			// null, not an empty array.
			String[] mArray = new String[temp.getCount()];
			for (int i = 0; i < temp.getCount(); i++) {
				mArray[i] = temp.getString(1);	
				
				temp.moveToNext();		
			}
			temp.close();
			
			return mArray;
		} else {
			temp.close();
			return null;
		}
		
	}
	
	
	public ArrayList<String> getAll(  ){
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		ArrayList<String> stringAry = new ArrayList<String>(); 
		
		
		
		String str = "SELECT  * FROM " + TABLE_NEWDATA;
		
		Cursor temp = db.rawQuery(str, null);
	
		
		if (temp.getCount() > 0) {
			temp.moveToFirst();
			for (int i = 0; i < temp.getCount(); i++) {
				
				// Each row's age comes from its TIMESTAMP column; rows older than 30 days are
				// deleted while the cursor is still open and the rest are returned, so an
				// all-expired table yields an empty list but an empty table yields null.
				String name = temp.getString(1);
				String time = temp.getString(2);
				
				int daysCount = CheckWhatNewData(time);
								
				if(daysCount > 30){
					removeShop(name);
				}else{
					stringAry.add(name);
				}
				
				temp.moveToNext();		
			}
			temp.close();
			
			return stringAry;
		} else {
			temp.close();
			return null;
		}
		
	}
	
	public String getTypeByName(String name){
		SQLiteDatabase db = this.getReadableDatabase();
		
		
		if(name.contains("'")){
			name = name.replace("'", "''");
		}
		
		String str = "SELECT " + TYPE +" FROM " + TABLE_NEWDATA
				+ " WHERE " + NAME + "=" + "'" + name + "'";
		
		Cursor temp = db.rawQuery(str, null);
	
		
		if (temp.getCount() > 0) {
			temp.moveToFirst();
			String mArray = "";
			// When several rows share the name, the loop leaves the type of the last row read.
			for (int i = 0; i < temp.getCount(); i++) {
				mArray = temp.getString(0);	
				
				temp.moveToNext();		
			}
			temp.close();
			
			return mArray;
		} else {
			temp.close();
			return null;
		}
	}
	
	//number of whole days since the given timestamp (in seconds), 0 when the timestamp is 0
	public int CheckWhatNewData(String time){
		int counts = 0;
		
		// A non-numeric time throws NumberFormatException. Example: now minus time of 172800
		// seconds, divided by 86400, gives 2 days.
		Long tsLong = Long.parseLong(time);
		Long now = System.currentTimeMillis()/1000;
		
		if(tsLong != 0)
			counts = (int)(now - tsLong) / (24 * 3600);
		
		return counts;
	}
	
						
}
