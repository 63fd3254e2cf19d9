/*
 * Static helpers shared across screens: string and int settings in the default shared preferences,
 * opening the store or a share target, a connectivity check, and starting and stopping the lock
 * service. The lock path reads a package list from the "AppLockPrefName" preferences and sets it
 * on AppLockingService's static field. With usage access on API 22+, it then starts the service
 * directly; below API 22 it schedules a repeating alarm instead. cancelLockService undoes
 * whichever path the API level selects. Both dialogs feed back into this path: one stores the
 * enabled flag and starts the service, the other opens the usage-access settings screen.
 */
package com.edu.gujratseva.Utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.gujratseva.R;
import com.edu.gujratseva.UI.MainActivity;
import com.edu.gujratseva.view.DialogView;

import java.util.Calendar;

public class Utils {

    // Function to store a value in Store (value is String.)
    public static void setPref(Context context, String key, String value) {
        // commit() writes synchronously, so the value is on disk when this returns, unlike the
        // apply() calls later in this class.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    // Function to get value from Store(default value is String.)
    public static String getPref(Context ctx, String key, String def) {
        // Returns def when the key is absent, but throws ClassCastException if the key holds a
        // non-string value, such as one written by the int overload.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getString(key, def);
    }

    // Function to store a value in Store (value is Integer.)
    public static void setPref(Context context, String key, int value) {
        // Writes to the same preference file as the string overloads, so one key must always be
        // used with one type.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    // Function to get value from Store(default value is Integer.)
    public static int getPref(Context ctx, String key, int def) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getInt(key, def);
    }

    /**
     * Does nothing but cancel when the stored list is empty, so callers can call this after any
     * change to the list.
     */
    public static void startLockService(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppLockPrefName", Context.MODE_PRIVATE);
        String lockedApp = prefs.getString("lockedApp", "");
        if (TextUtils.isEmpty(lockedApp)) {
            cancelLockService(context);
            return;
        }
        // Set before either start path below, so the service's list is already current when it
        // runs.
        AppLockingService.lockedApp = lockedApp;

        // On API 22+ the service needs usage access; older versions are polled by a repeating alarm
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || checkUsageAccess(context)) {
            // The outer test passes below API 22 or when access is granted, and this test selects
            // only the "API 22+ with access" case. Examples: API 21 takes the alarm branch, and
            // API 23 with access calls startService. API 23 without access fails the outer test,
            // so nothing starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && checkUsageAccess(context)) {
                Intent mServiceIntent = new Intent(context, AppLockingService.class);
                context.startService(mServiceIntent);
            } else {
                Intent runService = new Intent(context, AppLockingService.class);
                // Request code 0 with no flags; cancelLockService builds an identical
                // PendingIntent so AlarmManager can match and cancel this alarm.
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, runService, 0);

                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                int intervalMillis = 500;
                // The first run is now, then every 500 ms even while the device sleeps; from API
                // 19 repeating alarms are inexact, so the real spacing can be longer.
                manager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), intervalMillis, pendingIntent);
            }

        }
    }

    /**
     * The market: URI needs a store app to handle it; if none exists, it falls back to the web
     * page, and if that has no handler either, the second exception propagates.
     */
    public static void OpenPlayStore(Activity mContext, String appPackageName) {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }


    /**
     * The shared text always links to this app's own package; packagename only chooses which app
     * receives the share.
     */
    public static void SharingToSocialMedia(Activity mContext, String packagename, String name) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.tag) + " \n" + mContext.getResources().getString(R.string.download_tag) + " \nhttps://play.google.com/store/apps/details?id=" + mContext.getPackageName());

        // Checked first because starting an intent bound to a missing package would throw
        // ActivityNotFoundException.
        if (appInstalledOrNot(packagename, mContext)) {
            sendIntent.setPackage(packagename);
            mContext.startActivity(sendIntent);
        } else {
            Toast.makeText(mContext, "This application is not installed in your device.", Toast.LENGTH_LONG).show();
        }
    }

    /*
    * This method will be used to check whether internet is available or not*/
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Takes a package name despite the parameter name, and is true exactly when the package
     * manager resolves it.
     */
    public static boolean appInstalledOrNot(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Chooses by API level alone, matching the branch startLockService would have taken on the
     * same device.
     */
    public static void cancelLockService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent mServiceIntent = new Intent(context, AppLockingService.class);
            context.stopService(mServiceIntent);
        } else {
            Intent runService = new Intent(context, AppLockingService.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, runService, 0);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(pendingIntent);
        }
    }

    /**
     * Reads the usage-stats app-op for this app's own uid. Only MODE_ALLOWED counts, so the
     * default or ignored modes and any exception all give false.
     */
    public static boolean checkUsageAccess(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The cancel button only closes the dialog. OK saves isLockEnabled as true and calls
     * startLockService, which still requires a non-empty list and, on API 22+, usage access.
     */
    public static void enableLockServiceDialog(final Context context) {
        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.enable_service);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Only outside touches are blocked; the back key can still close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        TextView cancel = alertDialog.findViewById(R.id.cancel);
        TextView okButton = alertDialog.findViewById(R.id.okButton);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = context.getSharedPreferences("AppLockPrefName", Context.MODE_PRIVATE);
                Editor editor = prefs.edit();
                editor.putBoolean("isLockEnabled", true);
                // apply() updates the in-memory preferences at once, so startLockService and the
                // adapter see the new flag even before the disk write ends.
                editor.apply();
                Utils.startLockService(context);
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Offers to open usage-access settings, needed for startLockService to start the service on
     * API 22+.
     */
    public static void showUsageAccessDialog(final Context context) {
        final DialogView exitDialog = new DialogView(context);
        exitDialog.show();
        exitDialog.setExitTitle(R.string.permit_access);
        exitDialog.setBtnOkListener(R.string.permit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startService(new Intent(context, OverlayPermission.class));
                MainActivity.isNavigated = true;
                // Starts the overlay service and sets the navigation flag before leaving for the
                // system settings screen.
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                context.startActivity(intent);
                exitDialog.dismiss();
            }
        });

        exitDialog.setBtnCancelListener(R.string.permit_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
    }
}
