/*
 * Shows a four-digit PIN pad that can unlock the app, guard another app, or create or change the
 * PIN stored under "pin_password". When the saved lock type is 2 and no change was asked for, it
 * hands off at once to the pattern screen. Digits build up in enteredPin with four dots as
 * feedback. At the fourth digit, checkPin or changePin runs, and creating a PIN takes two matching
 * entries through tempPin. A correct PIN either closes the screen to reveal the guarded app or
 * moves on to the security-question or main screen. Digit taps may also load a full-screen ad from
 * one of two networks, and flag and isNavigated keep that ad from ending the lock screen.
 */
package com.edu.gujratseva.UI;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.lang.reflect.Method;
import java.util.Random;

public class PasswordLock extends Activity{
    TextView changeType;
    TextView forgetPassword, titleTextView;
    Button oneTextview;
    Button twoTextview;
    Button threeTextview;
    Button fourTextview;
    Button fiveTextview;
    Button sixTextview;
    Button sevenTextview;
    Button eightTextview;
    Button nineTextview;
    Button zeroTextview;
    Button backTextView;
    ImageButton clearTextView;
    SharedPreferences prefs;
    /**
     * Digits typed so far, from 0 to 4 characters; clearPressed resets it to empty after a 200 ms
     * delay.
     */
    String enteredPin = "";
    /**
     * Holds the first entry while a PIN is being created or changed; empty means the first entry
     * has not been given yet.
     */
    String tempPin = "";
    Handler handler;
    /**
     * True when launched to guard another app; it hides the title, skips starting the lock service
     * and makes Back go to the home screen.
     */
    boolean isOtherApp =  false;
    boolean changePassword = false;
    View dot1;
    View dot2;
    View dot3;
    View dot4;
    String packageName;
    ImageView imageApp;
    /**
     * Static so the ad listeners and onStop share it; true while an ad is covering this screen, so
     * onStop does not finish it. It is reset in onCreate.
     */
    public static boolean isNavigated;
    public static final int REQUEST_CODE = -1010101;
    boolean isCorrectPassword = false;

