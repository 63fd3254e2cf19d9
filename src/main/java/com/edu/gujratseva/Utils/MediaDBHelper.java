/*
 * Opens media.db at version 1 and creates the image and video tables on first open. onUpgrade just
 * runs onCreate again, so existing rows are kept.
 */
package com.edu.gujratseva.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Database shared by ImageManager and VideoManager: the original path of each hidden file.
public class MediaDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "media.db";
    /**
     * Raising this number makes existing databases pass through onUpgrade on their next open.
     */
    private static final int DATABASE_VERSION = 1;

    public MediaDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ImageManager.CREATE_IMAGE_TABLE);
        db.execSQL(VideoManager.CREATE_VIDEO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
