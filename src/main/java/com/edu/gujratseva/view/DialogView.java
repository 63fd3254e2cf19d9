/*
 * A dialog that inflates a two-button prompt layout and lets the caller set the title, both button
 * labels and their click handlers; the views exist only after onCreate runs, which Android does on
 * the first show().
 */
package com.edu.gujratseva.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.edu.gujratseva.R;

public class DialogView extends Dialog {

    private TextView txt_exit_title, txt_exit_cancel, txt_exit_ok;
    private FrameLayout btn_exit_ok, btn_exit_cancel;

    public DialogView(Context context) {
        // The dialog style resource sets the window theme.
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);

        // The fields stay null until here, so calling any setter before show() throws a
        // NullPointerException.
        txt_exit_title = findViewById(R.id.txt_exit_title);
        txt_exit_cancel = findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = findViewById(R.id.txt_exit_ok);
        btn_exit_ok = findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = findViewById(R.id.btn_exit_cancel);
    }

    /**
     * msg is a string resource id, since setText(int) resolves resources.
     */
    public void setExitTitle(int msg) {
        txt_exit_title.setText(msg);
    }

    public void setBtnOkListener(int txt, View.OnClickListener listener) {
        txt_exit_ok.setText(txt);
        // Nothing here dismisses the dialog, so the listener must call dismiss() if the dialog
        // should close.
        btn_exit_ok.setOnClickListener(listener);
    }

    public void setBtnCancelListener(int txt, View.OnClickListener listener) {
        txt_exit_cancel.setText(txt);
        btn_exit_cancel.setOnClickListener(listener);
    }
}
