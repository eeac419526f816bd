/*
 * Keeps saved highlights in a one-table SQLite database, one row per highlight id. addHighlight
 * writes every field of a Highlight, removeHighlight deletes by id, and isInDataBase reports
 * whether an id is saved, so a caller can check first and then add or remove to toggle the saved
 * state. Each call reaches the database through the helper, which creates the table on first use.
 */
package com.evveria.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evveria.model.Highlight;

/** The highlights the user has saved (favourite), by highlight id. */
public class HighlightDataHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "HighlightHandler";
    private static final String TABLE_HIGHLIGHT = "TBLHIGHLIGHT";

    public HighlightDataHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the INTEGER PRIMARY KEY, so each id occurs at most once; the dates and sort_order
        // are stored as the text given.
        db.execSQL("CREATE TABLE " + TABLE_HIGHLIGHT + " (id INTEGER PRIMARY KEY, title TEXT, description TEXT,"
                + " start_date TEXT, end_date TEXT, img TEXT, url TEXT, sort_order TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every saved highlight is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HIGHLIGHT);
        onCreate(db);
    }

    public void addHighlight(Highlight highlight) {
        ContentValues values = new ContentValues();
        values.put("id", highlight.getId());
        values.put("title", highlight.getTitle());
        values.put("description", highlight.getDescription());
        values.put("start_date", highlight.getStartDate());
        values.put("end_date", highlight.getEndDate());
        values.put("img", highlight.getImg());
        values.put("url", highlight.getUrl());
        values.put("sort_order", highlight.getOrder());
        // With CONFLICT_REPLACE, saving an id that is already present overwrites that row instead
        // of failing.
        getWritableDatabase().insertWithOnConflict(TABLE_HIGHLIGHT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeHighlight(int id) {
        getWritableDatabase().delete(TABLE_HIGHLIGHT, "id=?", new String[]{String.valueOf(id)});
    }

    public boolean isInDataBase(int id) {
        Cursor cursor = getReadableDatabase().query(TABLE_HIGHLIGHT, new String[]{"id"}, "id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        // Because id is the key, this count is only ever 0 or 1.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }
}
