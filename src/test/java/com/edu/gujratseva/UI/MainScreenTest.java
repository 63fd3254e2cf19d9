/*
 * Robolectric tests of the main screen that opens after unlocking with a PIN. They cover the four
 * tabs and their pager, leaving the screen, the settings tab's lock switch and change-lock
 * actions, and the about tab's share, rate, mail and social links. Before each test, unlock()
 * stores a PIN, question and answer in shared preferences, enters the PIN on PasswordLock and
 * builds MainActivity from the intent that screen started. So every test begins on a resumed
 * MainActivity whose tab fragments can be found by type through fragment().
 */
package com.edu.gujratseva.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.edu.gujratseva.R;
import com.edu.gujratseva.Utils.AppLockingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.edu.gujratseva.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept next to the activity so tests can drive its lifecycle (pause, stop, restart) and check
     * whether leaving finishes it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void unlock() {
        // The stored PIN matches the one typePin enters two lines down, so the lock screen accepts
        // it and starts MainActivity.
        prefs().edit().putString("pin_password", "1234").putString("question", "What is my lucky number?")
                .putString("answer", "7").apply();
        PasswordLock pinScreen = Robolectric.buildActivity(PasswordLock.class).setup().get();
        typePin(pinScreen, "1234");
        // MainActivity is built from the intent the unlocked PasswordLock started, not a bare one,
        // so it receives whatever that intent carries.
        controller = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        main = controller.get();
        idle(100);
    }

    /**
     * Returns the first attached fragment of the given type. It throws an AssertionError naming
     * the type instead of returning null, so a tab that never attached fails with a readable
     * message.
     */
    private <T> T fragment(Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void fourTabsShowTheirFragmentsAndLeavingLocks() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.mainPager);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mainTabs);
        // Titles and fragment classes are parallel arrays indexed by tab position.
        String[] titles = {"Apps", "Media", "Settings", "About"};
        Class<?>[] pages = {AppListView.class, MediaLockFragment.class, SettingFragment.class, AboutusFragment.class};
        assertEquals(4, tabs.getChildCount());
        // Walking from the last tab to the first means every click moves the pager off its current
        // page. Starting at tab 0, which is already shown, would prove nothing.
        for (int i = 3; i >= 0; i--) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            tabs.getChildAt(i).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertNotNull(((Fragment) fragment(pages[i])).getView());
        }
        // With no navigation flag set, stopping MainActivity finishes it, so leaving the app means
        // unlocking again.
        controller.pause().stop();
        assertTrue(main.isFinishing());
    }

    @Test
    public void navigatingKeepsItAndLeftGalleryLocks() {
        // Setting isNavigated before the stop marks it as in-app navigation, so MainActivity stays
        // alive.
        MainActivity.isNavigated = true;
        controller.pause().stop();
        assertFalse(main.isFinishing());
        controller.restart().start().resume();
        // Coming back clears the flag, so a later plain stop would finish the activity again.
        assertFalse(MainActivity.isNavigated);
        // The add button on the locked-photos page sets the flag before it starts the picker,
        // whose intent nextStarted() returns below.
        fragment(MediaLockFragment.class).lockedPhotos.addButton.performClick();
        assertTrue(MainActivity.isNavigated);
        // Returning RESULT_OK for that picker request makes MainActivity start PasswordLock and
        // finish itself.
        shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_OK, null);
        assertEquals(PasswordLock.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void lockSwitchTurnsTheServiceOffAndOn() {
        prefs().edit().putString("lockedApp", "com.example.notes##").apply();
        SettingFragment settings = fragment(SettingFragment.class);
        // The first click turns locking off: isLockEnabled becomes false and AppLockingService is
        // stopped.
        settings.lockSwitch.performClick();
        assertFalse(prefs().getBoolean("isLockEnabled", true));
        assertEquals(AppLockingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // Clearing the recorded services means the next started service read below can only come
        // from the second click.
        shadowOf(app()).clearStartedServices();
        settings.lockSwitch.performClick();
        assertTrue(prefs().getBoolean("isLockEnabled", false));
        assertEquals(AppLockingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void settingsOpenChangeScreensAndShowTheLockType() {
        SettingFragment settings = fragment(SettingFragment.class);
        // With no lock_type stored, the PIN checkbox starts checked.
        assertTrue(settings.pinCheckbox.isChecked());
        settings.pinType.performClick();
        Intent changePin = nextStarted();
        assertEquals(PasswordLock.class.getName(), changePin.getComponent().getClassName());
        assertTrue(changePin.getBooleanExtra("changePassword", false));

        settings.changepattern.performClick();
        // In the change-lock choice dialog, item 1 picks the pattern lock. Confirming starts
        // PatternLock with changePassword true.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(1);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent changePattern = nextStarted();
        assertEquals(PatternLock.class.getName(), changePattern.getComponent().getClassName());
        assertTrue(changePattern.getBooleanExtra("changePassword", false));

        settings.resetLinearLayout.performClick();
        Intent reset = nextStarted();
        assertTrue(reset.getBooleanExtra("isreset", false));
        // The reset row opens its screen with the isreset flag, started for result with request
        // code 15.
        assertEquals(15, shadowOf(main).getNextStartedActivityForResult().requestCode);

        // Storing lock_type 2 and calling onResume by hand makes the fragment re-read the type, so
        // the pattern box is checked and the PIN box cleared.
        prefs().edit().putInt("lock_type", 2).apply();
        settings.onResume();
        assertTrue(settings.patternCheckbox.isChecked());
        assertFalse(settings.pinCheckbox.isChecked());
        settings.patternVisibleCheckbox.setChecked(true);
        // Checking the visible-pattern box writes patternVisible straight away.
        assertTrue(prefs().getBoolean("patternVisible", false));
    }

    @Test
    public void changeLockDialogWithBothChosenOpensNothing() {
        fragment(SettingFragment.class).changepattern.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 0 alone opens PasswordLock.
        shadowOf(choice).clickOnItem(0);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(PasswordLock.class.getName(), nextStarted().getComponent().getClassName());
        fragment(SettingFragment.class).changepattern.performClick();
        choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        // With both items checked, confirming starts no screen at all.
        shadowOf(choice).clickOnItem(1);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertNull(nextStarted());
    }

    @Test
    public void aboutSharesRatesAndMails() {
        AboutusFragment about = fragment(AboutusFragment.class);
        assertEquals("Version : 1.0", about.txtVersion.getText().toString());
        about.shareapp.performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        about.feedback.performClick();
        assertEquals("mailto", nextStarted().getData().getScheme());

        // With checkActivities on, Robolectric refuses intents that resolve to no activity. So the
        // rate link only goes through once a browser is registered for the exact store URL.
        shadowOf(app()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app().getPackageName()));
        ResolveInfo browserInfo = new ResolveInfo();
        browserInfo.activityInfo = new android.content.pm.ActivityInfo();
        browserInfo.activityInfo.packageName = "com.example.browser";
        browserInfo.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(browser, browserInfo);
        about.rateapp.performClick();
        assertEquals("https", nextStarted().getData().getScheme());
    }

    @Test
    public void socialSharingNeedsTheAppInstalled() {
        AboutusFragment about = fragment(AboutusFragment.class);
        // Facebook is not installed, so tapping it shows a toast and starts nothing.
        about.facebook.performClick();
        assertEquals("This application is not installed in your device.", toast());
        assertNull(nextStarted());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Once WhatsApp is registered as installed, its button sends an ACTION_SEND aimed at that
        // package.
        shadowOf(app().getPackageManager()).installPackage(whatsapp);
        about.whatsapp.performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
    }
}
