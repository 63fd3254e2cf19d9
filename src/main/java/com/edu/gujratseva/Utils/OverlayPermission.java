/*
 * Checks Utils.checkUsageAccess once a second, the first check coming one second after the start
 * command. Once access is granted, it starts the lock service, brings MainActivity to the front
 * and stops itself. Until then it reposts the same check.
 */
package com.edu.gujratseva.Utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.edu.gujratseva.UI.MainActivity;

// Runs while the usage-access settings are open; once access is granted it starts the lock and returns to the app.
public class OverlayPermission extends Service {

    private Handler handler = new Handler();

    private final Runnable checkAccess = new Runnable() {
        @Override
        public void run() {
            if (Utils.checkUsageAccess(OverlayPermission.this)) {
                Utils.startLockService(OverlayPermission.this);
                Intent intent = new Intent(OverlayPermission.this, MainActivity.class);
                // NEW_TASK is needed to start an activity from a service; REORDER_TO_FRONT brings
                // an existing MainActivity forward instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                stopSelf();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing any pending check first means a repeated start restarts the one-second wait
        // instead of running two checks in parallel.
        handler.removeCallbacks(checkAccess);
        handler.postDelayed(checkAccess, 1000);
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkAccess);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
