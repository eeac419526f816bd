/*
 * Keeps per-flight alert records in the single SQLite table TBLSMARTALERT, inside the
 * SMARTALERTHANDLER database, through SQLiteOpenHelper. The helper creates the table on first open
 * and drops and rebuilds it on a version change. A record is looked up by flight number, schedule
 * and flow. addALERT writes a row, the setters change its alert count or mark CTP or FST as '1',
 * and the getters read TIME, ALERT_COUNT and other columns back by fixed column index. Each method
 * opens the database itself and closes its own cursor, so the methods can be called in any order.
 * Every argument passes through String.valueOf, so a null is stored or matched as the text "null".
 */
package com.belnevo.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SmartAlertDataHndler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "SMARTALERTHANDLER";
    private static final String TABLE_ST= "TBLSMARTALERT";
    private static final String ID="ID";
    private static final String FLIGHETNO = "FLIGHTNO";
    private static final String FLIGHT_SCHEDULE = "FLIGHT_SCHEDULE";
    private static final String FLOW = "FLOW";
    private static final String CTP = "CTP";
    private static final String FST = "FST";
    private static final String PROMO = "PROMP";
    private static final String ITY = "ITY";
    private static final String TIME="TIME";
    private static final String ALERT_COUNT="ALERT_COUNT";


    Context context;

    /**
     * Version 1 is passed here. Raising it runs onUpgrade, which discards all stored alerts.
     */
    public SmartAlertDataHndler(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The getters read columns by index in this order: 0 ID, 1 FLIGHTNO, 2 FLIGHT_SCHEDULE, 3
        // FLOW, 4 CTP, 5 FST, 6 PROMP, 7 ITY, 8 TIME, 9 ALERT_COUNT. Adding or reordering columns
        // shifts every getString index below. All columns except ID are TEXT, so counts and flags
        // are stored and compared as strings.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_ST +"("
                + ID+" INTEGER,"
                + FLIGHETNO +" TEXT,"
                + FLIGHT_SCHEDULE +" TEXT,"
                + FLOW+" TEXT,"
                + CTP+" TEXT,"
                + FST+" TEXT,"
                + PROMO + " TEXT,"
                + ITY + " TEXT,"
                + TIME + " TEXT,"
                + ALERT_COUNT + " TEXT,"
                +"PRIMARY KEY("
                +ID
                +", "
                +FLIGHETNO
                +"))";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // The table is dropped together with its rows before it is recreated, so an upgrade keeps
        // no alerts.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ST);

        // Create tables again
        onCreate(db);

    }

    /**
     * Inserts nine TEXT values in the listed column order. ID is not supplied. Nothing here checks
     * for an existing row with the same flight, schedule and flow, and the lookups below return
     * the first match when there are several.
     */
    public void addALERT(String fiNo, String fiSchedule, String fiFlow, String ctp, String fst, String prom,String ity, String time,String alertCount) {
        SQLiteDatabase db=this.getWritableDatabase();
        String query="INSERT INTO "+TABLE_ST+"("
                + FLIGHETNO + "," +FLIGHT_SCHEDULE + "," + FLOW + "," + CTP + "," + FST +"," + PROMO + "," +ITY + "," + TIME +","+ ALERT_COUNT + ")" +
                " VALUES(?,?,?,?,?,?,?,?,?)";
        // The values are passed as bind arguments, so quotes inside them cannot change the SQL.
        // Their order must match the column list above.
        db.execSQL(query, new Object[]{
                String.valueOf(fiNo),
                String.valueOf(fiSchedule),
                String.valueOf(fiFlow),
                String.valueOf(ctp),
                String.valueOf(fst),
                String.valueOf(prom),
                String.valueOf(ity),
                String.valueOf(time),
                String.valueOf(alertCount)});
    }

    /**
     * Deletes every row but keeps the table, so later inserts need no onCreate.
     */
    public void removeAll(){
        if(this!=null){
            SQLiteDatabase db=this.getWritableDatabase();
            String query="DELETE FROM "+TABLE_ST;
            db.execSQL(query);
        }
    }
    /**
     * Returns TIME (column 8) of the first row matching all three keys, or "" when no row matches.
     */
    public String getTimeMillSecond(String fiNo, String fiSchedule, String fiFlow){
        String returnMSec="";

        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cMaster = db.rawQuery("SELECT  * FROM "+TABLE_ST
                +" WHERE "+FLIGHETNO+"=?"
                +" AND "+FLIGHT_SCHEDULE+"=?"
                +" AND "+FLOW+"=?",
                new String[]{String.valueOf(fiNo), String.valueOf(fiSchedule), String.valueOf(fiFlow)});
        if (cMaster.getCount() > 0) {
            cMaster.moveToFirst();
            returnMSec=cMaster.getString(8);
        }
        cMaster.close();
        return returnMSec;
    }

    /**
     * Collects TIME (column 8) from every row in cursor order. An empty table gives an empty list
     * rather than null.
     */
    public ArrayList<String> getAllTimeMillSecond(){
        ArrayList<String> arrayList= new ArrayList<>();
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cMaster = db.rawQuery("SELECT  * FROM "+TABLE_ST, null);
        if (cMaster.moveToFirst()) {
            do {
                arrayList.add(cMaster.getString(8));

            } while (cMaster.moveToNext());
        }
        cMaster.close();
        return arrayList;
    }

    /**
     * Reads ALERT_COUNT (column 9) from the first matching row and parses it, so a stored "3"
     * returns 3. Returns 0 when no row matches. parseInt throws NumberFormatException if the
     * stored text is not a decimal integer.
     */
    public int getalertCount(String fiNo, String fiSchedule, String fiFlow){
        String returnAlertCount="";

        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cMaster = db.rawQuery("SELECT  * FROM "+TABLE_ST
                +" WHERE "+FLIGHETNO+"=?"
                +" AND "+FLIGHT_SCHEDULE+"=?"
                +" AND "+FLOW+"=?",
                new String[]{String.valueOf(fiNo), String.valueOf(fiSchedule), String.valueOf(fiFlow)});
        if (cMaster.getCount() > 0) {
            cMaster.moveToFirst();
            returnAlertCount=cMaster.getString(9);

            cMaster.moveToNext();
            cMaster.close();
            return Integer.parseInt(returnAlertCount);
        }
        cMaster.close();
        return 0;

    }

    /**
     * Uses the same lookup as getTimeMillSecond and returns TIME (column 8) of the first match, or
     * "" when nothing matches.
     */
    public String getTimeStamp(String fiNo, String fiSchedule, String fiFlow){
        String returnAlertCount="";

        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cMaster = db.rawQuery("SELECT  * FROM "+TABLE_ST
                +" WHERE "+FLIGHETNO+"=?"
                +" AND "+FLIGHT_SCHEDULE+"=?"
                +" AND "+FLOW+"=?",
                new String[]{String.valueOf(fiNo), String.valueOf(fiSchedule), String.valueOf(fiFlow)});
        if (cMaster.getCount() > 0) {
            cMaster.moveToFirst();
            returnAlertCount=cMaster.getString(8);

            cMaster.moveToNext();
            cMaster.close();
            return returnAlertCount;
        }
        cMaster.close();
        return "";

    }


    /**
     * Resets ALERT_COUNT to the text '0' on every row matching all three keys. A key combination
     * with no row changes nothing.
     */
    public void setAlertCount(String fiNo, String fiSchedule, String fiFlow){
        SQLiteDatabase db=this.getWritableDatabase();
        String query="UPDATE "+TABLE_ST
                +" SET "+ALERT_COUNT+"='0' "

                +" WHERE "+FLIGHETNO+"=?"

                +" AND "+FLIGHT_SCHEDULE+"=?"

                +" AND "+FLOW+"=?";

        db.execSQL(query, new Object[]{String.valueOf(fiNo), String.valueOf(fiSchedule), String.valueOf(fiFlow)});
    }

    /**
     * Resets ALERT_COUNT to '0' on every row, since there is no WHERE clause.
     */
    public void setZeroAllAlertCount(){
        SQLiteDatabase db=this.getWritableDatabase();
        String query="UPDATE "+TABLE_ST
                +" SET "+ALERT_COUNT+"='0' ";

        db.execSQL(query);
    }

    /**
     * The count is bound first and the three WHERE keys after it, matching the order of the ?
     * marks in the query.
     */
    public void setAlertCount(String fiNo, String fiSchedule, String fiFlow, String alertCount){
        SQLiteDatabase db=this.getWritableDatabase();
        String query="UPDATE "+TABLE_ST
                +" SET "+ALERT_COUNT+"=? "

                +" WHERE "+FLIGHETNO+"=?"

                    +" AND "+FLIGHT_SCHEDULE+"=?"

                    +" AND "+FLOW+"=?";

        db.execSQL(query, new Object[]{String.valueOf(alertCount), String.valueOf(fiNo), String.valueOf(fiSchedule), String.valueOf(fiFlow)});
    }

    /**
     * Marks CTP as '1' on matching rows. isCTPInDataBase later looks for any row with that value.
     */
    public void setCTP(String fltno, String fltsch, String flow){
        SQLiteDatabase db=this.getWritableDatabase();
        String query="UPDATE "+TABLE_ST
                +" SET "+CTP+"='1'"
                +" WHERE "+FLIGHETNO+"=?"
                +" AND "+FLIGHT_SCHEDULE+"=?"
                +" AND "+FLOW+"=?";

        db.execSQL(query, new Object[]{String.valueOf(fltno), String.valueOf(fltsch), String.valueOf(flow)});
    }

    /**
     * Marks FST as '1' on matching rows. isFSTInDataBase later looks for any row with that value.
     */
    public void setFST(String fltno, String fltsch, String flow){
        SQLiteDatabase db=this.getWritableDatabase();
        String query="UPDATE "+TABLE_ST
                +" SET "+FST+"='1'"
                +" WHERE "+FLIGHETNO+"=?"
                +" AND "+FLIGHT_SCHEDULE+"=?"
                +" AND "+FLOW+"=?";

        db.execSQL(query, new Object[]{String.valueOf(fltno), String.valueOf(fltsch), String.valueOf(flow)});
    }

    /**
     * Deletes every row for this flight number, across all schedules and flows.
     */
    public void removeALERT(String fiNo) {
        SQLiteDatabase db=this.getWritableDatabase();
        String query="DELETE FROM "+TABLE_ST+" WHERE "+FLIGHETNO+"=?";
        db.execSQL(query, new Object[]{String.valueOf(fiNo)});
    }


    /**
     * Deletes only the rows that match number, schedule and flow together.
     */
    public void removeALERT(String fiNo, String fiSchedule, String fiFlow) {
        SQLiteDatabase db=this.getWritableDatabase();
        String query="DELETE FROM "+TABLE_ST+
                " WHERE "+FLIGHETNO+"=?"
                +" AND "+FLIGHT_SCHEDULE+"=?"
                +" AND "+FLOW+"=?";
        db.execSQL(query, new Object[]{String.valueOf(fiNo), String.valueOf(fiSchedule), String.valueOf(fiFlow)});
    }

    /**
     * Returns five values from the first row for the flight number, in the order PROMP, ITY, TIME,
     * CTP, FST (columns 6, 7, 8, 4, 5). Returns null when there is no row.
     */
    public String[] getALERT(String fiNo) {
        String[] arr=null;
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cMaster = db.rawQuery("SELECT  * FROM "+TABLE_ST+" WHERE "+FLIGHETNO+"=?",
                new String[]{String.valueOf(fiNo)});
        if (cMaster.getCount() > 0) {
            cMaster.moveToFirst();

            arr=new String[]{
                    cMaster.getString(6),
                    cMaster.getString(7),
                    cMaster.getString(8),
                    cMaster.getString(4),
                    cMaster.getString(5),};

            cMaster.moveToNext();
            cMaster.close();
            return arr;
        }
        cMaster.close();
        return null;
    }

    /**
     * Builds the same five-value array as the one-key overload, but the row must also match
     * schedule and flow.
     */
    public String[] getALERT(String fiNo, String fiSchedule, String fiFlow) {
        String[] arr=null;
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cMaster = db.rawQuery("SELECT  * FROM "+TABLE_ST
                +" WHERE "+FLIGHETNO+"=?"
                +" AND "+FLIGHT_SCHEDULE+"=?"
                +" AND "+FLOW+"=?",
                new String[]{String.valueOf(fiNo), String.valueOf(fiSchedule), String.valueOf(fiFlow)});
        if (cMaster.getCount() > 0) {
            cMaster.moveToFirst();

            arr=new String[]{
                    cMaster.getString(6),
                    cMaster.getString(7),
                    cMaster.getString(8),
                    cMaster.getString(4),
                    cMaster.getString(5),};

            cMaster.moveToNext();
            cMaster.close();
            return arr;
        }
        cMaster.close();
        return null;
    }

    /**
     * True when a row has this flight number and schedule, whatever its flow.
     */
    public boolean isInDataBase(String flightno,String fltsch) {
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cMaster = db.rawQuery("SELECT  * FROM "+TABLE_ST
                +" WHERE "+FLIGHETNO+"=?"
                +" AND "+FLIGHT_SCHEDULE+"=?",
                new String[]{String.valueOf(flightno), String.valueOf(fltsch)});
        if (cMaster.getCount() > 0) {
            cMaster.close();
            return true;
        }
        cMaster.close();
        return false;
    }

    /**
     * True when any row holds CTP as '1', whether set by setCTP or inserted that way through
     * addALERT.
     */
    public boolean isCTPInDataBase() {
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cMaster = db.rawQuery("SELECT  * FROM "+TABLE_ST+" WHERE "+CTP+"='1'",null);
        if (cMaster.getCount() > 0) {
            cMaster.close();
            return true;
        }
        cMaster.close();
        return false;
    }
    /**
     * True when any row holds FST as '1', whether set by setFST or inserted that way through
     * addALERT.
     */
    public boolean isFSTInDataBase() {
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cMaster = db.rawQuery("SELECT  * FROM "+TABLE_ST+" WHERE "+FST+"='1'",null);
        if (cMaster.getCount() > 0) {
            cMaster.close();
            return true;
        }
        cMaster.close();
        return false;
    }
    /**
     * True when any row's PROMP column equals exp exactly, compared as text.
     */
    public boolean isPROMOInDataBase(String exp) {
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cMaster = db.rawQuery("SELECT  * FROM "+TABLE_ST+" WHERE "+PROMO+"=?",
                new String[]{String.valueOf(exp)});
        if (cMaster.getCount() > 0) {
            cMaster.close();
            return true;
        }
        cMaster.close();
        return false;
    }
    /**
     * True when any row's ITY column equals exp exactly, compared as text.
     */
    public boolean isITYInDataBase(String exp) {
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cMaster = db.rawQuery("SELECT  * FROM "+TABLE_ST+" WHERE "+ITY+"=?",
                new String[]{String.valueOf(exp)});
        if (cMaster.getCount() > 0) {
            cMaster.close();
            return true;
        }
        cMaster.close();
        return false;
    }
}
