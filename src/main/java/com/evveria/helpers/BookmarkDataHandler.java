/*
 * Stores favourites in one SQLite table through a SQLiteOpenHelper, with each method opening the
 * database on demand and closing its own cursors. Lookups, removal, the clicked check and
 * setClicked all match by name alone, while listing goes by type. New rows start unclicked, and
 * setClicked turns the flag on for every row with that name.
 */
package com.evveria.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's favourites (shops, dines, experiences) by name and type, each with a clicked flag
 * ("0"/"1"): the same thing as com.belnevo.helpers.BookmarkDataHandler.
 */
public class BookmarkDataHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "BookmarkHandler";
    private static final String TABLE_BOOKMARK = "TBLBOOKMARK";
    private static final String BOOKMARK_NAME = "BOOKMARK_NAME";
    private static final String BOOKMARK_TYPE = "BOOKMARK_TYPE";
    private static final String BOOKMARK_CLICKED = "BOOKMARK_CLICKED";
    private static final String BOOKMARK_ID = "BOOKMARKID";

    public BookmarkDataHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; the table's key is the pair of id and
        // name.
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARK + "("
                + BOOKMARK_ID + " INTEGER, "
                + BOOKMARK_NAME + " TEXT, "
                + BOOKMARK_TYPE + " TEXT, "
                + BOOKMARK_CLICKED + " TEXT, PRIMARY KEY(" + BOOKMARK_ID + ", " + BOOKMARK_NAME + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with every stored favourite before recreating it
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARK);
        onCreate(db);
    }

    public void addShop(String shopname, String type) {
        ContentValues values = new ContentValues();
        values.put(BOOKMARK_NAME, shopname);
        values.put(BOOKMARK_TYPE, type);
        // New favourites always start unclicked; setClicked is the only method that writes "1".
        values.put(BOOKMARK_CLICKED, "0");
        getWritableDatabase().insert(TABLE_BOOKMARK, null, values);
    }

    /** Removes every row with this name, whatever its type. */
    public void removeShop(String shopname) {
        getWritableDatabase().delete(TABLE_BOOKMARK, BOOKMARK_NAME + " = ?", new String[]{shopname});
    }

    /**
     * Runs the given where clause with its bound arguments and reports whether at least one row
     * matched, closing the cursor before returning.
     */
    private boolean exists(String where, String... args) {
        Cursor cursor = getReadableDatabase().query(TABLE_BOOKMARK, null, where, args, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public boolean isInDataBase(String shopname) {
        return exists(BOOKMARK_NAME + " = ?", shopname);
    }

    public boolean isClicked(String shopname) {
        // The clicked flag is stored as text, so it is compared with the string '1', not a number.
        return exists(BOOKMARK_NAME + " = ? AND " + BOOKMARK_CLICKED + " = '1'", shopname);
    }

    public void setClicked(String shopname) {
        ContentValues values = new ContentValues();
        values.put(BOOKMARK_CLICKED, "1");
        // Updates every row with this name; a name not in the table changes nothing.
        getWritableDatabase().update(TABLE_BOOKMARK, values, BOOKMARK_NAME + " = ?", new String[]{shopname});
    }

    /** The names of one type ("shop", "dine", "exp"), or null when there is none. */
    public String[] getAllShopList(String type) {
        Cursor cursor = getReadableDatabase().query(TABLE_BOOKMARK, new String[]{BOOKMARK_NAME},
                BOOKMARK_TYPE + " = ?", new String[]{type}, null, null, null);
        String[] names = null;
        // The array is sized from the row count, then filled in cursor order; with no match the
        // result stays null, not an empty array, so callers must check for null.
        if (cursor.getCount() > 0) {
            names = new String[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++)
                names[i] = cursor.getString(0);
        }
        cursor.close();
        return names;
    }

    /** Every row, whatever its type. */
    public int getBookMarkCount() {
        Cursor cursor = getReadableDatabase().query(TABLE_BOOKMARK, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
