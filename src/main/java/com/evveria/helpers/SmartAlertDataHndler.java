/*
 * Keeps flight alert records in one SQLite table on the device. Each row is keyed by ID plus
 * flight number, and most lookups match flight number, schedule and flow together. addALERT
 * inserts whole rows, which are then edited in place: the alert count is reset or set, and CTP and
 * FST are set to '1' as flags that the is...InDataBase checks look for across every row. Readers
 * use SELECT * and read columns by position, so they depend on the column order in onCreate.
 * Changing the schema version drops the table and all stored alerts.
 */
package com.evveria.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stores the smart alerts of flights in a local table.
 */
public class SmartAlertDataHndler extends SQLiteOpenHelper {

    // Context
    Context context;
    /**
     * Database file name; the version passed in the constructor is 1.
     */
    private static final String DATABASE_NAME = "SMARTALERTHANDLER";
    private static final String TABLE_ST = "TBLSMARTALERT";
    private static final String ID = "ID";
    /**
     * The constant is spelled FLIGHETNO, but the column it names is FLIGHTNO.
     */
    private static final String FLIGHETNO = "FLIGHTNO";
    private static final String FLIGHT_SCHEDULE = "FLIGHT_SCHEDULE";
    private static final String FLOW = "FLOW";
    private static final String CTP = "CTP";
    private static final String FST = "FST";
    /**
     * The PROMO constant names a column called PROMP, and every query here goes through this
     * constant.
     */
    private static final String PROMO = "PROMP";
    private static final String ITY = "ITY";
    private static final String TIME = "TIME";
    private static final String ALERT_COUNT = "ALERT_COUNT";

    public SmartAlertDataHndler(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Create the alert table
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column positions are 0 ID, 1 FLIGHTNO, 2 FLIGHT_SCHEDULE, 3 FLOW, 4 CTP, 5 FST, 6 PROMP,
        // 7 ITY, 8 TIME, 9 ALERT_COUNT. The readers below hard-code these indexes, so reordering
        // or inserting a column here shifts what they return. Every column except ID is TEXT,
        // including the count and the flags.
        db.execSQL("CREATE TABLE " + TABLE_ST + "(" + ID + " INTEGER, "
                + FLIGHETNO + " TEXT, " + FLIGHT_SCHEDULE + " TEXT, " + FLOW + " TEXT, " 
                + CTP + " TEXT, " + FST + " TEXT, " + PROMO + " TEXT, " + ITY + " TEXT, " + TIME + " TEXT, " 
                + ALERT_COUNT + " TEXT, " 
                + "PRIMARY KEY(" + ID + ", " + FLIGHETNO + ")" + ")");

    }

