package com.edu.gujratseva.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

// TextView drawn in the app font (assets/Roboto-Regular.ttf).
public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    // Also used by FontEditText and FontButtonView.
    static void applyFont(TextView view) {
        view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "Roboto-Regular.ttf"));
    }
}
