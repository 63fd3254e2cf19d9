/*
 * Checks every 500 ms on a main-thread Handler which package is in front. If that package is
 * listed in lockedApp, it starts PasswordLock in a new task with the isOtherApp and packagename
 * extras. previousPackage is shared with the lock screens: a package triggers only when it differs
 * from the last one seen. The app's own package is skipped, so showing the lock screen does not
 * overwrite that memory. Each start command reloads lockedApp from shared preferences and starts
 * the loop only once; onDestroy removes it.
 */
package com.edu.gujratseva.Utils;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.edu.gujratseva.UI.PasswordLock;

// Watches which app is in front and opens the lock screen over the apps in lockedApp ("pkg##" entries).
public class AppLockingService extends Service {

    public static String lockedApp = "";
    // The app last seen in front; the lock screens set it to "package" when left without the code.
    public static String previousPackage = "";
    private static final int INTERVAL = 500;
    private Handler handler = new Handler();
    private boolean running;

    private final Runnable checkFrontApp = new Runnable() {
        @Override
        public void run() {
            String front = frontPackage();
            // Skipping this app's package keeps previousPackage at the locked app while
            // PasswordLock is shown, so coming back to that app after unlocking does not lock it a
            // second time.
            if (front != null && !front.equals(getPackageName()) && !front.equals(previousPackage)) {
                previousPackage = front;
                // The "##" prefix forces a match on whole entries. For example, with lockedApp
                // "com.a.b##" and front "a.b", the search for "##a.b##" in "##com.a.b##" fails.
                if (lockedApp != null && ("##" + lockedApp).contains("##" + front + "##")) {
                    Intent intent = new Intent(AppLockingService.this, PasswordLock.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isOtherApp", true);
                    intent.putExtra("packagename", front);
                    startActivity(intent);
                }
            }
            // Reposts itself after every check, whatever the outcome, so the loop only ends when
            // onDestroy removes it.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lockedApp = getSharedPreferences("AppLockPrefName", MODE_PRIVATE).getString("lockedApp", "");
        // Repeated start commands only refresh lockedApp; the guard stops them from queuing a
        // second polling loop.
        if (!running) {
            running = true;
            handler.post(checkFrontApp);
        }
        // START_STICKY has the system recreate the service after it is killed, and the next
        // onStartCommand reloads the list.
        return START_STICKY;
    }

    private String frontPackage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            // Only the latest MOVE_TO_FOREGROUND event in the last 60 seconds counts. With no such
            // event, front stays null and the tick does nothing; reading events needs usage
            // access.
            UsageEvents events = usm.queryEvents(now - 60 * 1000, now);
            UsageEvents.Event event = new UsageEvents.Event();
            String front = null;
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    front = event.getPackageName();
                }
            }
            return front;
        }
        // Before API 22, the package of the top activity in the most recent running task is used
        // instead.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningTasks(1).get(0).topActivity.getPackageName();
    }

    @Override
    public void onDestroy() {
        // The callback is removed before running is cleared, so a later start posts a fresh loop
        // rather than a duplicate.
        handler.removeCallbacks(checkFrontApp);
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