    /**
     * Drop the table and create it again
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change deletes every stored alert before the table is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ST);
        onCreate(db);
    }

    /**
     * Add an alert to the table
     */
    public void addALERT(String flightNo, String flightSchedule, String flow, String ctp, String fst, String promo, String ity,String time, String alertCount) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The nine placeholders match the nine listed columns in order, and ID gets no value here.
        String query = "INSERT INTO " + TABLE_ST + "(" + FLIGHETNO + ","+ FLIGHT_SCHEDULE+"," + FLOW +"," 
                + CTP + "," + FST + "," + PROMO + ","+ ITY +"," + TIME + "," 
                + ALERT_COUNT + ")" + " VALUES" + "(?,?,?,?,?,?,?,?,?)";
        // String.valueOf turns a null argument into the text "null", so nulls are stored as that
        // string. A primary-key conflict is raised by execSQL as an SQLException.
        db.execSQL(query, new Object[] { String.valueOf(flightNo), String.valueOf(flightSchedule),
                String.valueOf(flow), String.valueOf(ctp), String.valueOf(fst), String.valueOf(promo),
                String.valueOf(ity), String.valueOf(time), String.valueOf(alertCount) });
    }

    /**
     * Remove table values
     */
    public void removeAll() {
        if (this != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            // With no WHERE clause this removes every row but keeps the table.
            String query = "DELETE FROM " + TABLE_ST;
            db.execSQL(query);
        }
    }

    /**
     * Returns TIME from the first row matching flight, schedule and flow, or "" when no row
     * matches; with several matches the one returned is not fixed, because there is no ORDER BY.
     */
    public String getTimeMillSecond(String flightNo,
            String flightSchedule, String fullFlow) {
        String  getval = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT  * FROM " + TABLE_ST + " WHERE " + FLIGHETNO
                + "=? AND " + FLIGHT_SCHEDULE + "=? AND " + FLOW + "=?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(flightNo),
                String.valueOf(flightSchedule), String.valueOf(fullFlow) });
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Index 8 is the TIME column.
            getval = cursor.getString(8);
            cursor.close();
        } else {
            cursor.close();
        }
        return  getval;
    }
    
    /**
     * Collects TIME from every row in an unspecified order. An empty table gives an empty list.
     */
    public ArrayList<String>  getAllTimeMillSecond() {
        ArrayList<String> getval = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_ST;
        Cursor cursor = db.rawQuery(query, null);
        // moveToFirst is false on an empty cursor, so the do-while never reads a missing row.
        if (cursor.moveToFirst()) {
            do {
                getval.add(cursor.getString(8));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return  getval;
    }

    /**
     * Returns ALERT_COUNT from the first matching row as an int, or 0 when no row matches, so a
     * missing row looks the same as a stored "0".
     */
    public int getalertCount(String flightNo,
            String flightSchedule, String fullFlow) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT  * FROM " + TABLE_ST + " WHERE " + FLIGHETNO
                + "=? AND " + FLIGHT_SCHEDULE + "=? AND " + FLOW + "=?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(flightNo),
                String.valueOf(flightSchedule), String.valueOf(fullFlow) });
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Index 9 is ALERT_COUNT. A value that is not a decimal integer, such as "null" stored
            // from a null argument, makes parseInt throw NumberFormatException.
            int i = Integer.parseInt(cursor.getString(9));
            cursor.moveToNext();
            cursor.close();
            return  i;
        } else {
            cursor.close();
            return  0;
        }
    }
    
    /**
     * Same lookup and result as getTimeMillSecond: TIME of the first matching row, or "".
     */
    public String getTimeStamp(String flightNo,
            String flightSchedule, String fullFlow) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT  * FROM " + TABLE_ST + " WHERE " + FLIGHETNO
                + "=? AND " + FLIGHT_SCHEDULE + "=? AND " + FLOW + "=?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(flightNo),
                String.valueOf(flightSchedule), String.valueOf(fullFlow) });
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String i = cursor.getString(8);
            cursor.moveToNext();
            cursor.close();
            return  i;
        } else {
            cursor.close();
            return  "";
        }
    }
    
    /**
     * Reset the alert count to 0
     */
    public void setAlertCount(String flightNo, String flightSchedule, String fullFlow) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Writes the text '0', which getalertCount parses back to 0. Every row matching all three
        // keys is reset.
        String query = "UPDATE " + TABLE_ST + " SET " + ALERT_COUNT + "='0'"
                + " WHERE " + FLIGHETNO + "=? AND "
                + FLIGHT_SCHEDULE + "=? AND "
                + FLOW + "=?";
        db.execSQL(query, new Object[] { String.valueOf(flightNo),
                String.valueOf(flightSchedule), String.valueOf(fullFlow) });
    }
    
    /**
     * Stores the count text as given, so "3" later reads back as 3 from getalertCount; non-numeric
     * text makes that read throw.
     */
    public void setAlertCount(String flightNo,
            String flightSchedule, String fullFlow, String count) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_ST + " SET " + ALERT_COUNT + "=?"
                + " WHERE " + FLIGHETNO + "=? AND "
                + FLIGHT_SCHEDULE + "=? AND "
                + FLOW + "=?";
        db.execSQL(query, new Object[] { String.valueOf(count), String.valueOf(flightNo),
                String.valueOf(flightSchedule), String.valueOf(fullFlow) });
    }
    
    /**
     * set ctp
     */
    public void setCTP(String flightNo, String flightSchedule, String fullFlow) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Marks CTP as '1' on every matching row; within this class only deleting rows removes the
        // mark.
        String query = "UPDATE " + TABLE_ST + " SET " + CTP + "='1'"
                + " WHERE " + FLIGHETNO + "=? AND "
                + FLIGHT_SCHEDULE + "=? AND "
                + FLOW + "=?";
        db.execSQL(query, new Object[] { String.valueOf(flightNo),
                String.valueOf(flightSchedule), String.valueOf(fullFlow) });
    }
    
    /**
     * set fst
     */
    public void setFST(String flightNo, String flightSchedule, String fullFlow) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Marks FST as '1' on every matching row, in the same way as setCTP.
        String query = "UPDATE " + TABLE_ST + " SET " + FST + "='1'"
                + " WHERE " + FLIGHETNO + "=? AND "
                + FLIGHT_SCHEDULE + "=? AND "
                + FLOW + "=?";
        db.execSQL(query, new Object[] { String.valueOf(flightNo),
                String.valueOf(flightSchedule), String.valueOf(fullFlow) });
    }

    /**
     * @param flightNo
     */
    public void removeALERT(String flightNo) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row for the flight, whatever its schedule or flow.
        String query = "DELETE FROM " + TABLE_ST + " WHERE " + FLIGHETNO
                + "=?";
        db.execSQL(query, new Object[] { String.valueOf(flightNo) });
    }
    
    public void removeALERT(String flightNo, String flightSchedule, String fullFlow) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes only rows matching flight, schedule and flow together.
        String query = "DELETE FROM " + TABLE_ST + " WHERE " + FLIGHETNO
                + "=? AND " + FLIGHT_SCHEDULE + "=? AND "
                + FLOW + "=?";
        db.execSQL(query, new Object[] { String.valueOf(flightNo),
                String.valueOf(flightSchedule), String.valueOf(fullFlow) });
    }

    /**
     * Retrieve the values from the table based on flightNo
     * 
     * @param flightNo
     */
    public String[] getALERT(String flightNo) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT  * FROM " + TABLE_ST + " WHERE " + FLIGHETNO
                + "=?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(flightNo) });
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The array order is PROMP, ITY, TIME, CTP, FST (indexes 6, 7, 8, 4, 5). Callers must
            // handle the null returned when nothing matches.
            String[] factorValues = new String[] { cursor.getString(6),
                    cursor.getString(7), cursor.getString(8),
                    cursor.getString(4), cursor.getString(5) };
            cursor.moveToNext();
            cursor.close();
            return factorValues;
        } else {
            cursor.close();
            return null;
        }
    }
    
    public String[] getALERT(String flightNo, String flightSchedule, String fullFlow) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT  * FROM " + TABLE_ST + " WHERE " + FLIGHETNO
                + "=? AND " + FLIGHT_SCHEDULE + "=? AND " + FLOW + "=?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(flightNo),
                String.valueOf(flightSchedule), String.valueOf(fullFlow) });
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Same array layout as the single-key getALERT, with null when nothing matches.
            String[] factorValues = new String[] { cursor.getString(6),
                    cursor.getString(7), cursor.getString(8),
                    cursor.getString(4), cursor.getString(5) };
            cursor.moveToNext();
            cursor.close();
            return factorValues;
        } else {
            cursor.close();
            return null;
        }
    }
    
    public boolean isInDataBase(String flightNo, String flightSchecdule) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Matches flight and schedule only, so a row with any flow counts.
        String query = "SELECT  * FROM " + TABLE_ST + " WHERE " + FLIGHETNO
                + "=? AND " + FLIGHT_SCHEDULE + "=?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(flightNo),
                String.valueOf(flightSchecdule) });
        if (cursor.getCount() > 0) {
            cursor.close();
            return  true;
        } else {
            cursor.close();
            return  false;
        }
    }
    
    public boolean isCTPInDataBase() {
        SQLiteDatabase db = this.getReadableDatabase();
        // True when any row, for any flight, carries the CTP mark.
        String query = "SELECT  * FROM " + TABLE_ST + " WHERE " + CTP + "='1'";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return  true;
        } else {
            cursor.close();
            return  false;
        }
    }
    
    public boolean isFSTInDataBase() {
        SQLiteDatabase db = this.getReadableDatabase();
        // True when any row, for any flight, carries the FST mark.
        String query = "SELECT  * FROM " + TABLE_ST + " WHERE " + FST + "='1'";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return  true;
        } else {
            cursor.close();
            return  false;
        }
    }
    
    public boolean isPROMOInDataBase(String promo) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Exact text match on PROMP; a null argument is searched as "null".
        String query = "SELECT  * FROM " + TABLE_ST + " WHERE " + PROMO + "=?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(promo) });
        if (cursor.getCount() > 0) {
            cursor.close();
            return  true;
        } else {
            cursor.close();
            return  false;
        }
    }
    
    public boolean isITYInDataBase(String ity) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Exact text match on ITY; a null argument is searched as "null".
        String query = "SELECT  * FROM " + TABLE_ST + " WHERE " + ITY + "=?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(ity) });
        if (cursor.getCount() > 0) {
            cursor.close();
            return  true;
        } else {
            cursor.close();
            return  false;
        }
    }
}
