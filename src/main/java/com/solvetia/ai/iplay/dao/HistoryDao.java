/*
 * Stores, reads and deletes drama watch history in the drama_history table of history.db through
 * one shared helper, so every caller uses the same database. getInstance builds it lazily from the
 * application object, which must already have run onCreate. SQLiteOpenHelper creates the table on
 * the first database access. Saving replaces by primary key, so a read after a save returns the
 * newest values for that drama id.
 */
package com.solvetia.ai.iplay.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.model.DramaHistory;

/**
 * Watch history kept on the device in SQLite, one row per drama id.
 */
public class HistoryDao extends SQLiteOpenHelper {
    private static final String TABLE = "drama_history";
    /**
     * Built once in getInstance and kept for the life of the process.
     */
    private static HistoryDao instance;

    private HistoryDao(Context context) {
        // Version 1; SQLiteOpenHelper calls onUpgrade only when this number is raised above the
        // stored one.
        super(context, "history.db", null, 1);
    }

    public static synchronized HistoryDao getInstance() {
        if (instance == null) {
            // Built on the application object rather than a screen, so the helper is not tied to
            // any activity that asks for it.
            instance = new HistoryDao(MyApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // dramaid is the primary key, which is what makes saveOrUpdateDramaHistory replace a row
        // rather than add a second one for the same drama.
        db.execSQL("CREATE TABLE " + TABLE + " (dramaid INTEGER PRIMARY KEY, dramaname TEXT,"
                + " videotype INTEGER, image TEXT, season INTEGER, num INTEGER, date TEXT, seek INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns null when the drama has no history.
     */
    public DramaHistory getDramaHistoryByDramaId(int id) {
        Cursor c = getReadableDatabase().query(TABLE, null, "dramaid=?",
                new String[]{String.valueOf(id)}, null, null, null);
        DramaHistory history = null;
        // moveToFirst is false on an empty result, leaving history null; since dramaid is the key,
        // at most one row can match.
        if (c.moveToFirst()) {
            history = new DramaHistory();
            history.setDramaid(c.getInt(c.getColumnIndexOrThrow("dramaid")));
            history.setDramaname(c.getString(c.getColumnIndexOrThrow("dramaname")));
            history.setVideotype(c.getInt(c.getColumnIndexOrThrow("videotype")));
            history.setImage(c.getString(c.getColumnIndexOrThrow("image")));
            history.setSeason(c.getInt(c.getColumnIndexOrThrow("season")));
            history.setNum(c.getInt(c.getColumnIndexOrThrow("num")));
            history.setDate(c.getString(c.getColumnIndexOrThrow("date")));
            history.setSeek(c.getInt(c.getColumnIndexOrThrow("seek")));
        }
        c.close();
        return history;
    }

    /**
     * A row with the same drama id is replaced.
     */
    public void saveOrUpdateDramaHistory(DramaHistory history) {
        ContentValues values = new ContentValues();
        values.put("dramaid", history.getDramaid());
        values.put("dramaname", history.getDramaname());
        values.put("videotype", history.getVideotype());
        values.put("image", history.getImage());
        values.put("season", history.getSeason());
        values.put("num", history.getNum());
        values.put("date", history.getDate());
        values.put("seek", history.getSeek());
        // CONFLICT_REPLACE deletes the clashing row and inserts this one, so every column is
        // overwritten, even ones left at their defaults in history: an unset seek of 0 resets the
        // stored position.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteDramaHistoryByDramaId(int id) {
        // Deleting an id that has no row changes nothing and raises no error.
        getWritableDatabase().delete(TABLE, "dramaid=?", new String[]{String.valueOf(id)});
    }
}
