/*
 * Stores played videos in a SQLite table and returns them as VideoFile objects. PlayerActivty
 * writes through addVideo each time a video starts, and SettingFragment reads getHistory to fill
 * its list.
 */
package com.dormeren.xdplayer.firegment.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dormeren.xdplayer.models.VideoFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Played videos, one row per path. A video played again is moved to the top by a new _id.
 */
public class HistoryDB extends SQLiteOpenHelper {

    public HistoryDB(Context context) {
        // Database version 1; onCreate builds the table the first time the file is opened.
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // autoincrement gives each new _id a value above any earlier one, deleted ones included,
        // so _id order is play order; the unique path allows one row per file.
        db.execSQL("create table history (_id integer primary key autoincrement, vid_id text, title text, path text unique, duration integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addVideo(VideoFile videoFile) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete is what lets the insert succeed, because the unique path would reject a
        // second row for the same file. Example: rows a (_id 1) and b (_id 2); playing a again
        // deletes 1 and inserts a as 3, so a now lists before b.
        db.delete("history", "path=?", new String[]{videoFile.getPath()});
        ContentValues values = new ContentValues();
        values.put("vid_id", videoFile.getId());
        values.put("title", videoFile.getTitle());
        values.put("path", videoFile.getPath());
        values.put("duration", videoFile.getDuration());
        db.insert("history", null, values);
    }

    /**
     * Newest first. Rows whose file is gone are left out, as MainActivity.getMusice does.
     */
    public ArrayList<VideoFile> getHistory() {
        ArrayList<VideoFile> list = new ArrayList<>();
        // The column indexes 0 to 3 read below follow this projection order: vid_id, title, path,
        // duration.
        Cursor cursor = getReadableDatabase().query("history", new String[]{"vid_id", "title", "path", "duration"}, null, null, null, null, "_id desc");
        while (cursor.moveToNext()) {
            if (new File(cursor.getString(2)).exists()) {
                list.add(new VideoFile(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        }
        // Closed once every row has been read, so the list returned holds its own copies of the
        // values.
        cursor.close();
        return list;
    }
}
