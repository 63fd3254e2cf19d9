/*
 * Settings screen for the app lock. It switches the lock service on or off, opens the PIN or
 * pattern change screens, toggles pattern visibility and starts a reset through the security
 * question screen. All state is kept in the "AppLockPrefName" shared preferences: click handlers
 * write to them, and onResume reads lock_type back to show which lock is active. Each handler that
 * opens another screen first sets MainActivity.isNavigated.
 */
package com.edu.gujratseva.UI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.edu.gujratseva.R;
import com.edu.gujratseva.Utils.SwitchButton;
import com.edu.gujratseva.Utils.Utils;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;
import com.yarolegovich.lovelydialog.LovelySaveStateHandler;

import java.util.List;

public class SettingFragment extends Fragment {
    View rootView;
    LinearLayout pinType, patterntype, patternVisible, changepattern,resetLinearLayout;
    SharedPreferences prefs;
    CheckBox pinCheckbox, patternCheckbox, patternVisibleCheckbox;
    SwitchButton lockSwitch;
    private LovelySaveStateHandler saveStateHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.settingscreen, container, false);


        initView();


        return rootView;
    }

    public void initView() {

        // Must be loaded before any listener or onResume reads it. onCreateView calls this before
        // the fragment is resumed.
        prefs = getActivity().getSharedPreferences("AppLockPrefName", Context.MODE_PRIVATE);

        saveStateHandler = new LovelySaveStateHandler();

        lockSwitch = rootView.findViewById(R.id.lockSwitch);
        pinType = rootView.findViewById(R.id.pinType);
        patterntype = rootView.findViewById(R.id.patterntype);
        patternVisible = rootView.findViewById(R.id.patternVisible);
        changepattern = rootView.findViewById(R.id.changepattern);

        pinCheckbox = rootView.findViewById(R.id.pinCheckbox);
        patternCheckbox = rootView.findViewById(R.id.patternCheckbox);
        patternVisibleCheckbox = rootView.findViewById(R.id.patternVisibleCheckbox);
        resetLinearLayout=rootView.findViewById(R.id.resetLinearLayout);

        // A missing key counts as enabled, so the switch starts on for a new install.
        if (prefs.getBoolean("isLockEnabled", true)) {
            lockSwitch.setCheckedImmediately(true);
        } else {
            lockSwitch.setCheckedImmediately(false);
        }

        // Reads the switch's state after the click, then saves it and starts or cancels the lock
        // service to match. apply() writes in the background.
        lockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                if (((SwitchButton) v).isChecked()) {
                    editor.putBoolean("isLockEnabled", true);
                    Utils.startLockService(getActivity());
                } else {
                    editor.putBoolean("isLockEnabled", false);
                    Utils.cancelLockService(getActivity());
                }
                editor.apply();
            }
        });


        // Request codes 11 (PIN) and 12 (pattern) go through the fragment. The changePassword
        // extra opens the lock screen in change mode.
        pinType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.isNavigated = true;
                Intent intent = new Intent(getActivity(), PasswordLock.class);
                intent.putExtra("changePassword",true);
                startActivityForResult(intent, 11);

            }
        });
        patterntype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.isNavigated = true;
                Intent intent = new Intent(getActivity(), PatternLock.class);
                intent.putExtra("changePassword",true);
                startActivityForResult(intent, 12);
            }
        });

        // Stores the box state directly under "patternVisible".
        patternVisibleCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("patternVisible", true);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("patternVisible", false);
                    editor.apply();
                }
            }
        });

        changepattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.isNavigated = true;
                showMultiChoiceDialog();

            }
        });

        resetLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.isNavigated=true;
                Intent intent = new Intent(getActivity(), SecurityQuestion.class);
                intent.putExtra("isreset",true);
                // Started through the activity, so the result for request code 15 goes to the
                // activity, not this fragment.
                getActivity().startActivityForResult(
                        intent, 15);
            }
        });
    }

    /**
     * The chosen labels are joined with newlines and compared as a whole. Only a single choice of
     * exactly "Pin Lock" or "Pattern Lock" opens a screen, and picking both gives "Pin
     * Lock\nPattern Lock", which matches neither.
     */
    private void showMultiChoiceDialog() {
        String[] lockTypes = getResources().getStringArray(R.array.changepattern);
        new LovelyChoiceDialog(getActivity(), R.style.CheckBoxTintTheme)
                .setTopColorRes(R.color.colorPrimary)
                .setTitle(R.string.change)
                .setIcon(R.drawable.ic_lock)
                .setInstanceStateHandler(R.id.changepattern, saveStateHandler)
                .setItemsMultiChoice(lockTypes, new LovelyChoiceDialog.OnItemsSelectedListener<String>() {
                    @Override
                    public void onItemsSelected(List<Integer> positions, List<String> items) {
                        final String choice = TextUtils.join("\n", items);
                        if (choice.equals("Pin Lock")) {
                            MainActivity.isNavigated = true;
                            Intent intent = new Intent(getActivity(), PasswordLock.class);
                            intent.putExtra("changePassword",true);
                            startActivityForResult(intent, 11);
                        } else if (choice.equals("Pattern Lock")) {
                            MainActivity.isNavigated = true;
                            Intent intent = new Intent(getActivity(), PatternLock.class);
                            intent.putExtra("changePassword",true);
                            startActivityForResult(intent, 12);

                        }
                    }
                })
                .setConfirmButtonText(R.string.confirm)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // lock_type 2 means pattern. Any other value, including a missing key read as 1, shows the
        // PIN lock as active and hides the pattern visibility row. This runs in onResume so a
        // change made on the lock screens shows on return.
        if (prefs.getInt("lock_type", 1) == 2) {
            pinCheckbox.setChecked(false);
            patternCheckbox.setChecked(true);
            patternVisible.setVisibility(View.VISIBLE);
            if (prefs.getBoolean("patternVisible", false)) {
                patternVisibleCheckbox.setChecked(true);
            } else {
                patternVisibleCheckbox.setChecked(false);
            }
        } else {
            pinCheckbox.setChecked(true);
            patternCheckbox.setChecked(false);
            patternVisible.setVisibility(View.GONE);
        }
    }
}
