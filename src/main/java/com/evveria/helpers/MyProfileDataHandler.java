/*
 * Keeps user profiles in a local SQLite table of text columns, and looks them up and updates them
 * by user id. Insert and update build a row from MyProfile getters, and reads turn rows back into
 * MyProfile objects. getAllProfile reads by table column order, while getMyProfile reads by its
 * own projection. deleteProfile clears the whole table, and getProfileCount returns 0 on any
 * exception.
 */
package com.evveria.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evveria.model.MyProfile;

import java.util.ArrayList;
import java.util.List;

public class MyProfileDataHandler extends SQLiteOpenHelper {
	
	/**
	 * Raising this runs onUpgrade, which drops and recreates the table, so all stored profiles are
	 * lost.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private static final String DATABASE_NAME = "myProfileManager";
	
	private static final String TABLE_MY_PROFILE = "tbl_myprofile";
	
	private static final String KEY_ID = "id";
	private static final String KEY_USER_ID = "userid";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_RESIDENTIAL_COUNTRY = "residential_country";
	private static final String KEY_LAST_LOGIN = "lastlogin";
	private static final String KEY_IS_ACTIVE = "isactive";
	
	private static final String KEY_PHONE_NUM = "phonenum";
	private static final String KEY_NATIONALITY = "nationality";
	private static final String KEY_COUNTRY_CODE = "countrycode";
	private static final String KEY_GENDER = "gender";
	
	private static final String KEY_NAME = "name";
	private static final String KEY_IMG = "img";
	
	/**
	 * Opens the same "DBTouched" preferences file as MyFlightDataHandler; none of the methods here
	 * read or write it.
	 */
	private SharedPreferences prefs;

	public MyProfileDataHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		prefs = context.getSharedPreferences("DBTouched", Context.MODE_PRIVATE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This column order fixes the indices read in getAllProfile; SQLite assigns id on insert.
		String CREATE_MY_PROFILE_TABLE = "CREATE TABLE " + TABLE_MY_PROFILE + "("
											+ KEY_ID + " INTEGER PRIMARY KEY," 
											+ KEY_USER_ID + " TEXT," 
											+ KEY_USERNAME + " TEXT," 
											+ KEY_RESIDENTIAL_COUNTRY + " TEXT," 
											+ KEY_LAST_LOGIN + " TEXT," 
											+ KEY_IS_ACTIVE + " TEXT,"
											+ KEY_PHONE_NUM + " TEXT,"
											+ KEY_NATIONALITY + " TEXT," 
											+ KEY_COUNTRY_CODE + " TEXT," 
											+ KEY_GENDER + " TEXT," 
											+ KEY_NAME + " TEXT,"
											+ KEY_IMG + " TEXT" + ")";
		db.execSQL(CREATE_MY_PROFILE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_PROFILE);
		onCreate(db);
	}
	
