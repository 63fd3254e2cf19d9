package com.edu.gujratseva.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

// The on/off switch of the app list and the settings; a click flips it before the click listener runs.
public class SwitchButton extends Switch {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Sets the state without the thumb's animation.
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }
}
