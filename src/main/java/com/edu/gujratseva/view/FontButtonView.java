/*
 * Its constructor calls the shared font helper, which loads the typeface from assets again for
 * each inflated button.
 */
package com.edu.gujratseva.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

// Button drawn in the app font.
public class FontButtonView extends Button {

    public FontButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontTextView.applyFont(this);
    }
}
