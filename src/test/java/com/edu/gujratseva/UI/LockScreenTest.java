/*
 * Robolectric tests of the lock screens, reached through the app's launcher activity, which must
 * be PasswordLock. They cover creating and confirming a PIN, unlocking with right, wrong and
 * edited PINs, and creating and unlocking a pattern. Further tests cover recovery through the
 * security question for both lock types, ad calls that never fill, and a lock screen left without
 * the code.
 */
package com.edu.gujratseva.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.edu.gujratseva.R;
import com.edu.gujratseva.Utils.AppLockingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.edu.gujratseva.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * Resolves the launcher entry from the package manager, so whichever activity the manifest
     * marks as launcher is tested, built with that same intent.
     */
    private Activity launch() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, launcher).setup().get();
    }

    private void savePin() {
        // The answer is saved as "Rice", and the recovery test below accepts "rICE" and "rice".
        prefs().edit().putString("pin_password", "1234").putString("question", "What is my favourite food?")
                .putString("answer", "Rice").apply();
    }

    @Test
    public void firstPinIsConfirmedAndSaved() throws Exception {
        Activity pinScreen = launch();
        assertTrue(pinScreen instanceof PasswordLock);
        TextView title = (TextView) pinScreen.findViewById(R.id.titleTextView);
        assertEquals("Create a new password", title.getText().toString());
        typePin(pinScreen, "1234");
        // The first entry only moves to the confirmation step; nothing is saved yet.
        assertEquals("Re Enter your password", title.getText().toString());
        typePin(pinScreen, "1234");
        // A matching confirmation saves the PIN and sets lock_type to 1 (the pattern test expects
        // 2). The security question screen follows and this screen finishes.
        assertEquals("1234", prefs().getString("pin_password", ""));
        assertEquals(1, prefs().getInt("lock_type", 0));
        assertEquals(SecurityQuestion.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(pinScreen.isFinishing());
    }

    @Test
    public void differentConfirmationIsRefused() throws Exception {
        Activity pinScreen = launch();
        typePin(pinScreen, "1234");
        typePin(pinScreen, "4321");
        assertEquals("Password not matched.", toast());
        // A mismatch saves nothing and leaves the screen open for another try.
        assertEquals("", prefs().getString("pin_password", ""));
        assertFalse(pinScreen.isFinishing());
    }

    @Test
    public void rightPinOpensMainScreenWrongPinClears() throws Exception {
        savePin();
        PasswordLock pinScreen = (PasswordLock) launch();
        typePin(pinScreen, "1111");
        assertEquals("Incorrect password.", toast());
        // A wrong PIN clears the entered dots and opens nothing.
        assertFalse(pinScreen.dot1.isSelected());
        assertNull(nextStarted());

        pinScreen.findViewById(R.id.oneTextview).performClick();
        pinScreen.findViewById(R.id.twoTextview).performClick();
        // Back removes the last digit, so "12" becomes "1" and the second dot is deselected.
        pinScreen.findViewById(R.id.backTextView).performClick();
        assertEquals("1", pinScreen.enteredPin);
        assertFalse(pinScreen.dot2.isSelected());
        // Clear empties the entry; the idle lets posted work finish before the check.
        pinScreen.findViewById(R.id.clearTextView).performClick();
        idle(300);
        assertEquals("", pinScreen.enteredPin);

        typePin(pinScreen, "1234");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void patternIsCreatedThenUnlocks() throws Exception {
        Activity pinScreen = launch();
        // changeType switches from PIN creation to pattern creation.
        pinScreen.findViewById(R.id.changeType).performClick();
        Intent toPattern = nextStarted();
        PatternLock patternScreen = Robolectric.buildActivity(PatternLock.class, toPattern).setup().get();
        // Three dots fall below the four-dot minimum. The four-dot stroke is then drawn twice, to
        // create and to confirm the pattern.
        draw(patternScreen.patternView, 1, 2, 3);
        assertEquals("Please choose atleast 4 dots.", toast());
        draw(patternScreen.patternView, 1, 2, 3, 6);
        draw(patternScreen.patternView, 1, 2, 3, 6);
        assertEquals(2, prefs().getInt("lock_type", 0));
        assertEquals(SecurityQuestion.class.getName(), nextStarted().getComponent().getClassName());

        // Saving a PIN adds the question while lock_type stays 2, so the launcher finishes at once
        // and forwards to PatternLock.
        savePin();
        Activity forwarding = launch();
        assertTrue(forwarding.isFinishing());
        PatternLock unlock = Robolectric.buildActivity(PatternLock.class, nextStarted()).setup().get();
        // Dots 7, 8, 9, 6 differ from the saved 1, 2, 3, 6, so the unlock is refused.
        draw(unlock.patternView, 7, 8, 9, 6);
        assertEquals("Incorrect pattern.", toast());
        assertNull(nextStarted());
        draw(unlock.patternView, 1, 2, 3, 6);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void forgottenPinIsAnsweredByTheSecurityQuestion() throws Exception {
        savePin();
        Activity pinScreen = launch();
        pinScreen.findViewById(R.id.forgetPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("What is my favourite food?", ((TextView) dialog.findViewById(R.id.txtQuestion)).getText().toString());
        EditText answer = (EditText) dialog.findViewById(R.id.txtAnswer);
        // Three tries: an empty answer, a wrong one, and the right one in different case.
        dialog.findViewById(R.id.txt_exit_ok1).performClick();
        assertEquals("Please enter your answer.", toast());
        answer.setText("bread");
        dialog.findViewById(R.id.txt_exit_ok1).performClick();
        assertEquals("Answer does not match.", toast());
        answer.setText("rICE");
        dialog.findViewById(R.id.txt_exit_ok1).performClick();
        Intent change = nextStarted();
        assertEquals(PasswordLock.class.getName(), change.getComponent().getClassName());
        // The right answer reopens PasswordLock with changePassword set and closes the dialog.
        assertTrue(change.getBooleanExtra("changePassword", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forgottenCodeWithoutQuestion() throws Exception {
        // A stored PIN without a question, then a pattern without one; both screens only show a
        // toast.
        prefs().edit().putString("pin_password", "1234").apply();
        launch().findViewById(R.id.forgetPassword).performClick();
        assertEquals("Security question is not set.", toast());
        prefs().edit().putString("pattern_password", "1236").putInt("lock_type", 2).apply();
        Activity patternScreen = Robolectric.buildActivity(PatternLock.class).setup().get();
        patternScreen.findViewById(R.id.forgetPassword).performClick();
        assertEquals("Security question is not set.", toast());
    }

    @Test
    public void forgottenPatternOpensPatternChange() throws Exception {
        savePin();
        prefs().edit().putString("pattern_password", "1236").putInt("lock_type", 2).apply();
        // With a pattern lock, the right answer opens PatternLock with changePassword set.
        Activity patternScreen = Robolectric.buildActivity(PatternLock.class).setup().get();
        patternScreen.findViewById(R.id.forgetPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtAnswer)).setText("rice");
        dialog.findViewById(R.id.txt_exit_ok1).performClick();
        Intent change = nextStarted();
        assertEquals(PatternLock.class.getName(), change.getComponent().getClassName());
        assertTrue(change.getBooleanExtra("changePassword", false));
    }

    @Test
    public void adsNeverFillAndTheScreensGoOn() throws Exception {
        savePin();
        PasswordLock pinScreen = (PasswordLock) launch();
        PatternLock patternScreen = Robolectric.buildActivity(PatternLock.class).setup().get();
        SelectPhotosGallery photos = Robolectric.buildActivity(SelectPhotosGallery.class).setup().get();
        SelectVideosGallery videos = Robolectric.buildActivity(SelectVideosGallery.class).setup().get();
        // Twenty ad requests per screen must leave the screens unchanged. No flag is set, nothing
        // finishes, and the PIN still opens MainActivity afterwards.
        for (int i = 0; i < 20; i++) {
            pinScreen.showAD();
            patternScreen.showAD();
            photos.showAD();
            videos.showAD();
        }
        idle(100);
        assertFalse(pinScreen.flag);
        assertFalse(PasswordLock.isNavigated || PatternLock.isNavigated);
        assertFalse(SelectPhotosGallery.isNavigated || SelectVideosGallery.isNavigated);
        assertFalse(patternScreen.isFinishing() || photos.isFinishing() || videos.isFinishing());
        typePin(pinScreen, "1234");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void lockScreenLeftWithoutCodeLocksAgain() throws Exception {
        savePin();
        // Pausing and stopping the screen without the code sets previousPackage to "package". That
        // value differs from any front package, so the service's next check locks Notes again; the
        // screen itself finishes.
        AppLockingService.previousPackage = "com.example.notes";
        Intent overApp = new Intent(app(), PasswordLock.class).putExtra("isOtherApp", true).putExtra("packagename", "com.example.notes");
        PasswordLock pinScreen = Robolectric.buildActivity(PasswordLock.class, overApp).setup().pause().stop().get();
        assertEquals("package", AppLockingService.previousPackage);
        assertTrue(pinScreen.isFinishing());
    }
}
