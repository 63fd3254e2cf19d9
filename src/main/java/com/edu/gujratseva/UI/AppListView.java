/*
 * Lists the launcher apps on the device, sorted by label and without this app, in a fast-scrolling
 * list backed by ApplicationList. During setup it also starts or cancels the lock service from a
 * saved preference. On API 22 and above it asks for usage access when that access is missing. All
 * of this sits in one try block, so a failure is only printed and the list may stay empty.
 */
package com.edu.gujratseva.UI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.edu.gujratseva.R;
import com.edu.gujratseva.Utils.Utils;
import com.edu.gujratseva.adapter.ApplicationList;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListView extends Fragment {
    View rootView;
    ListView listView;
    PackageManager packageManager;
    /**
     * Opened from the "AppLockPrefName" preferences file and read here for "isLockEnabled".
     */
    SharedPreferences prefs;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.applistview, container, false);
        initView();
        return rootView;
    }


    public void initView()
    {
        try{
            prefs = getActivity().getSharedPreferences("AppLockPrefName", Context.MODE_PRIVATE);
            packageManager = getActivity().getPackageManager();
            listView = rootView.findViewById(R.id.listView);

            Utils.isNetworkAvailable(getActivity());

            Intent main = new Intent(Intent.ACTION_MAIN, null);
            main.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> launchables = getActivity().getPackageManager().queryIntentActivities(main, 0);

            // CustomComparator reads packageManager, so it has to be assigned before this sort
            // runs.
            Collections.sort(launchables, new CustomComparator());

            // Hide this app from its own list
            for (ResolveInfo resolveInfo : launchables) {
                if (getActivity().getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                    launchables.remove(resolveInfo);
                    // Breaking right after the remove keeps the for-each loop from touching its
                    // iterator again, which would throw ConcurrentModificationException on the
                    // changed list.
                    break;
                }
            }

            ApplicationList applicationList = new ApplicationList(getActivity(), launchables);
            listView.setAdapter(applicationList);
            listView.setFastScrollEnabled(true);

            // The default is true, so a user who never changed the setting gets the lock service
            // started.
            if (prefs.getBoolean("isLockEnabled", true)) {
                Utils.startLockService(getActivity());
            }else{
                Utils.cancelLockService(getActivity());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (!Utils.checkUsageAccess(getActivity())) {
                    Utils.showUsageAccessDialog(getActivity());
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    public class CustomComparator implements Comparator<ResolveInfo> {

        @Override
        public int compare(ResolveInfo lhs, ResolveInfo rhs) {

            // Labels are loaded on every comparison and compared with String.compareTo, which is
            // case-sensitive: "Zoom" sorts before "apple" because uppercase letters have smaller
            // code units.
            return lhs.activityInfo.applicationInfo.
                    loadLabel(packageManager).toString().
                    compareTo(rhs.activityInfo.applicationInfo.loadLabel(packageManager).toString());

        }
    }

}
