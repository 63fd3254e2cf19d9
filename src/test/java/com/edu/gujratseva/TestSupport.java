/*
 * Helpers shared by the Robolectric tests: the application and its preferences file, moving the
 * main looper's clock, and reading the last toast and the next started activity. They also drive
 * the lock screens. typePin clicks the digit keys, and draw sends one touch stroke across a 3x3
 * grid. mediaFile writes a file on external storage, and mediaRows registers a provider that
 * serves given files as media rows.
 */
package com.edu.gujratseva;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public final class TestSupport {
    /**
     * Indexed by digit, so KEYS[d] is the key for digit d and the order 0 to 9 matters.
     */
    private static final int[] KEYS = {R.id.zeroTextview, R.id.oneTextview, R.id.twoTextview, R.id.threeTextview,
            R.id.fourTextview, R.id.fiveTextview, R.id.sixTextview, R.id.sevenTextview, R.id.eightTextview, R.id.nineTextview};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // The same file name that AppLockingService reads its lockedApp list from; mode 0 is
        // MODE_PRIVATE.
        return app().getSharedPreferences("AppLockPrefName", 0);
    }

    public static void idle(long millis) {
        // Runs main-looper tasks that fall due within the time, such as AppLockingService's 500 ms
        // poll or OverlayPermission's one-second check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    public static void typePin(Activity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            // digit - '0' turns a character into its index; any non-digit character would fall
            // outside KEYS.
            activity.findViewById(KEYS[digit - '0']).performClick();
        }
        // The wait lets delayed work posted after the last digit run.
        idle(300);
    }

    /** Draws through the dots numbered 1-9 row by row; dot (r, c) sits at the centre of its third of the view. */
    public static void draw(View patternView, int... dots) {
        float w = patternView.getWidth() / 3f, h = patternView.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Example: dot 6 gives x = (5 % 3 + 0.5) * w = 2.5w and y = (5 / 3 + 0.5) * h = 1.5h,
            // the right column of the middle row.
            x = ((dots[i] - 1) % 3 + 0.5f) * w;
            y = ((dots[i] - 1) / 3 + 0.5f) * h;
            // Every event uses t as both down time and event time. The first dot sends DOWN and
            // the rest send MOVE, with UP sent afterwards at the last dot's point.
            patternView.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        patternView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    public static File mediaFile(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates the missing folders so the stream below can open.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Writes the path itself as content, so each file differs and can be told apart.
        out.write(path.getBytes());
        out.close();
        return file;
    }

    /** The device's media store (a provider for uri's authority) lists these files. */
    public static void mediaRows(Uri uri, File... files) {
        // One DATA column, whose value in each row is the file's path.
        final MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        for (File file : files) {
            cursor.addRow(new Object[]{file.getPath()});
        }
        // Each query returns the same cursor whatever its arguments, delete always reports one
        // row, and insert returns null.
        ShadowContentResolver.registerProviderInternal(uri.getAuthority(), new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 1;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }
}