    private InterstitialAd admob_interstitial;
    com.facebook.ads.InterstitialAd fb_interstitial;
    /**
     * Becomes true once any ad has loaded; after that, digit taps stop requesting ads.
     */
    boolean flag=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        prefs = getSharedPreferences("AppLockPrefName",Activity.MODE_PRIVATE);
        handler = new Handler();
        canDrawOverlayViews(PasswordLock.this);
        isNavigated = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window w = this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        }
        // The extras decide the mode: "isOtherApp", "changePassword", and "packagename", whose
        // icon setIcon shows.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            isOtherApp = extras.getBoolean("isOtherApp", false);
            if(extras.containsKey("changePassword"))
                changePassword = extras.getBoolean("changePassword",false);
            packageName = extras.getString("packagename");
        }
        // lock type 2 is the pattern lock
        if(!changePassword && prefs.getInt("lock_type",1)==2){
            // The extras are copied so the pattern screen gets the same mode and package; the
            // return skips all PIN pad setup after finish.
            Intent intent = new Intent(PasswordLock.this,PatternLock.class);
            if(extras != null)
                intent.putExtras(extras);
            startActivity(intent);
            finish();
            return;
        }

        titleTextView = findViewById(R.id.titleTextView);
        oneTextview = findViewById(R.id.oneTextview);
        twoTextview = findViewById(R.id.twoTextview);
        threeTextview = findViewById(R.id.threeTextview);
        fourTextview = findViewById(R.id.fourTextview);
        fiveTextview = findViewById(R.id.fiveTextview);
        sixTextview = findViewById(R.id.sixTextview);
        sevenTextview = findViewById(R.id.sevenTextview);
        eightTextview = findViewById(R.id.eightTextview);
        nineTextview = findViewById(R.id.nineTextview);
        zeroTextview = findViewById(R.id.zeroTextview);
        backTextView = findViewById(R.id.backTextView);
        clearTextView = findViewById(R.id.clearTextView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            oneTextview.setBackgroundResource(R.drawable.ripple_pinlock);
            twoTextview.setBackgroundResource(R.drawable.ripple_pinlock);
            threeTextview.setBackgroundResource(R.drawable.ripple_pinlock);
            fourTextview.setBackgroundResource(R.drawable.ripple_pinlock);
            fiveTextview.setBackgroundResource(R.drawable.ripple_pinlock);
            sixTextview.setBackgroundResource(R.drawable.ripple_pinlock);
            sevenTextview.setBackgroundResource(R.drawable.ripple_pinlock);
            eightTextview.setBackgroundResource(R.drawable.ripple_pinlock);
            nineTextview.setBackgroundResource(R.drawable.ripple_pinlock);
            zeroTextview.setBackgroundResource(R.drawable.ripple_pinlock);
            clearTextView.setBackgroundResource(R.drawable.ripple_pinlock);
        }



        imageApp = findViewById(R.id.imageApp);


        changeType = findViewById(R.id.changeType);
        forgetPassword = findViewById(R.id.forgetPassword);
        changeType.setVisibility(View.INVISIBLE);
        forgetPassword.setVisibility(View.INVISIBLE);


        dot1 = findViewById(R.id.dot1);
        dot2 = findViewById(R.id.dot2);
        dot3 = findViewById(R.id.dot3);
        dot4 = findViewById(R.id.dot4);

        String password =prefs.getString("pin_password","");

        // A saved PIN, with no change requested, means unlock mode with the forgot option. An
        // empty saved PIN, or a change request, means create mode, where changeType lets the user
        // switch to a pattern instead.
        if(!changePassword && !TextUtils.isEmpty(password) ){
            forgetPassword.setVisibility(View.VISIBLE);
            changeType.setVisibility(View.INVISIBLE);

        }else{
            titleTextView.setText("Create a new password");
            changeType.setVisibility(View.VISIBLE);
            forgetPassword.setVisibility(View.INVISIBLE);
        }

        if(isOtherApp){
            titleTextView.setVisibility(View.GONE);
        }

        oneTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every digit except seven runs this check, so an ad is requested on each tap
                // until one loads.
                if (!flag) {
                    showAD();
                }

                buttonPressed("1");
            }
        });
        twoTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!flag) {
                    showAD();
                }

                buttonPressed("2");
            }
        });
        threeTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!flag) {
                    showAD();
                }

                buttonPressed("3");
            }
        });
        fourTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!flag) {
                    showAD();
                }

                buttonPressed("4");
            }
        });
        fiveTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!flag) {
                    showAD();
                }

                buttonPressed("5");
            }
        });
        sixTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!flag) {
                    showAD();
                }

                buttonPressed("6");
            }
        });
        sevenTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonPressed("7");
            }
        });
        eightTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               if (!flag) {
                   showAD();
               }

                buttonPressed("8");
            }
        });
        nineTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!flag) {
                    showAD();
                }

                buttonPressed("9");
            }
        });
        zeroTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!flag) {
                    showAD();
                }

                buttonPressed("0");
            }
        });
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPressed();
            }
        });
        changeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change flag is passed on so the pattern screen opens in the same create or
                // change mode; this screen is then closed.
                Intent intent = new Intent(PasswordLock.this,PatternLock.class);
                intent.putExtra("changePassword",changePassword);
                startActivityForResult(intent,12);
                finish();


            }
        });
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String question = prefs.getString("question","");
                final String ans = prefs.getString("answer","");

                // Recovery is offered only when both a question and an answer were saved earlier.
                if(!TextUtils.isEmpty(question) && !TextUtils.isEmpty(ans)){
                    // show dialog

                    final Dialog dialog = new Dialog(PasswordLock.this, android.R.style.Theme_Translucent_NoTitleBar);
                    dialog.setContentView(R.layout.row_dialog);

                    final FontEditText answerField = dialog.findViewById(R.id.txtAnswer);
                    FontTextView questionText = dialog.findViewById(R.id.txtQuestion);
                    FontButtonView cancel = dialog.findViewById(R.id.txt_exit_cancel1);
                    FontButtonView ok = dialog.findViewById(R.id.txt_exit_ok1);
                    questionText.setText(prefs.getString("question",null));


                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // The typed answer is trimmed and compared ignoring case, so "Blue "
                            // matches a stored "blue"; the stored answer itself is not trimmed.
                            String answer = answerField.getText().toString().trim();
                            if(TextUtils.isEmpty(answer)){
                                Toast.makeText(PasswordLock.this,"Please enter your answer.",Toast.LENGTH_LONG).show();
                                return;
                            }else if(answer.equalsIgnoreCase(ans)){
                                dialog.dismiss();
                                finish();

                                // open the screen to set a new password
                                if(prefs.getInt("lock_type", 1)== 2){
                                    Intent intent = new Intent(PasswordLock.this,PatternLock.class);
                                    // Opening the reset screen with changePassword true makes it
                                    // skip the pattern redirect and go straight to choosing a new
                                    // secret of the saved lock type.
                                    intent.putExtra("changePassword",true);
                                    startActivityForResult(intent,11);
                                }else{
                                    Intent intent = new Intent(PasswordLock.this,PasswordLock.class);
                                    intent.putExtra("changePassword",true);
                                    startActivityForResult(intent,12);
                                }
                            }else{
                                Toast.makeText(PasswordLock.this,"Answer does not match.",Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });

                    // Not cancelable, so only the OK and Cancel buttons close the dialog.
                    dialog.setCancelable(false);
                    dialog.show();
                }else{
                    Toast.makeText(PasswordLock.this,"Security question is not set.",Toast.LENGTH_LONG).show();
                    return;
                }

            }
        });

        // The icon is set and the lock service is started or stopped only after the PIN pad is
        // fully wired.
        setIcon();
        startLock();
    }

    /**
     * Below Lollipop this returns true without checking. Otherwise it asks
     * Settings.canDrawOverlays, which exists from API 23; on older devices the call throws
     * NoSuchMethodError, and the answer comes from the app-ops check instead.
     */
    public static boolean canDrawOverlayViews(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        try {
            return Settings.canDrawOverlays(context);
        }
        catch(NoSuchMethodError e) {
            return canDrawOverlaysUsingReflection(context);
        }
    }

    public static boolean canDrawOverlaysUsingReflection(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOp(op, uid, package) is looked up by reflection and returns an app-ops mode;
            // only MODE_ALLOWED counts as granted, and any exception gives false.
            Method dispatchMethod = AppOpsManager.class.getMethod("checkOp", new Class[] { int.class, int.class, String.class });
            //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
            int mode = (Integer)dispatchMethod.invoke(manager,
                    new Object[] { 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName() });
            return AppOpsManager.MODE_ALLOWED == mode;
        }
        catch (Exception e) {

        }
        return false;
    }


    /**
     * On Marshmallow and newer, this opens the system screen for granting overlay permission to
     * this package when it is not yet granted; the result comes back with REQUEST_CODE.
     */
    public void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            Settings.canDrawOverlays(this);
        }
    }

    public void setIcon(){

        try{
            // The work is posted to the main thread's queue, so it runs after onCreate returns. An
            // empty packageName falls back to this app's own icon, and an unknown package leaves
            // the layout's default image.
            Handler h = new Handler();
            h.post(new Runnable() {
                @Override
                public void run() {
                    try{

                        if(TextUtils.isEmpty(packageName)){
                            packageName = getPackageName();
                        }
                        final PackageManager pm = getPackageManager();
                        Drawable icon = pm.getApplicationIcon(packageName);
                        imageApp.setImageDrawable(icon);
                    }catch(PackageManager.NameNotFoundException e){
                        e.printStackTrace();
                    }
                }
            });
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }



    public void startLock(){
        // The service is managed only when the screen is not guarding another app. isLockEnabled
        // defaults to true, so a missing preference starts the service.
        if(!isOtherApp){
            if(prefs.getBoolean("isLockEnabled",true)){
                Utils.startLockService(this);
            }else{
                Utils.cancelLockService(this);
            }
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Leaving without a correct PIN, when the cause is not an ad, closes the screen so the
        // lock has to be passed again. previousPackage is set to the literal "package" before
        // closing.
        if(!isCorrectPassword && !isNavigated){
            AppLockingService.previousPackage = "package";
            finish();
        }
    }

    public void buttonPressed(String numberText){
        // Each digit is appended, and the dots are lit to match the new length. For example, "1",
        // "2", "3", "4" lights all four dots, then checks "1234". Lengths above four light nothing
        // and trigger no check.
        enteredPin = enteredPin+numberText;
        if(enteredPin.length()==1){

            dot1.setSelected(true);
        }else if(enteredPin.length()==2){
            dot1.setSelected(true);
            dot2.setSelected(true);
        }else if(enteredPin.length()==3){
            dot1.setSelected(true);
            dot2.setSelected(true);
            dot3.setSelected(true);
        }else if(enteredPin.length()==4){
            dot1.setSelected(true);
            dot2.setSelected(true);
            dot3.setSelected(true);
            dot4.setSelected(true);

            // check the pin
            if(changePassword){
                changePin();
            }else{
                checkPin();
            }

        }
    }



    public void checkPin(){
        // An empty saved PIN means no PIN exists yet, so this method runs the create flow instead
        // of a comparison.
        String savedPin = prefs.getString("pin_password", "");

        if(TextUtils.isEmpty(savedPin)){
            if(TextUtils.isEmpty(tempPin)){
                tempPin = enteredPin;
                // The PIN is cleared at once so the second entry starts empty; clearPressed only
                // resets the dots after its delay.
                enteredPin = "";
                clearPressed();
                titleTextView.setText("Re Enter your password");
                changeType.setVisibility(View.INVISIBLE);

            }else{
                // On a mismatch tempPin is kept, so each later entry is compared with the first
                // one. For example, entering 1234 then 1243 fails, and the next entry must be
                // 1234.
                if(enteredPin.equals(tempPin)){
                    // save the pin and mark pin (type 1) as the lock type
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("pin_password",enteredPin);
                    editor.putInt("lock_type",1);
                    editor.apply();
                    onCorrectPassword();

                }else {

                    // The shake and vibration sit in a try block, so a failure there still lets
                    // the toast and reset run.
                    try{
                        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                        findViewById(R.id.pointsLayout).startAnimation(shake); // starts animation
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(200);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }

                    Toast.makeText(this,"Password not matched.",Toast.LENGTH_LONG).show();
                    clearPressed();

                }
            }
        }else{
            if(enteredPin.equals(savedPin)){
                onCorrectPassword();

            }else{
                try{
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    findViewById(R.id.pointsLayout).startAnimation(shake); // starts animation
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(200);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                Toast.makeText(this,"Incorrect password.",Toast.LENGTH_LONG).show();
                clearPressed();
            }
        }
    }

    /**
     * Uses the same two-step entry as creation, but always, whatever PIN is saved. On a match it
     * saves the PIN as lock type 1, returns RESULT_OK and closes with no transition animation. On
     * a mismatch it keeps tempPin and clears only the current entry.
     */
    public void changePin(){
        if(TextUtils.isEmpty(tempPin)){
            tempPin = enteredPin;
            enteredPin = "";
            clearPressed();
            titleTextView.setText("Re Enter a new password");
            changeType.setVisibility(View.INVISIBLE);

        }else{
            if(enteredPin.equals(tempPin)){
                // password changed
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("pin_password",enteredPin);
                editor.putInt("lock_type",1);
                editor.apply();

                setResult(RESULT_OK);
                finish();
                overridePendingTransition(0,0);
            }else {
                Toast.makeText(this,"Password not matched.",Toast.LENGTH_LONG).show();
                clearPressed();

            }
        }
    }

    public void onCorrectPassword(){
        // Set first so onStop, which runs as the screen goes away, does not treat this exit as an
        // abandoned unlock.
        isCorrectPassword = true;
        // Guarding another app simply closes this screen to reveal that app. Otherwise the user
        // goes to the security-question setup if no question is saved yet, or to the main screen.
        if(isOtherApp){
            // go back to the app which launched this.
            finish();
        }else{
            String question = prefs.getString("question","");
            if(TextUtils.isEmpty(question)) {
                // ask the user to set a security question
                Intent intent = new Intent(PasswordLock.this, SecurityQuestion.class);
                startActivity(intent);
                finish();
            }else{
                Intent intent = new Intent(PasswordLock.this,MainActivity.class);
                startActivity(intent);
                finish();

            }
        }
    }

    public void clearPressed(){
        // The 200 ms delay leaves the fourth dot visible briefly before the pad resets; any digit
        // typed within that window is dropped when the reset runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enteredPin = "";
                dot1.setSelected(false);
                dot2.setSelected(false);
                dot3.setSelected(false);
                dot4.setSelected(false);
            }
        },200);
    }
    public void backPressed(){
        // Removes the last digit, clears all dots, then relights them from the new length. For
        // example, "123" becomes "12" and lights dots 1 and 2; an empty entry is left as it is.
        if(!TextUtils.isEmpty(enteredPin)){
            enteredPin = enteredPin.substring(0,enteredPin.length()-1);
            dot1.setSelected(false);
            dot2.setSelected(false);
            dot3.setSelected(false);
            dot4.setSelected(false);
            if(enteredPin.length()==1){
                dot1.setSelected(true);
            }else if(enteredPin.length()==2){
                dot1.setSelected(true);
                dot2.setSelected(true);
            }else if(enteredPin.length()==3){
                dot1.setSelected(true);
                dot2.setSelected(true);
                dot3.setSelected(true);
            }else if(enteredPin.length()==4){
                dot1.setSelected(true);
                dot2.setSelected(true);
                dot3.setSelected(true);
                dot4.setSelected(true);
                if(changePassword){
                    changePin();
                }else{
                    checkPin();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When guarding another app, Back sends the user to the home screen instead of into the
        // locked app; returning true consumes the key.
        if(isOtherApp){
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void showAD(){
        Random random = new Random();
        // nextInt(100) + 1 gives 1 to 100. The 50 even values choose AdMob, which is initialized
        // with the app id each time, and the 50 odd values choose the Facebook network.
        int ad = random.nextInt(100) + 1;

        if (ad % 2 == 0) {
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_id));
            admob_interstitial = newInterstitialAd();
            loadADMob();
        } else {

            showFBAD();
            Log.d("FacebookAds","PasswordLock Load");
        }
    }

    private InterstitialAd newInterstitialAd() {
        // When the ad loads, flag and isNavigated are set before it is shown, so the ad covering
        // the screen does not make onStop finish it; closing the ad clears isNavigated. A failed
        // load leaves flag false, so the next digit tap tries again.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                flag = true;
                isNavigated=true;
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

    private void showADMob() {

        // The ad is shown only when it exists and has finished loading; otherwise nothing happens.
        if (admob_interstitial != null && admob_interstitial.isLoaded()) {

            admob_interstitial.show();
        }
    }

    private void loadADMob() {
        // A plain request with no targeting options; the listener from newInterstitialAd shows the
        // ad when it arrives.
        AdRequest adRequest = new AdRequest.Builder()

                .build();
        admob_interstitial.loadAd(adRequest);
    }

    public void showFBAD(){

        try {
            // Any earlier Facebook ad is destroyed before it is replaced, so at most one instance
            // is held at a time.
            if (fb_interstitial != null) {
                fb_interstitial.destroy();
            }
            fb_interstitial = new com.facebook.ads.InterstitialAd(this,getString(R.string.fb_interstital));
            fb_interstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                    isNavigated = false;

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // As with AdMob, the flags are set before show, so onStop ignores the ad
                    // screen; dismissing the ad clears isNavigated. Errors leave flag false, so a
                    // later tap retries.
                    flag = true;
                    isNavigated=true;

                    fb_interstitial.show();

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            fb_interstitial.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {

        // Releases the Facebook ad if one was created; an AdMob ad needs no release here.
        if (fb_interstitial != null) {
            fb_interstitial.destroy();
        }

        super.onDestroy();
    }
}
