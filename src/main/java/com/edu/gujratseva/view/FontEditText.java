/*
 * Its constructor calls the shared font helper, which loads the typeface from assets again for
 * each inflated field.
 */
package com.edu.gujratseva.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

// EditText drawn in the app font.
public class FontEditText extends EditText {

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontTextView.applyFont(this);
    }
}
