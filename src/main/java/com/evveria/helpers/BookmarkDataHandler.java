package com.evveria.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite store of bookmarked names, each with a type and a clicked flag kept as the text "0" or
 * "1".
 */
public class BookmarkDataHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "BookmarkHandler";

    // shops table name
    private static final String TABLE_BOOKMARK = "TBLBOOKMARK";

    // shops Table Columns names
    private static final String BOOKMARK_NAME = "BOOKMARK_NAME";
    private static final String BOOKMARK_TYPE = "BOOKMARK_TYPE";
    private static final String BOOKMARK_CLICKED = "BOOKMARK_CLICKED";

    private static final String BOOKMARK_ID = "BOOKMARKID";

    Context context;

    public BookmarkDataHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // addShop never sets the id, so it stays NULL. SQLite treats NULLs in this composite key
        // as distinct, so the same name can be inserted more than once.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_BOOKMARK + "("
                + BOOKMARK_ID + " INTEGER, "
                + BOOKMARK_NAME + " TEXT, "
                + BOOKMARK_TYPE + " TEXT, "
                + BOOKMARK_CLICKED + " TEXT, PRIMARY KEY(" + BOOKMARK_ID + ", " + BOOKMARK_NAME + "))";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARK);

        // Any version change discards every bookmark, because the table is dropped and then
        // recreated empty.
        onCreate(db);
    }

    public void dropTable()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARK);
    }

    /**
     * New rows start unclicked ("0"). SQLiteDatabase.insert returns -1 on a constraint failure
     * rather than throwing.
     */
    public void addShop(String shopname, String type) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(BOOKMARK_NAME, shopname); // shop name
        values.put(BOOKMARK_TYPE, type); // bookmark type
        values.put(BOOKMARK_CLICKED, "0");

        // Inserting Row
        db.insert(TABLE_BOOKMARK, null, values);
    }

    /**
     * Removes every row with exactly this name, whatever its type.
     */
    public void removeShop(String shopname) {
        String deleteQuery = "DELETE FROM " + TABLE_BOOKMARK + " WHERE " + BOOKMARK_NAME + "='" + shopname + "'";

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_BOOKMARK, String.format("%s = ?", BOOKMARK_NAME), new String[]{shopname});
    }

    public boolean isInDataBase(String shopname) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Doubles single quotes so the name can sit inside a quoted SQL literal; for example,
        // O'Neil becomes 'O''Neil'.
        if(shopname.contains("'"))
        {
            shopname=shopname.replace("'","''");
        }

        String selectQuery = "SELECT  * FROM " + TABLE_BOOKMARK + " WHERE " + BOOKMARK_NAME + "='" +shopname+"'";
        String[] selectionArgs = {shopname};

        Cursor cursor = db.rawQuery(selectQuery,null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * True only when a row with this name has its clicked flag set to "1".
     */
    public boolean isClicked(String shopname) {
        SQLiteDatabase db = this.getReadableDatabase();

        if(shopname.contains("'"))
        {
            shopname=shopname.replace("'","''");
        }

        String selectQuery = "SELECT  * FROM " + TABLE_BOOKMARK + " WHERE " + BOOKMARK_NAME + "='" +shopname+"' AND "+BOOKMARK_CLICKED+"='1'";
        String[] selectionArgs = {shopname};

        Cursor cursor = db.rawQuery(selectQuery,null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Marks every row with this name as clicked.
     */
    public void setClicked(String shopname) {

        String updateQuery = "UPDATE " + TABLE_BOOKMARK + " SET "+BOOKMARK_CLICKED+"='1' WHERE " + BOOKMARK_NAME + "='" + shopname + "'";

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues newValues = new ContentValues();
        newValues.put(BOOKMARK_CLICKED, "1");

        db.update(TABLE_BOOKMARK, newValues, String.format("%s = ?", BOOKMARK_NAME), new String[]{shopname});
    }


    /**
     * Column 1 is BOOKMARK_NAME by table creation order. Returns null rather than an empty array
     * when nothing matches.
     */
    public String[] getAllShopList(String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_BOOKMARK + " WHERE " + BOOKMARK_TYPE + "=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{type});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String[] shopArr = new String[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {
                shopArr[i] = cursor.getString(1);
                cursor.moveToNext();
            }
            cursor.close();
            return shopArr;

        }
cursor.close();
        return null;
    }

    public String[] getListByName(String shopname) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Substring match; SQLite LIKE ignores ASCII case, and a % or _ in the name acts as a
        // wildcard.
        String selectQuery = "SELECT  * FROM " + TABLE_BOOKMARK + " WHERE " + BOOKMARK_NAME + " LIKE ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{"%" + shopname + "%"});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String[] shopArr = new String[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {
                shopArr[i] = cursor.getString(1);
                cursor.moveToNext();
            }
            cursor.close();
            return shopArr;
        }
cursor.close();
        return null;
    }

    public String[] getAllFavList() {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_BOOKMARK;

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String[] shopArr = new String[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {
                shopArr[i] = cursor.getString(1);
                cursor.moveToNext();
            }
            cursor.close();
            return shopArr;
        }
cursor.close();
        return null;
    }

    /**
     * Counts every row regardless of type; 0 for an empty table.
     */
    public int getBookMarkCount() {
        int result = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_BOOKMARK;

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getCount();
        }
        cursor.close();
        return result;

    }

}
