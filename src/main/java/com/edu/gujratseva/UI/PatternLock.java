/*
 * Shows a pattern grid that either checks a drawn pattern against the one saved in the
 * "AppLockPrefName" preferences, sets a first pattern, or replaces it, with the mode chosen by the
 * "isOtherApp" and "changePassword" intent extras. A drawn pattern reaches checkPin or changePin
 * as a string in enteredPin. Setting and changing both take two matching draws, with tempPin
 * holding the first one. A successful save writes "pattern_password" and sets "lock_type" to 2.
 * Every completed pattern also requests an interstitial ad from AdMob or Facebook at random. The
 * static isNavigated flag is raised while an ad covers the screen so that onStop does not close
 * the lock.
 */
package com.edu.gujratseva.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.com.eftimoff.patternview.PatternView;
import com.edu.gujratseva.R;
import com.edu.gujratseva.Utils.AppLockingService;
import com.edu.gujratseva.Utils.Utils;
import com.edu.gujratseva.view.FontButtonView;
import com.edu.gujratseva.view.FontEditText;
import com.edu.gujratseva.view.FontTextView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;

public class PatternLock extends Activity {
    private InterstitialAd admob_interstitial;
    ImageView imageApp;
    String packageName;
    TextView forgetPassword;
    TextView titleTextView;
    /**
     * enteredPin holds the string of the latest drawn pattern. tempPin holds the first draw during
     * setup or change, and while it is empty the user is still on the first step.
     */
    String enteredPin = "";
    String tempPin = "";
    PatternView patternView;
    SharedPreferences prefs;
    TextView changeType;
    /**
     * When true, the screen guards another app. The title is hidden, back goes to the home screen,
     * success only finishes, and the lock service is left alone.
     */
    boolean isOtherApp = false;
    boolean changePassword = false;
    /**
     * Static and written by the ad listeners: it is true from the moment an interstitial loads
     * until it closes, and onStop reads it to tell an ad from the user leaving.
     */
    public static boolean isNavigated = false;
    Handler handler;
    /**
     * Set by onCorrectPassword so the onStop that follows a successful unlock does not reset
     * AppLockingService.previousPackage.
     */
    boolean isCorrectPassword = false;
    com.facebook.ads.InterstitialAd fb_interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_patternlock);
        // setStatusBarColor only exists from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
// draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        // The static flag can still be true from an ad shown on an earlier instance, and it must
        // be cleared or this screen would never close on stop.
        isNavigated = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isOtherApp = extras.getBoolean("isOtherApp", false);
            // changePassword stays false unless the caller sends the extra. packageName may be
            // null, and setIcon handles that.
            if (extras.containsKey("changePassword")) {
                changePassword = extras.getBoolean("changePassword", false);
            }
            packageName = extras.getString("packagename");
        }
        prefs = getSharedPreferences("AppLockPrefName", MODE_PRIVATE);
        handler = new Handler();

        titleTextView = findViewById(R.id.titleTextView);
        patternView = findViewById(R.id.patternView);

        changeType = findViewById(R.id.changeType);
        forgetPassword = findViewById(R.id.forgetPassword);
        changeType.setVisibility(View.INVISIBLE);
        forgetPassword.setVisibility(View.INVISIBLE);
        imageApp = findViewById(R.id.imageApp);


        // An empty saved pattern means none has been set yet. Then the title asks the user to draw
        // one and the switch-to-PIN link is shown. The forgot link only appears when an existing
        // pattern is being verified.
        String patternPassword = prefs.getString("pattern_password", "");
        if (!changePassword && !TextUtils.isEmpty(patternPassword)) {
            forgetPassword.setVisibility(View.VISIBLE);
            changeType.setVisibility(View.INVISIBLE);
        } else {
            titleTextView.setText("Draw pattern to unlock");
            changeType.setVisibility(View.VISIBLE);
            forgetPassword.setVisibility(View.INVISIBLE);
        }

        if (isOtherApp) {
            titleTextView.setVisibility(View.GONE);
        }


        // The "patternVisible" preference hides the drawn trail only while verifying. While
        // setting or changing a pattern, the line always stays visible.
        if (!changePassword) {
            if (prefs.getBoolean("patternVisible", false)) {
                patternView.setInvisible();
            }
        }

        patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
            @Override
            public void onPatternDetected() {
                // An ad is requested for every completed pattern, including ones that the length
                // check below rejects.
                showAD();
                // Three dots or fewer are rejected. For example, a 3-dot pattern has size 3, so it
                // shows a toast, clears the grid and returns with enteredPin unchanged.
                if (patternView.getPattern().size() <= 3) {
                    Toast.makeText(PatternLock.this, "Please choose atleast 4 dots.", Toast.LENGTH_LONG).show();
                    patternView.clearPattern();
                    return;
                }
                enteredPin = patternView.getPatternString();

                // Change mode only saves and returns a result to the caller. Otherwise checkPin
                // handles both first-time setup and verification.
                if (changePassword) {
                    changePin();
                } else {
                    checkPin();
                }
            }
        });

        changeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the PIN screen in the same mode and finishes this one, so the PIN screen
                // takes its place.
                Intent intent = new Intent(PatternLock.this, PasswordLock.class);
                intent.putExtra("changePassword", changePassword);
                startActivityForResult(intent, 11);
                finish();

            }
        });

        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recovery needs both a saved question and a saved answer. If either is missing,
                // no dialog is shown.
                final String question = prefs.getString("question", "");
                final String ans = prefs.getString("answer", "");

                if (TextUtils.isEmpty(question) || TextUtils.isEmpty(ans)) {
                    Toast.makeText(PatternLock.this, "Security question is not set.", Toast.LENGTH_LONG).show();
                    return;
                }

                final Dialog dialog = new Dialog(PatternLock.this, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(R.layout.row_dialog);
                final FontEditText answerField = dialog.findViewById(R.id.txtAnswer);
                final FontTextView questionText = dialog.findViewById(R.id.txtQuestion);
                final FontButtonView txt_exit_cancel = dialog.findViewById(R.id.txt_exit_cancel1);
                FontButtonView okButton = dialog.findViewById(R.id.txt_exit_ok1);

                // set the question text of the custom dialog
                questionText.setText(prefs.getString("question", null));
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String ansText = answerField.getText().toString().trim();
                        if (TextUtils.isEmpty(ansText)) {
                            Toast.makeText(PatternLock.this, "Please enter your answer.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The trimmed input is compared without regard to case, so " Blue "
                        // matches a saved "blue".
                        if (ansText.equalsIgnoreCase(ans)) {
                            dialog.dismiss();
                            finish();
                            // A lock_type of 2 is the value checkPin and changePin write for a
                            // pattern. Any other value, including the default 1, opens the PIN
                            // screen instead. Either screen opens in change mode so the user can
                            // set a new secret.
                            if (prefs.getInt("lock_type", 1) == 2) {
                                Intent intent = new Intent(PatternLock.this, PatternLock.class);
                                intent.putExtra("changePassword", true);
                                startActivityForResult(intent, 11);
                            } else {
                                Intent intent = new Intent(PatternLock.this, PasswordLock.class);
                                intent.putExtra("changePassword", true);
                                startActivityForResult(intent, 12);
                            }
                        } else {
                            Toast.makeText(PatternLock.this, "Answer does not match.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // if button is clicked, close the custom dialog
                txt_exit_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so only the two buttons can close the recovery dialog.
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        setIcon();
        startLock();
    }


    /**
     * Posts the icon lookup to the main thread's queue, so it runs after onCreate returns. An
     * empty or null packageName falls back to this app's own icon. An unknown package is logged
     * and the image from the layout stays in place.
     */
    public void setIcon() {
        try {
            Handler handler = new Handler();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (TextUtils.isEmpty(packageName)) {
                            packageName = getPackageName();
                        }
                        final PackageManager pm = getPackageManager();
                        Drawable icon = pm.getApplicationIcon(packageName);
                        imageApp.setImageDrawable(icon);
                    } catch (final PackageManager.NameNotFoundException e) {

                        e.printStackTrace();
                    }

                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Only when guarding this app itself, this starts or cancels the lock service to match
     * "isLockEnabled", which defaults to on.
     */
    public void startLock() {
        if (!isOtherApp) {
            if (prefs.getBoolean("isLockEnabled", true)) {
                Utils.startLockService(PatternLock.this);
            } else {
                Utils.cancelLockService(PatternLock.this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving without unlocking, and not because of an ad, sets
        // AppLockingService.previousPackage to the literal "package" and finishes this screen. The
        // next visit then starts a fresh lock.
        if (!isCorrectPassword && !isNavigated) {
            AppLockingService.previousPackage = "package";
            finish();
        }

    }


    public void checkPin() {

        String savedPattern = prefs.getString("pattern_password", "");
        // No saved pattern means first-time setup: the first draw is stored, and a second matching
        // draw saves it.
        if (TextUtils.isEmpty(savedPattern)) {

            if (TextUtils.isEmpty(tempPin)) {
                // The first draw moves into tempPin and the grid is cleared for the second draw.
                // The PIN switch is hidden so the mode cannot change halfway through.
                tempPin = enteredPin;
                enteredPin = "";
                patternView.clearPattern();
                titleTextView.setText("Re Enter to confirm");
                changeType.setVisibility(View.INVISIBLE);
            } else if (enteredPin.equals(tempPin)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("pattern_password", enteredPin);
                editor.putInt("lock_type", 2);
                editor.apply();
                onCorrectPassword();
            } else {
                // On a mismatch tempPin is kept, so the user retries only the confirming draw.
                Toast.makeText(PatternLock.this, "Pattern not matched.", Toast.LENGTH_LONG).show();
                patternView.clearPattern();
            }


        } else {
            // Verification is a plain equality check of the pattern strings.
            if (enteredPin.equals(savedPattern)) {
                onCorrectPassword();
            } else {
                Toast.makeText(PatternLock.this, "Incorrect pattern.", Toast.LENGTH_LONG).show();
                patternView.clearPattern();
            }
        }
    }

    /**
     * Uses the same two-step confirmation as first-time setup. On a match it returns RESULT_OK to
     * the caller and closes without an exit animation instead of moving on to another screen.
     */
    public void changePin() {
        if (TextUtils.isEmpty(tempPin)) {
            tempPin = enteredPin;
            enteredPin = "";
            patternView.clearPattern();
            titleTextView.setText("Re Enter to confirm");
            changeType.setVisibility(View.INVISIBLE);
        } else if (enteredPin.equals(tempPin)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pattern_password", enteredPin);
            editor.putInt("lock_type", 2);
            editor.apply();
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, 0);
        } else {
            Toast.makeText(PatternLock.this, "Password not matched.", Toast.LENGTH_LONG).show();
            patternView.clearPattern();
        }
    }


    /**
     * The flag is set before finish so that onStop counts this exit as a success. Over another
     * app, finishing uncovers that app. For this app, the user goes to the security question
     * screen if none is saved, otherwise to the main screen.
     */
    public void onCorrectPassword() {
        isCorrectPassword = true;
        if (isOtherApp) {
            finish();
        } else {
            if (TextUtils.isEmpty(prefs.getString("question", ""))) {
                startActivity(new Intent(PatternLock.this, SecurityQuestion.class));
                finish();
            } else {
                startActivity(new Intent(PatternLock.this, MainActivity.class));
                finish();
            }


        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Over another app, back is consumed and sends the user to the home screen rather than to
        // the locked app behind.
        if (isOtherApp && keyCode == KeyEvent.KEYCODE_BACK) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void showAD() {
        Random random = new Random();
        // The number ranges from 1 to 100, which has 50 even values, so each network gets about
        // half the calls. For example, 42 picks AdMob and 7 picks Facebook.
        int number = (random.nextInt(100) + 1);
        if (number % 2 == 0) {
            // In this branch the SDK is initialised and a new interstitial is built on every call.
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_id));
            admob_interstitial = newInterstitialAd();
            loadADMob();
        } else {
            Log.d("FacebookAds", "PatternLock Load");
            showFBAD();
        }
    }

    /**
     * The listener shows the ad as soon as it loads. It raises isNavigated first so the onStop
     * caused by the ad does not finish the lock, and lowers it again on close. A failed load
     * leaves the flag untouched.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isNavigated = true;
                showADMob();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                isNavigated = false;
            }
        });
        return interstitialAd;
    }

    /**
     * Shows the ad only if an interstitial exists and reports that it is loaded.
     */
    private void showADMob() {
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            }
        }
    }

    private void loadADMob() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admob_interstitial.loadAd(adRequest);
    }

    /**
     * Any previous Facebook interstitial is destroyed first, so only one is held at a time. It
     * uses the same isNavigated handling as the AdMob path. Any exception during setup is logged,
     * and no ad is shown.
     */
    public void showFBAD() {
        try {
            if (fb_interstitial != null) {
                fb_interstitial.destroy();
            }
            fb_interstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_interstital));
            fb_interstitial.setAdListener(new InterstitialAdListener() {

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    isNavigated = false;
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    isNavigated = true;
                    fb_interstitial.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }
            });
            fb_interstitial.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the last Facebook interstitial before the activity is torn down.
        if (fb_interstitial != null) {
            fb_interstitial.destroy();
        }
        super.onDestroy();
    }
}
