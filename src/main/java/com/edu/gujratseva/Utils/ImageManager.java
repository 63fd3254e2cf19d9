/*
 * Stores the original path of each image under its file name, in the Images table of
 * MediaDBHelper's database. The constructor opens one writable connection that every method uses,
 * so closeDB must be the last call. insertImage adds a row, originalPath looks a path up by name,
 * and deletePath removes rows by name.
 */
package com.edu.gujratseva.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ImageManager {

    /**
     * Run by MediaDBHelper.onCreate; IF NOT EXISTS lets onUpgrade run it again without error.
     */
    public static final String CREATE_IMAGE_TABLE = "CREATE TABLE  IF NOT EXISTS Images ( id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT )";
    private static final String TABLE = "Images";
    private static final String FILENAME = "filename";
    private static final String FILEPATH = "filepath";
    SQLiteDatabase db;
    MediaDBHelper dbh;

    public ImageManager(Context context) {
        dbh = new MediaDBHelper(context);
        db = dbh.getWritableDatabase();
    }

    public void closeDB() {
        db.close();
        dbh.close();
    }

    public void insertImage(String filename, String filepath) {
        ContentValues values = new ContentValues();
        values.put(FILENAME, filename);
        values.put(FILEPATH, filepath);
        db.insert(TABLE, null, values);
    }

    public String originalPath(String filename) {
        // filename is not unique; if names repeat, only the first row the query returns is used.
        Cursor cursor = db.query(TABLE, new String[]{FILEPATH}, FILENAME + " = ?", new String[]{filename}, null, null, null);
        // An unknown name yields the empty string, never null.
        String filepath = "";
        if (cursor.moveToFirst()) {
            filepath = cursor.getString(0);
        }
        cursor.close();
        return filepath;
    }

    public void deletePath(String filename) {
        // Removes every row with that name, not just one.
        db.delete(TABLE, FILENAME + " = ?", new String[]{filename});
    }
}