	public void addMyProfile(MyProfile myProfile) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_USER_ID, myProfile.getUserId());
		values.put(KEY_USERNAME, myProfile.getUserName());
		values.put(KEY_RESIDENTIAL_COUNTRY, myProfile.getResidentialCountry());
		values.put(KEY_LAST_LOGIN, myProfile.getLastLogin());
		values.put(KEY_IS_ACTIVE, myProfile.getIsActive());
		
		values.put(KEY_PHONE_NUM, myProfile.getPhoneNum());
		values.put(KEY_NATIONALITY, myProfile.getNationality());
		values.put(KEY_COUNTRY_CODE, myProfile.getCountryCode());
		values.put(KEY_GENDER, myProfile.getGender());
		
		values.put(KEY_NAME, myProfile.getName());
		values.put(KEY_IMG, myProfile.getImg());		

		Log.i("DB", "MyProfileDB -  " + myProfile.getUserName() + " added!");
		
		// Nothing rejects a second row with the same user id. getMyProfile then reads the first
		// such row, and updateProfile changes all of them.
		db.insert(TABLE_MY_PROFILE, null, values);
		db.close();
	}	
	
	public MyProfile getMyProfile(String userId) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		// The projection leaves out userid, so its 11 columns run: id, username, residential
		// country, last login, is-active, phone, nationality, country code, gender, name, img.
		Cursor cursor = db.query(TABLE_MY_PROFILE, new String[] {KEY_ID, 
				KEY_USERNAME, KEY_RESIDENTIAL_COUNTRY, KEY_LAST_LOGIN, KEY_IS_ACTIVE,
				KEY_PHONE_NUM, KEY_NATIONALITY, KEY_COUNTRY_CODE, KEY_GENDER,
				KEY_NAME, KEY_IMG
		}, KEY_USER_ID + "=?", new String[] { userId }, null, null, null, null);
		
		// With no matching row, moveToFirst returns false and the getString calls below throw.
		if (cursor != null)
            cursor.moveToFirst();
		
		// Indices 0 to 10 pass the projection columns, in order, to the constructor.
		MyProfile myProfile = new MyProfile(cursor.getString(0), cursor.getString(1), cursor.getString(2), 
				cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
				cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10));
		cursor.close();
		
		return myProfile;
	}
	
	public List<MyProfile> getAllProfile() {
		List<MyProfile> profileList = new ArrayList<MyProfile>();
		
		String selectQry = "SELECT  * FROM " + TABLE_MY_PROFILE;
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cursor = db.rawQuery(selectQry, null);
		
		// An empty table yields an empty list.
		if(cursor.moveToFirst()){
			do {
				MyProfile myProfile = new MyProfile();
				// Index 0 is the id and is not copied; indices 1 to 11 follow the table order from
				// onCreate.
				myProfile.setUserId(cursor.getString(1));
				myProfile.setUserName(cursor.getString(2));
				myProfile.setResidentialCountry(cursor.getString(3));
				myProfile.setLastLogin(cursor.getString(4));
				myProfile.setIsActive(cursor.getString(5));
				
				myProfile.setPhoneNum(cursor.getString(6));
				myProfile.setNationality(cursor.getString(7));
				myProfile.setCountryCode(cursor.getString(8));
				myProfile.setGender(cursor.getString(9));
				
				myProfile.setName(cursor.getString(10));
				myProfile.setImg(cursor.getString(11));
				
				Log.e("UserName (DB)", String.valueOf(cursor.getString(2)));
				Log.e("Residential (DB)", String.valueOf(cursor.getString(3)));
				Log.e("Nationality (DB)", String.valueOf(cursor.getString(7)));
				Log.e("Gender (DB)", String.valueOf(cursor.getString(9)));

				profileList.add(myProfile);
			} while (cursor.moveToNext());
		}	
		cursor.close();
		
		return profileList;
	}
	
	/**
	 * Matches on user id and returns the number of rows changed, 0 if none; the user id is written
	 * back unchanged.
	 */
	public int updateProfile(MyProfile myProfile) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put(KEY_USER_ID, myProfile.getUserId());
		values.put(KEY_USERNAME, myProfile.getUserName());
		values.put(KEY_RESIDENTIAL_COUNTRY, myProfile.getResidentialCountry());
		values.put(KEY_LAST_LOGIN, myProfile.getLastLogin());
		values.put(KEY_IS_ACTIVE, myProfile.getIsActive());
		
		values.put(KEY_PHONE_NUM, myProfile.getPhoneNum());
		values.put(KEY_NATIONALITY, myProfile.getNationality());
		values.put(KEY_COUNTRY_CODE, myProfile.getCountryCode());
		values.put(KEY_GENDER, myProfile.getGender());
		
		values.put(KEY_NAME, myProfile.getName());
		values.put(KEY_IMG, myProfile.getImg());		
		
		return db.update(TABLE_MY_PROFILE, values, KEY_USER_ID + " = ?", new String[] {myProfile.getUserId()});
	}
	
	public void deleteProfile() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row.
		db.delete(TABLE_MY_PROFILE, null, null);
		db.close();
	}
	
	public int getProfileCount() {
		// Stays 0 when opening or querying throws, because both catches swallow the exception.
		int count = 0;
		 
		try {
			 String countQry = "SELECT  * FROM " + TABLE_MY_PROFILE;
			 SQLiteDatabase db = this.getReadableDatabase();
			 Cursor cursor = db.rawQuery(countQry, null);
			 
			 count = cursor.getCount();
			 Log.e("Count", "Count -> " + count);
			 cursor.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e2){
			e2.printStackTrace();
		}
		
		return count;				
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Closes any open database when the helper is garbage-collected.
		this.close();
		super.finalize();
	}

}
