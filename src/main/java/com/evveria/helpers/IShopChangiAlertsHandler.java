/*
 * Tracks whether each collection reminder has been given for an order and flight, in a one-table
 * SQLite database. A row is found by four text values matched together through WHERE: order_no,
 * flight_no, flight_date and flight_time. A caller adds a row, checks for it with isInDatabase,
 * reads a flag with a getter and marks it with a setter, which writes "1". clearTable empties the
 * table.
 */
package com.evveria.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The collection reminders of iShopChangi orders: one row per order and flight (number, date,
 * time), with the 3-hour and 90-minute reminders marked "1" once given.
 */
public class IShopChangiAlertsHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "IShopChangiAlerts";
    private static final String TABLE_ALERT = "TBLISHOPALERT";
    /**
     * Every query binds its arguments in this order: order number, flight number, date, time.
     */
    private static final String WHERE = "order_no=? AND flight_no=? AND flight_date=? AND flight_time=?";

    public IShopChangiAlertsHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is a key, so nothing stops two rows from holding the same four values.
        db.execSQL("CREATE TABLE " + TABLE_ALERT + " (order_no TEXT, flight_no TEXT, flight_date TEXT,"
                + " flight_time TEXT, three_hour TEXT, nineteen_min TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, and every stored flag goes with it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERT);
        onCreate(db);
    }

    public void addIShopAlert(String orderNo, String flightNo, String date, String time, String threeHour, String nineteenMin) {
        ContentValues values = new ContentValues();
        values.put("order_no", orderNo);
        values.put("flight_no", flightNo);
        values.put("flight_date", date);
        values.put("flight_time", time);
        values.put("three_hour", threeHour);
        values.put("nineteen_min", nineteenMin);
        // A plain insert adds a row even when one with the same four values exists. After that,
        // get reads the first match and set marks every match.
        getWritableDatabase().insert(TABLE_ALERT, null, values);
    }

    public void clearTable() {
        // A null where clause deletes every row.
        getWritableDatabase().delete(TABLE_ALERT, null, null);
    }

    public boolean isInDatabase(String orderNo, String flightNo, String date, String time) {
        Cursor cursor = getReadableDatabase().query(TABLE_ALERT, new String[]{"order_no"}, WHERE,
                new String[]{orderNo, flightNo, date, time}, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    private String get(String column, String orderNo, String flightNo, String date, String time) {
        Cursor cursor = getReadableDatabase().query(TABLE_ALERT, new String[]{column}, WHERE,
                new String[]{orderNo, flightNo, date, time}, null, null, null);
        // No matching row, or a null flag, gives "" rather than null. For example, a row added
        // with threeHour null reads as "" until setThreehouralert marks it "1".
        String value = cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        cursor.close();
        return value;
    }

    private void set(String column, String orderNo, String flightNo, String date, String time) {
        ContentValues values = new ContentValues();
        values.put(column, "1");
        // If no row matches, update writes nothing, so a flag is only kept for a row that was
        // added first.
        getWritableDatabase().update(TABLE_ALERT, values, WHERE, new String[]{orderNo, flightNo, date, time});
    }

    public String getThreeHourAlerts(String orderNo, String flightNo, String date, String time) {
        return get("three_hour", orderNo, flightNo, date, time);
    }

    public void setThreehouralert(String orderNo, String flightNo, String date, String time) {
        set("three_hour", orderNo, flightNo, date, time);
    }

    public String getNineteenminalert(String orderNo, String flightNo, String date, String time) {
        return get("nineteen_min", orderNo, flightNo, date, time);
    }

    public void setNineteenminalert(String orderNo, String flightNo, String date, String time) {
        set("nineteen_min", orderNo, flightNo, date, time);
    }
}
