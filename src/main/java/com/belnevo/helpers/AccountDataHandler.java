/*
 * Stores one user's account profile in a single-table SQLite database, with each profile field
 * kept as TEXT beside an INTEGER PRIMARY KEY id. Callers write a row with addAccount, read the
 * first row back with getAccount or only its name with getUserName, rewrite it by email with
 * updateAccount and clear the table with deleteAccount. getAccountCount lets a caller check that a
 * row exists before reading one. SQLiteOpenHelper runs onCreate when the database is first opened
 * and onUpgrade when DATABASE_VERSION rises above the version stored on the device.
 */
package com.belnevo.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnevo.model.Account;

import timber.log.Timber;

public class AccountDataHandler extends SQLiteOpenHelper
{

    /**
     * Passed to SQLiteOpenHelper as the database file name, so changing it opens a different,
     * empty database.
     */
    private static final String DATABASE_NAME = "Account";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops the
     * table and with it any stored account before recreating it empty.
     */
    private static final int DATABASE_VERSION = 1;

    // Table Name
    private static final String TABLE_ACCOUNT = "tbl_account";

    // Account Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PHONE_NUM = "phone_num";
    private static final String KEY_NATIONALITY = "nationality";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_NAME = "name";
    private static final String KEY_IMG = "img";
    private static final String KEY_RESIDENTIAL_COUNTRY = "residential_country";
    private static final String KEY_TIMESTAMP = "timestamp";


    public AccountDataHandler(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The id column is INTEGER PRIMARY KEY, which SQLite uses as the rowid, so two rows cannot
        // share an id; every other column has TEXT affinity.
        String CREATE_ACCOUNT_TABLE = "CREATE TABLE " + TABLE_ACCOUNT + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_EMAIL + " TEXT," +
                KEY_PHONE_NUM + " TEXT," + KEY_NATIONALITY + " TEXT," + KEY_COUNTRY_CODE + " TEXT," + KEY_GENDER + " TEXT," + KEY_NAME + " TEXT," +
                KEY_IMG + " TEXT," + KEY_RESIDENTIAL_COUNTRY + " TEXT," + KEY_TIMESTAMP + " TEXT" + ")";

        db.execSQL(CREATE_ACCOUNT_TABLE);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);

        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    //Adding new account
    public void addAccount(Account account)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id is taken from the Account rather than generated by SQLite, so inserting an id
        // already in the table conflicts, and SQLiteDatabase.insert reports that by returning -1
        // rather than by throwing.
        values.put(KEY_ID, account.getId());
        values.put(KEY_EMAIL, account.getEmail());
        values.put(KEY_PHONE_NUM, account.getPhoneNum());
        values.put(KEY_NATIONALITY, account.getNationality());
        values.put(KEY_COUNTRY_CODE, account.getCountryCode());
        values.put(KEY_GENDER, account.getGender());
        values.put(KEY_NAME, account.getName());
        values.put(KEY_IMG, account.getImg());
        values.put(KEY_RESIDENTIAL_COUNTRY, account.getResidentialCountry());
        values.put(KEY_TIMESTAMP, account.getTimestamp());

        // The log line runs before the insert, so it is written whether or not the row is stored.
        Timber.i("Account Database -  " + account.getEmail() + " added!");

        // Inserting Row
        db.insert(TABLE_ACCOUNT, null, values);
        db.close(); // Closing database connection
    }

    // Retrieving the account
    public Account getAccount()
    {
        SQLiteDatabase db = this.getReadableDatabase();

        // There is no selection or ordering, so the cursor covers every row in whatever order
        // SQLite returns them, and only the first is read below.
        Cursor cursor = db.query(TABLE_ACCOUNT, new String[] { KEY_ID, KEY_EMAIL, KEY_PHONE_NUM, KEY_NATIONALITY, KEY_COUNTRY_CODE,
                KEY_GENDER, KEY_NAME, KEY_IMG, KEY_RESIDENTIAL_COUNTRY, KEY_TIMESTAMP}, null, null, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // Columns are read by position in the order listed in the query, so index 0 is id and
        // index 9 is timestamp; the last two constructor arguments have no column here and are
        // given empty strings. A row must exist, because on an empty table the cursor has no
        // current row to read, which getAccountCount can confirm beforehand.
        Account account = new Account(cursor.getString(0),cursor.getString(1),cursor.getString(2),
                cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6) ,
                cursor.getString(7),cursor.getString(8),cursor.getString(9),"","");

        cursor.close();

        // return account information
        return account;
    }


    // Updating the account matching the email
    public int updateAccount(Account account)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // Every column, id included, is rewritten from the Account. The row is found by the email
        // carried in that same Account, so an Account whose email differs from the stored one
        // matches nothing and the method returns 0, the number of rows changed; two rows sharing
        // an email would both be rewritten.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, account.getId());
        values.put(KEY_EMAIL, account.getEmail());
        values.put(KEY_RESIDENTIAL_COUNTRY, account.getResidentialCountry());
        values.put(KEY_TIMESTAMP, account.getTimestamp());
        values.put(KEY_PHONE_NUM, account.getPhoneNum());
        values.put(KEY_NATIONALITY, account.getNationality());
        values.put(KEY_COUNTRY_CODE, account.getCountryCode());
        values.put(KEY_GENDER, account.getGender());
        values.put(KEY_NAME, account.getName());
        values.put(KEY_IMG, account.getImg());

        // updating row
        return db.update(TABLE_ACCOUNT, values, KEY_EMAIL + " = ?",
                new String[] { account.getEmail() });
    }

    // Deleting all accounts
    public void deleteAccount()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row in the table, not one chosen account.
        db.delete(TABLE_ACCOUNT, null, null);
        db.close();
    }


    //Getting the total number of accounts
    public int getAccountCount()
    {
        // Stays 0 if the query throws, so a failure reads the same as an empty table to the
        // caller.
        int count = 0;
        try{

            // The count comes from Cursor.getCount over a full SELECT of every row rather than
            // from SQL COUNT.
            String countQuery = "SELECT  * FROM " + TABLE_ACCOUNT;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            count = cursor.getCount();

            Timber.d("Count -> " + count);
            cursor.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Return count
        return count;
    }

    public String getUserName(){

        // Returned unchanged when the table has no rows.
        String name = "";
        String countQuery = "SELECT  name FROM " + TABLE_ACCOUNT;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // Each row overwrites name, so with several rows the last one visited wins; with one row
        // it is that row's name.
        if(cursor.moveToFirst()) {
            do {
                name = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return name;
    }


   @Override
   protected void finalize() throws Throwable {
        // Closes the database this helper has open when the garbage collector finalizes the
        // helper.
        this.close();

       super.finalize();
   }

}
