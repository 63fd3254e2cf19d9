/*
 * List adapter showing launchable apps, each with a lock switch. The locked set is one string
 * under "lockedApp" in "AppLockPrefName", each package followed by "##", as in "com.a##com.b##". A
 * switch click edits the adapter's copy of that string, saves it, publishes it to
 * AppLockingService and starts or stops the service. It also indexes rows by the letters A to Z
 * for fast scrolling.
 */
package com.edu.gujratseva.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.edu.gujratseva.R;
import com.edu.gujratseva.Utils.AppLockingService;
import com.edu.gujratseva.Utils.SwitchButton;
import com.edu.gujratseva.Utils.Utils;

import java.util.List;

public class ApplicationList extends BaseAdapter implements SectionIndexer {

    Context context;
    LayoutInflater inflater = null;
    /**
     * Read once in the constructor; afterwards this field is the copy every toggle edits and
     * writes back, so changes made elsewhere are not seen.
     */
    String lockedApp;
    SharedPreferences prefs;
    List<ResolveInfo> pkgAppsList;
    /**
     * Created on the thread that builds the adapter, which must have a Looper; posted icon loads
     * run there.
     */
    Handler mHandler = new Handler();
    public static String mIndexSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public ApplicationList(Context context, List<ResolveInfo> filteredPackageNames) {
        this.context = context;
        this.pkgAppsList = filteredPackageNames;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = context.getSharedPreferences("AppLockPrefName", Context.MODE_PRIVATE);
        lockedApp = prefs.getString("lockedApp", "");
    }

    @Override
    public int getCount() {
        return pkgAppsList.size();
    }

    @Override
    public Object getItem(int position) {
        PackageManager packageManager = this.context.getPackageManager();
        return pkgAppsList.get(position).activityInfo.applicationInfo.loadLabel(packageManager).toString();
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_apps, null);
            viewHolder = new ViewHolder();
            viewHolder.appIcon = view.findViewById(R.id.appIcon);
            viewHolder.appName = view.findViewById(R.id.appName);
            viewHolder.switchButton = view.findViewById(R.id.switchButton);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final ResolveInfo app = pkgAppsList.get(i);
        final PackageManager packageManager = this.context.getPackageManager();
        final String appName = app.activityInfo.applicationInfo.loadLabel(packageManager).toString();
        final String packageName = app.activityInfo.packageName;

        viewHolder.appName.setText(appName);
        // Loading the icon is posted to the handler queue so the row is returned without waiting
        // for it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Drawable icon = app.activityInfo.applicationInfo.loadIcon(packageManager);
                viewHolder.appIcon.setImageDrawable(icon);
            }
        });


        // Prefixing "##" wraps every entry in "##" on both sides. For "com.a##com.ab##", searching
        // "##com.a##" matches only com.a and never com.ab.
        if (!TextUtils.isEmpty(lockedApp) && ("##" + lockedApp).contains("##" + packageName + "##"))
            viewHolder.switchButton.setCheckedImmediately(true);
        else
            viewHolder.switchButton.setCheckedImmediately(false);

        // Replaced on each bind, so the listener always captures the package now shown in this
        // recycled row.
        viewHolder.switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing flag counts as enabled.
                boolean isLockEnabled = prefs.getBoolean("isLockEnabled", true);
                SwitchButton switchButton = (SwitchButton) v;
                if (switchButton.isChecked()) {
                    // The click has already flipped the switch, so each refusal below sets it back
                    // to off before returning.
                    if (!isLockEnabled) {
                        Utils.enableLockServiceDialog(context);
                        viewHolder.switchButton.setCheckedImmediately(false);
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && !Utils.checkUsageAccess(context)) {
                        Utils.showUsageAccessDialog(context);
                        viewHolder.switchButton.setCheckedImmediately(false);
                        return;
                    }
                    // Appending keeps the format: "com.a##" becomes "com.a##com.b##".
                    lockedApp += packageName + "##";
                } else {
                    // Removal example: "##com.a##com.b##" with com.b removed gives "##com.a##",
                    // and substring(2) leaves "com.a##". Removing the only entry turns "##com.a##"
                    // into "##", and then into "".
                    if (!TextUtils.isEmpty(lockedApp))
                        lockedApp = ("##" + lockedApp).replace("##" + packageName + "##", "##").substring(2);
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("lockedApp", lockedApp);
                editor.apply();
                Log.d("PACKAGE", lockedApp);

                AppLockingService.lockedApp = lockedApp;
                // With the lock enabled, an emptied list stops the service, and any other list
                // (re)starts it with the new value.
                if (prefs.getBoolean("isLockEnabled", true)) {
                    if (TextUtils.isEmpty(AppLockingService.lockedApp)) {
                        Utils.cancelLockService(context);
                    } else {
                        Utils.startLockService(context);
                    }
                } else if (switchButton.isChecked()) {
                    Utils.enableLockServiceDialog(context);
                }
            }
        });

        return view;
    }

    @Override
    public Object[] getSections() {
        // One section per letter: 26 single-character strings, A to Z.
        String[] sections = new String[mIndexSections.length()];
        for (int i = 0; i < mIndexSections.length(); i++)
            sections[i] = String.valueOf(mIndexSections.charAt(i));
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans from the requested letter back toward A and returns the first item whose label
        // starts with that letter. Example: requesting "C" with no C apps tries B, then A, and
        // gives 0 if none match. The test is case-sensitive, so labels starting in lowercase never
        // match.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (TextUtils.equals(String.valueOf(getItem(j).toString().charAt(0)), String.valueOf(mIndexSections.charAt(i)))) {
                    return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    /**
     * Caches row views in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView appIcon;
        TextView appName;
        SwitchButton switchButton;
    }
}
