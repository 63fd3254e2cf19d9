package com.edu.gujratseva.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

// TextView drawn in the app font (assets/Roboto-Regular.ttf).
public class FontTextView extends TextView {

    private static final String FONT_ASSET = "Roboto-Regular.ttf";
    private static Typeface appFont;

    public FontTextView(Context context) {
        super(context);
        applyFont(this);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    // Loads the font once and shares it with FontEditText and FontButtonView.
    static void applyFont(TextView view) {
        if (view.isInEditMode())
            return;
        synchronized (FontTextView.class) {
            if (appFont == null)
                appFont = Typeface.createFromAsset(view.getContext().getApplicationContext().getAssets(), FONT_ASSET);
        }
        view.setTypeface(appFont);
    }
}
