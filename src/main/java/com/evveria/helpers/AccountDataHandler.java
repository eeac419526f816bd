/*
 * Keeps a single account profile in a local SQLite table and converts rows to and from Account
 * objects. Callers insert a profile, update it by matching email, read it back, count rows, read
 * the name or wipe the table; no read filters or sorts, so each acts on whatever row order SQLite
 * returns. addAccount and deleteAccount close the connection after writing.
 */
package com.evveria.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evveria.model.Account;

public class AccountDataHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing installs, which drops the
     * table and the stored account.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "Account";
    private static final String TABLE_ACCOUNT = "tbl_account";

    /**
     * getAccount reads these columns back by position, so the projection order must match the
     * Account constructor's argument order.
     */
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

    public AccountDataHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //creating all the tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the INTEGER primary key, so two rows cannot share an id; all other columns,
        // timestamp included, are TEXT.
        String CREATE_TABLE_PHONE_CONTACTS = "CREATE TABLE " + TABLE_ACCOUNT + "("
                + KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_EMAIL + " TEXT," +
                KEY_PHONE_NUM + " TEXT," +
                KEY_NATIONALITY + " TEXT," +
                KEY_COUNTRY_CODE + " TEXT," +
                KEY_GENDER + " TEXT," +
                KEY_NAME + " TEXT," +
                KEY_IMG + " TEXT," +
                KEY_RESIDENTIAL_COUNTRY + " TEXT," +
                KEY_TIMESTAMP + " TEXT" +
                ")";

        db.execSQL(CREATE_TABLE_PHONE_CONTACTS);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);

        // Create tables again
        onCreate(db);
    }

    /**
     * insert returns -1 rather than throwing on a conflict, so adding an account whose id already
     * exists keeps the old row while the success message is still logged.
     */
    public void addAccount(Account con) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues conValues = new ContentValues();
        conValues.put(KEY_ID, con.getId());
        conValues.put(KEY_EMAIL, con.getEmail());
        conValues.put(KEY_PHONE_NUM, con.getPhoneNum());
        conValues.put(KEY_NATIONALITY, con.getNationality());
        conValues.put(KEY_COUNTRY_CODE, con.getCountryCode());
        conValues.put(KEY_GENDER, con.getGender());
        conValues.put(KEY_NAME, con.getName());
        conValues.put(KEY_IMG, con.getImg());
        conValues.put(KEY_RESIDENTIAL_COUNTRY, con.getResidentialCountry());
        conValues.put(KEY_TIMESTAMP, con.getTimestamp());

        Log.i("DB", "Account Database -  " + con.getEmail() + " added!");
        db.insert(TABLE_ACCOUNT, null, conValues);
        db.close();
    }

    /**
     * Takes the first row returned, with cursor index 0 as id through index 9 as timestamp, and
     * needs at least one row to exist because the cursor is read without checking that moveToFirst
     * found one.
     */
    public Account getAccount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(  TABLE_ACCOUNT, new String[] { KEY_ID,
                        KEY_EMAIL,
                        KEY_PHONE_NUM,
                        KEY_NATIONALITY,
                        KEY_COUNTRY_CODE,
                        KEY_GENDER,
                        KEY_NAME,
                        KEY_IMG,
                        KEY_RESIDENTIAL_COUNTRY,
                        KEY_TIMESTAMP}, null,
                null, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        Account account = new Account(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9));
        cursor.close();
        return account;
    }

    /**
     * Rewrites every column of rows whose email matches and returns the number changed, 0 when
     * none match. Email is both the key and a written value, so a profile whose email changed
     * updates nothing.
     */
    public int updateAccount(Account con) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues conValues = new ContentValues();
        conValues.put(KEY_ID, con.getId());
        conValues.put(KEY_EMAIL, con.getEmail());
        conValues.put(KEY_RESIDENTIAL_COUNTRY, con.getResidentialCountry());
        conValues.put(KEY_TIMESTAMP, con.getTimestamp());
        conValues.put(KEY_PHONE_NUM, con.getPhoneNum());
        conValues.put(KEY_NATIONALITY, con.getNationality());
        conValues.put(KEY_COUNTRY_CODE, con.getCountryCode());
        conValues.put(KEY_GENDER, con.getGender());
        conValues.put(KEY_NAME, con.getName());
        conValues.put(KEY_IMG, con.getImg());

        return db.update(TABLE_ACCOUNT, conValues, KEY_EMAIL + " = ?",
                new String[]{con.getEmail()});
    }

    /**
     * A null where clause deletes every row, clearing the whole table.
     */
    public void deleteAccount() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ACCOUNT, null, null);
        db.close();
    }

    /**
     * Counts by loading every row; any exception is printed and yields 0, which callers cannot
     * tell apart from an empty table.
     */
    public int getAccountCount() {
        int count = 0;
        try {
            String countQuery = "SELECT  * FROM " + TABLE_ACCOUNT;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            count = cursor.getCount();
            Log.e("Count", "Count -> " + count);
            cursor.close();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Each row overwrites name, so the result is the name from the last row returned, or an empty
     * string when there are no rows.
     */
    public String getUserName(){
        String name = "";
        String countQuery = "SELECT  "+KEY_NAME+" FROM " + TABLE_ACCOUNT;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            do {
                name = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return name;
    }

    /**
     * Closes the helper's database when the object is finalized by the garbage collector.
     */
    @Override
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }
}
