/*
 * Stores saved flights in a local SQLite table, with one text column per MyFlight field, and turns
 * the rows back into MyFlight objects. addflight, updateflight and deleteflight write a
 * "dbTouched" string into the "DBTouched" preferences file, which MyProfileDataHandler also opens.
 * Single-row updates and deletes match on flight number, date line and flow together, while
 * getflight matches on flight number alone. Both read methods depend on the column order fixed in
 * onCreate.
 */
package com.evveria.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evveria.model.MyFlight;

import java.util.ArrayList;
import java.util.List;

/**
 * Database handler for saving the myflight details
 */
public class MyFlightDataHandler extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper runs onUpgrade when this number rises, and onUpgrade drops the table.
	 * Raising it therefore erases all saved flights. onCreate runs only for a new database, so a
	 * column change reaches an existing database only when this value is raised.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "MyflightManager";

	private static final String TABLE_Flights = "flights";

	/**
	 * The order these columns take in onCreate fixes the cursor indices 0 to 23 that getflight and
	 * getAllFlights read.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_FLIGHTNO = "flightno";
	private static final String KEY_AIRLINE = "airline";
	private static final String KEY_FROM = "_from";
	private static final String KEY_TO = "_to";
	private static final String KEY_DATE = "date";
	private static final String KEY_STATUS = "status";
	private static final String KEY_IMGLOGO = "imglogo";
	private static final String KEY_SCHEDULETIME = "scheduletime";
	private static final String KEY_ESTIMATEDTIME = "estimatedtime";
	private static final String KEY_TERMINAL = "terminal";
	/**
	 * Holds the value from getGate under the column name attractionId; that name is part of the
	 * stored schema.
	 */
	private static final String KEY_GATE = "attractionId";
	private static final String KEY_CHECK_IN_ROW = "check_in_row";
	private static final String KEY_SHOP_DINE_NEAR = "sdnear";
	private static final String KEY_ATTRACTION_NEAR = "attraction_near";
	private static final String KEY_FLOW = "flow";
	private static final String KEY_PERIOD = "period";

	/**
	 * The belt and check-in coordinates are stored as text, like every other column.
	 */
	private static final String KEY_BLETX = "beltx";
	private static final String KEY_BLETY = "belty";
	private static final String KEY_CHECKX = "checkx";
	private static final String KEY_CHECKY = "checky";

	private static final String KEY_GATEDES = "gateDes"; // gate description
	private static final String KEY_CHECKDES = "checkDes"; // check in row description
	private static final String KEY_DATELINE = "dateLine";
	
	/**
	 * A preferences file shared by name with MyProfileDataHandler; this class writes its
	 * "dbTouched" key.
	 */
	private SharedPreferences prefs;

	public MyFlightDataHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		prefs = context.getSharedPreferences("DBTouched", Context.MODE_PRIVATE);
	}

	// Create tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is INTEGER PRIMARY KEY, so SQLite assigns it on an insert that gives no id, as
		// addflight does; every other column is TEXT.
		String CREATE_FLIGHTS_TABLE = "CREATE TABLE " + TABLE_Flights + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_FLIGHTNO + " TEXT,"
				+ KEY_AIRLINE + " TEXT," + KEY_FROM + " TEXT," + KEY_TO
				+ " TEXT," + KEY_DATE + " TEXT," + KEY_STATUS + " TEXT,"
				+ KEY_IMGLOGO + " TEXT," + KEY_SCHEDULETIME + " TEXT,"
				+ KEY_ESTIMATEDTIME + " TEXT," + KEY_TERMINAL + " TEXT,"
				+ KEY_GATE + " TEXT," + KEY_CHECK_IN_ROW + " TEXT,"
				+ KEY_SHOP_DINE_NEAR + " TEXT," + KEY_ATTRACTION_NEAR + " TEXT,"
				+ KEY_FLOW + " TEXT," + KEY_PERIOD + " TEXT," + KEY_BLETX
				+ " TEXT," + KEY_BLETY + " TEXT," + KEY_CHECKX + " TEXT,"
				+ KEY_CHECKY + " TEXT," + KEY_GATEDES + " TEXT,"
				+ KEY_CHECKDES + " TEXT," + KEY_DATELINE + " TEXT" + ")";
		 db.execSQL(CREATE_FLIGHTS_TABLE);

	}

	// Delete the old tables and create them again
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Flights);

		onCreate(db);
	}

	// Adding a flight
	public void addflight(MyFlight myflight) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_FLIGHTNO, myflight.getFlightNumber());
		values.put(KEY_AIRLINE, myflight.getAirline());
		values.put(KEY_FROM, myflight.getFrom());
		values.put(KEY_TO, myflight.getTo());
		values.put(KEY_DATE, myflight.getDate());
		values.put(KEY_STATUS, myflight.getStatus());
		values.put(KEY_IMGLOGO, myflight.getimgLogo());
		values.put(KEY_SCHEDULETIME, myflight.getScheduleTime());
		values.put(KEY_ESTIMATEDTIME, myflight.getEstimatedTime());
		values.put(KEY_TERMINAL, myflight.getTerminal());
		values.put(KEY_GATE, myflight.getGate());
		values.put(KEY_CHECK_IN_ROW, myflight.getCheckInRow());
		values.put(KEY_SHOP_DINE_NEAR, myflight.getSDnear());
		values.put(KEY_ATTRACTION_NEAR, myflight.getAttractionNear());
		values.put(KEY_FLOW, myflight.getFlow());
		values.put(KEY_PERIOD, myflight.getPeriod());

		values.put(KEY_BLETX, myflight.getBelt_x());
		values.put(KEY_BLETY, myflight.getBelt_y());
		values.put(KEY_CHECKX, myflight.getCheck_x());
		values.put(KEY_CHECKY, myflight.getCheck_y());

		values.put(KEY_GATEDES, myflight.getGateDes());
		values.put(KEY_CHECKDES, myflight.getCheckDes());
		values.put(KEY_DATELINE, myflight.getDateLine());

		// Rows with the same flight number, date line and flow are not rejected, so updateflight
		// and deleteflight then act on every copy.
		db.insert(TABLE_Flights, null, values);
		db.close();
		// commit writes synchronously, after the insert and the close, and sets the flag to
		// "true".
		prefs.edit().putString("dbTouched", "true").commit();
	}

	// Get a flight using flight number
	MyFlight getflight(String flightNo) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_Flights, new String[] { KEY_ID,
				KEY_FLIGHTNO, KEY_AIRLINE, KEY_FROM, KEY_TO, KEY_DATE,
				KEY_STATUS, KEY_IMGLOGO, KEY_SCHEDULETIME, KEY_ESTIMATEDTIME,
				KEY_TERMINAL, KEY_GATE, KEY_CHECK_IN_ROW, KEY_SHOP_DINE_NEAR,
				KEY_ATTRACTION_NEAR, KEY_FLOW, KEY_PERIOD, KEY_BLETX,
				KEY_BLETY, KEY_CHECKX, KEY_CHECKY, KEY_GATEDES,
				KEY_CHECKDES, KEY_DATELINE },
				KEY_FLIGHTNO + "=?", new String[] { flightNo }, null, null,
				null, null);

		// A flight number with no saved row gives null.
		if (cursor != null && !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		// The arguments follow the projection order above; the id text is parsed back into an int.
		MyFlight myFlight = new MyFlight(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1), cursor.getString(2), cursor.getString(3),
				cursor.getString(4), cursor.getString(5), cursor.getString(6),
				cursor.getString(7), cursor.getString(8), cursor.getString(9),
				cursor.getString(10), cursor.getString(11),
				cursor.getString(12), cursor.getString(13),
				cursor.getString(14), cursor.getString(15),
				cursor.getString(16), cursor.getString(17),
				cursor.getString(18), cursor.getString(19),
				cursor.getString(20), cursor.getString(21),
				cursor.getString(22), cursor.getString(23));

		cursor.close();
		return myFlight;
	}

	// Get all flights
	public List<MyFlight> getAllFlights() {
		List<MyFlight> flightList = new ArrayList<MyFlight>();

		// SELECT * returns columns in table order, so indices 0 to 23 below line up with the
		// projection in getflight.
		String selectQuery = "SELECT  * FROM " + TABLE_Flights;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// An empty table skips the loop and yields an empty list.
		if (cursor.moveToFirst()) {
			do {
				MyFlight myFlight = new MyFlight();
				myFlight.setID(Integer.parseInt(cursor.getString(0)));
				myFlight.setFlightNumber(cursor.getString(1));
				myFlight.setAirline(cursor.getString(2));
				myFlight.setFrom(cursor.getString(3));
				myFlight.setTo(cursor.getString(4));
				myFlight.setDate(cursor.getString(5));
				myFlight.setStatus(cursor.getString(6));
				myFlight.setimgLogo(cursor.getString(7));
				myFlight.setScheduleTime(cursor.getString(8));
				myFlight.setEstimatedTime(cursor.getString(9));
				myFlight.setTerminal(cursor.getString(10));
				myFlight.setGate(cursor.getString(11));
				myFlight.setCheckInRow(cursor.getString(12));
				myFlight.setSDnear(cursor.getString(13));
				myFlight.setAttractionsNear(cursor.getString(14));
				myFlight.setFlow(cursor.getString(15));
				myFlight.setPeriod(cursor.getString(16));

				myFlight.setBelt_x(cursor.getString(17));
				myFlight.setBelt_y(cursor.getString(18));
				myFlight.setCheck_x(cursor.getString(19));
				myFlight.setCheck_y(cursor.getString(20));

				myFlight.setGateDes(cursor.getString(21));
				myFlight.setCheckDes(cursor.getString(22));
				myFlight.setDateLine(cursor.getString(23));

				flightList.add(myFlight);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return flightList;
	}

	// Updating a single Flight
	public int updateflight(MyFlight myflight, String dbStatus) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_FLIGHTNO, myflight.getFlightNumber());
		values.put(KEY_AIRLINE, myflight.getAirline());
		values.put(KEY_FROM, myflight.getFrom());
		values.put(KEY_TO, myflight.getTo());
		values.put(KEY_DATE, myflight.getDate());
		values.put(KEY_STATUS, myflight.getStatus());
		values.put(KEY_IMGLOGO, myflight.getimgLogo());
		values.put(KEY_SCHEDULETIME, myflight.getScheduleTime());
		values.put(KEY_ESTIMATEDTIME, myflight.getEstimatedTime());
		values.put(KEY_TERMINAL, myflight.getTerminal());
		values.put(KEY_GATE, myflight.getGate());
		values.put(KEY_CHECK_IN_ROW, myflight.getCheckInRow());
		values.put(KEY_SHOP_DINE_NEAR, myflight.getSDnear());
		values.put(KEY_ATTRACTION_NEAR, myflight.getAttractionNear());
		values.put(KEY_FLOW, myflight.getFlow());
		values.put(KEY_PERIOD, myflight.getPeriod());

		values.put(KEY_BLETX, myflight.getBelt_x());
		values.put(KEY_BLETY, myflight.getBelt_y());
		values.put(KEY_CHECKX, myflight.getCheck_x());
		values.put(KEY_CHECKY, myflight.getCheck_y());

		values.put(KEY_GATEDES, myflight.getGateDes());
		values.put(KEY_CHECKDES, myflight.getCheckDes());
		values.put(KEY_DATELINE, myflight.getDateLine());

		// The preference is written before the update runs, so it holds dbStatus even when no row
		// matches.
		prefs.edit().putString("dbTouched", dbStatus).commit();
		// updating row

		return db.update(TABLE_Flights, values, KEY_FLIGHTNO + " = ? AND "
				+ KEY_DATELINE + " = ? AND " + KEY_FLOW + " = ?", new String[] {
				myflight.getFlightNumber(), myflight.getDateLine(),
				myflight.getFlow() });
	}

	// Deleting a single flight
	public void deleteflight(MyFlight myflight, String dbStatus) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row with this flight number, date line and flow, then records dbStatus.
		db.delete(TABLE_Flights, KEY_FLIGHTNO + " = ? AND " + KEY_DATELINE
				+ " = ? AND " + KEY_FLOW + " = ?", new String[] {
				myflight.getFlightNumber(), myflight.getDateLine(),
				myflight.getFlow() });
		db.close();
		prefs.edit().putString("dbTouched", dbStatus).commit();
	}

	// Deleting all flights
	public void deleteAllFlight() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Empties the table without changing the "dbTouched" preference.
		db.execSQL("delete from " + TABLE_Flights);
	}

	// Return the number of flights
	public int getFlightsCount() {
		int count;

		// Counts by loading every row and reading the cursor size, so an empty table gives 0.
		String countQuery = "SELECT  * FROM " + TABLE_Flights;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);

		count = cursor.getCount();
		cursor.close();
		return count;
	}
}
