/*
 * Robolectric tests of app locking from the app list to the lock screen. Switches in the list must
 * write lockedApp and start AppLockingService. Usage events added to the shadow UsageStatsManager
 * bring a package to the front, and idling the looper lets the service's poll see it. Only locked
 * packages may get a lock screen. The tests also cover the enable-lock dialog, the usage-access
 * dialog and OverlayPermission's wait for access. Before each test, three launchable apps are
 * installed and PIN 1234 is stored with a security question.
 */
package com.edu.gujratseva.UI;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.gujratseva.R;
import com.edu.gujratseva.Utils.AppLockingService;
import com.edu.gujratseva.Utils.OverlayPermission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import static com.edu.gujratseva.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Before
    public void installApps() {
        // previousPackage is static and outlives a test, so it is reset here; otherwise a package
        // left by an earlier test could stop the first lock.
        AppLockingService.previousPackage = "";
        installApp("com.example.notes", "Notes");
        installApp("com.example.camera", "Camera");
        installApp("com.example.maps", "Maps");
        prefs().edit().putString("pin_password", "1234").putString("question", "What is my lucky number?")
                .putString("answer", "7").apply();
    }

    /**
     * Registers both the package and a match for the MAIN/LAUNCHER intent, with the label as the
     * non-localized label.
     */
    private void installApp(String packageName, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = appInfo;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = appInfo;
        Intent main = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(main, launcher);
    }

    /**
     * Sets the usage-stats app-op for this app's own uid and package, which is what the
     * usage-access check reads.
     */
    private void usageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), mode);
    }

    private ListView appList() {
        // setup runs the activity through create, start and resume; the short idle lets posted
        // work fill the list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return (ListView) main.findViewById(R.id.listView);
    }

    /**
     * Starts 30 seconds back and adds one second per event, so each event stays within the
     * service's one-minute query and is newer than the last.
     */
    private long eventTime = System.currentTimeMillis() - 30000;

    private View row(ListView list, int position) {
        // Asks the adapter for a freshly built row each call, rather than finding an on-screen
        // child.
        return list.getAdapter().getView(position, null, list);
    }

    private void bringToFront(String packageName) {
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                .setTimeStamp(eventTime += 1000).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // 600 ms is longer than the 500 ms poll, so at least one check runs after the event is
        // added.
        idle(600);
    }

    @Test
    public void switchesChooseTheLockedApps() {
        ListView list = appList();
        ListAdapter adapter = list.getAdapter();
        // Three installed apps are expected in label order: Camera at 0, Maps at 1 and Notes at 2.
        assertEquals(3, adapter.getCount());
        assertEquals("Camera", adapter.getItem(0));
        assertEquals("Notes", ((TextView) row(list, 2).findViewById(R.id.appName)).getText().toString());
        row(list, 2).findViewById(R.id.switchButton).performClick();
        row(list, 0).findViewById(R.id.switchButton).performClick();
        // Entries are appended in the order switched on, each followed by "##".
        assertEquals("com.example.notes##com.example.camera##", prefs().getString("lockedApp", ""));
        assertEquals(AppLockingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        View notes = row(list, 2);
        notes.findViewById(R.id.switchButton).performClick();
        // Switching Notes off removes only its entry and leaves Camera's.
        assertEquals("com.example.camera##", prefs().getString("lockedApp", ""));
    }

    @Test
    public void switchOnWhileTheLockIsOffAsksToEnableIt() {
        // With the lock disabled, switching an app on stores nothing and shows a dialog instead;
        // its OK button enables the lock and closes it.
        prefs().edit().putBoolean("isLockEnabled", false).apply();
        ListView list = appList();
        row(list, 1).findViewById(R.id.switchButton).performClick();
        assertEquals("", prefs().getString("lockedApp", ""));
        Dialog enable = ShadowDialog.getLatestDialog();
        enable.findViewById(R.id.okButton).performClick();
        assertTrue(prefs().getBoolean("isLockEnabled", false));
        assertFalse(enable.isShowing());
    }

    @Test
    public void lockedAppInFrontGetsTheLockScreen() {
        ListView list = appList();
        row(list, 2).findViewById(R.id.switchButton).performClick();
        row(list, 0).findViewById(R.id.switchButton).performClick();
        // The service loads the lockedApp value the switches just saved; clearing started
        // activities drops those left over from the list's setup.
        AppLockingService service = Robolectric.buildService(AppLockingService.class).create().startCommand(0, 1).get();
        shadowOf(app()).clearNextStartedActivities();

        for (String locked : new String[]{"com.example.notes", "com.example.camera"}) {
            bringToFront(locked);
            Intent lock = nextStarted();
            assertEquals(PasswordLock.class.getName(), lock.getComponent().getClassName());
            assertEquals(locked, lock.getStringExtra("packagename"));
            assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            PasswordLock pinScreen = Robolectric.buildActivity(PasswordLock.class, lock).setup().get();
            typePin(pinScreen, "1234");
            assertTrue(pinScreen.isFinishing());
            // After the right PIN, nothing else starts, even after another poll, since no new
            // event came and previousPackage still names the locked app.
            assertNull(nextStarted());
            idle(1000);
            assertNull(nextStarted());
        }

        // Maps was never locked, so bringing it forward starts nothing.
        bringToFront("com.example.maps");
        assertNull(nextStarted());

        bringToFront("com.example.notes");
        PasswordLock pinScreen = Robolectric.buildActivity(PasswordLock.class, nextStarted()).setup().get();
        // Back on a lock screen shown over another app sends the user to the home screen instead
        // of into the locked app.
        pinScreen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        // Removes the polling callback from the looper.
        service.onDestroy();
    }

    @Test
    public void patternLockedAppReturnsToItself() {
        // Pattern 1236 with lock_type 2 and Notes already locked: PasswordLock must finish at once
        // and pass the package name on to PatternLock.
        prefs().edit().putString("pattern_password", "1236").putInt("lock_type", 2)
                .putString("lockedApp", "com.example.notes##").apply();
        AppLockingService service = Robolectric.buildService(AppLockingService.class).create().startCommand(0, 1).get();
        bringToFront("com.example.notes");
        Activity forwarding = Robolectric.buildActivity(PasswordLock.class, nextStarted()).setup().get();
        assertTrue(forwarding.isFinishing());
        Intent toPattern = nextStarted();
        assertEquals("com.example.notes", toPattern.getStringExtra("packagename"));
        PatternLock patternScreen = Robolectric.buildActivity(PatternLock.class, toPattern).setup().get();
        // Dots 1, 2, 3 and 6 match the stored "1236", so the pattern screen finishes without
        // starting anything else.
        draw(patternScreen.patternView, 1, 2, 3, 6);
        assertTrue(patternScreen.isFinishing());
        assertNull(nextStarted());
        service.onDestroy();
    }

    @Test
    public void usageAccessIsAskedForThenGranted() {
        // Without usage access and with a locked app saved, opening the app list shows the
        // permission dialog. Its OK button opens the usage-access settings and starts
        // OverlayPermission.
        usageAccess(AppOpsManager.MODE_IGNORED);
        prefs().edit().putString("lockedApp", "com.example.notes##").apply();
        ListView list = appList();
        Dialog permit = ShadowDialog.getLatestDialog();
        assertTrue(permit.isShowing());
        permit.findViewById(R.id.btn_exit_ok).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted().getAction());
        assertEquals(OverlayPermission.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertFalse(permit.isShowing());

        // Started directly, the service runs its first check after one second and repeats it every
        // second.
        OverlayPermission waiting = Robolectric.buildService(OverlayPermission.class).create().startCommand(0, 1).get();
        idle(1500);
        assertNull(nextStarted());
        // Once access is granted, the next check starts MainActivity and the lock service, and the
        // service stops itself.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        idle(1000);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(AppLockingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(waiting).isStoppedBySelf());
    }

    @Test
    public void usageAccessDeniedKeepsTheSwitchOff() {
        ListView list = appList();
        // Access is denied before the click, so the switch saves nothing and Cancel closes the
        // dialog.
        usageAccess(AppOpsManager.MODE_IGNORED);
        row(list, 1).findViewById(R.id.switchButton).performClick();
        assertEquals("", prefs().getString("lockedApp", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
