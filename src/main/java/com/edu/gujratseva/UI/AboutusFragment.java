/*
 * Shows the app's about screen. It reads the installed version name into a label and wires six
 * rows to one shared click listener. That listener shares a store link, opens the store page,
 * starts a feedback email or passes the link to a social app. onCreateView inflates the layout
 * before calling initView, because every lookup goes through the view field. The listener tells
 * the rows apart by comparing the clicked view with the saved fields.
 */
package com.edu.gujratseva.UI;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.gujratseva.R;
import com.edu.gujratseva.Utils.Utils;

public class AboutusFragment extends Fragment {
    View view;

    LinearLayout shareapp,rateapp,feedback,facebook,twitter,whatsapp;
    TextView txtVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.aboutus, container, false);

        initView();
        return view;
    }

    public void initView() {

        shareapp=view.findViewById(R.id.shareapp);
        rateapp=view.findViewById(R.id.rateapp);
        feedback=view.findViewById(R.id.feedback);
        facebook=view.findViewById(R.id.facebook);
        twitter=view.findViewById(R.id.twitter);
        whatsapp=view.findViewById(R.id.whatsapp);
        txtVersion=view.findViewById(R.id.txtVersion);

        // All six rows share click_tool, and its onClick branches on view identity, so a row added
        // here needs its own branch there or clicks on it do nothing.
        shareapp.setOnClickListener(click_tool);
        rateapp.setOnClickListener(click_tool);
        feedback.setOnClickListener(click_tool);
        facebook.setOnClickListener(click_tool);
        twitter.setOnClickListener(click_tool);
        whatsapp.setOnClickListener(click_tool);


        // Flag 0 asks for the package's basic info, which includes versionName; if the lookup
        // throws, the label keeps whatever text the layout gave it.
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            String version = info.versionName;

            txtVersion.setText("Version : " + version);

        } catch (Exception e) {
        }
    }


    View.OnClickListener click_tool = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == shareapp) {
                // The shared text is the two string resources followed by a store URL ending in
                // this app's package name, each on its own line, offered through a chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.tag) + " \n" +
                        getResources().getString(R.string.download_tag) +" \n" +

                        "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                startActivity(Intent.createChooser(sharingIntent, "Share link!"));
            } else if(v == rateapp){
                Utils.OpenPlayStore(getActivity(), getActivity().getPackageName());
            }else if(v == feedback){
                // ACTION_SENDTO with a mailto: URI limits the choice to mail apps; the recipient
                // is the R.string.tag resource and the subject is the app name plus " for
                // feedback".
                Intent email = new Intent(Intent.ACTION_SENDTO);
                email.setType("text/plain");
                email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " for feedback");
                email.putExtra(Intent.EXTRA_TEXT, " ");
                email.setData(Uri.parse("mailto:" + getResources().getString(R.string.tag)));
                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(email);
            }else if (v == facebook) {
                // The three social rows differ only in the target package passed to
                // Utils.SharingToSocialMedia; each sends the same store link.
                Utils.SharingToSocialMedia(getActivity(), "com.facebook.katana", "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            }else if (v == twitter) {
                Utils.SharingToSocialMedia(getActivity(), "com.twitter.android", "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            }else if (v == whatsapp) {
                Utils.SharingToSocialMedia(getActivity(), "com.whatsapp", "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            }
        }
    };

}
