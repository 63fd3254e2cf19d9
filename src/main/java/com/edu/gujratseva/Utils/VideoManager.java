/*
 * Keeps a name-to-path table of video files in the database that MediaDBHelper provides, with
 * insert, lookup and delete keyed by file name. The constructor opens a writable connection at
 * once. Each instance therefore holds that connection until closeDB, after which its methods can
 * no longer query.
 */
package com.edu.gujratseva.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class VideoManager {

    public static final String ID = "id";
    /**
     * filename has no UNIQUE constraint, so duplicates can exist: originalPath returns the first
     * matching row and deletePath removes all of them.
     */
    public static final String CREATE_VIDEO_TABLE = "CREATE TABLE  IF NOT EXISTS Videos ( id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT )";
    private static final String TABLE = "Videos";
    private static final String FILENAME = "filename";
    private static final String FILEPATH = "filepath";
    SQLiteDatabase db;
    MediaDBHelper dbh;
    Context context;

    public VideoManager(Context context) {
        this.context = context;
        dbh = new MediaDBHelper(context);
        db = dbh.getWritableDatabase();
    }

    /**
     * Closes the database before its helper; further calls on this instance will throw because db
     * is closed.
     */
    public void closeDB() {
        db.close();
        dbh.close();
    }

    public void insertVideo(String filename, String filepath) {
        ContentValues values = new ContentValues();
        values.put(FILENAME, filename);
        values.put(FILEPATH, filepath);
        db.insert(TABLE, null, values);
    }

    public String originalPath(String filename) {
        // Bound argument, so a file name containing quotes cannot break the SQL; an unknown name
        // yields "".
        Cursor cursor = db.rawQuery("SELECT filepath FROM Videos WHERE filename=?", new String[]{filename});
        String filepath = "";
        if (cursor.moveToFirst()) {
            filepath = cursor.getString(cursor.getColumnIndex(FILEPATH));
        }
        cursor.close();
        return filepath;
    }


    public void deletePath(String filename) {
        String where = FILENAME + " = ?";
        String[] whereArgs = new String[]{filename};
        db.delete(TABLE, where, whereArgs);
    }
}
