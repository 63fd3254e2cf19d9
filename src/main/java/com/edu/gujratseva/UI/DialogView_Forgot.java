/*
 * A dialog that asks a question and reads the typed answer from the public txtAnswer field, with
 * OK and Cancel buttons whose labels and listeners the caller supplies. The views are looked up in
 * onCreate, so setQuestion and the two listener setters only work after the dialog has been shown;
 * called earlier, they reach null fields.
 */
package com.edu.gujratseva.UI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.edu.gujratseva.R;

public class DialogView_Forgot extends Dialog {
    private FrameLayout btn_exit_ok;
    private FrameLayout btn_exit_cancel;
    private TextView txt_exit_cancel;
    private TextView txt_exit_ok;
    private TextView txtQuestion;

    public EditText txtAnswer;

    public DialogView_Forgot(Context context) {
        super(context, R.style.AppCompatAlertDialogStyle);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forgot);

        this.txt_exit_cancel = findViewById(R.id.txt_exit_cancel);
        this.txt_exit_ok = findViewById(R.id.txt_exit_ok);
        this.btn_exit_ok = findViewById(R.id.btn_exit_ok);
        this.btn_exit_cancel = findViewById(R.id.btn_exit_cancel);

        this.txtQuestion = findViewById(R.id.txtQuestion);
        this.txtQuestion.setTypeface(null, Typeface.BOLD);
        this.txtAnswer = findViewById(R.id.txtAnswer);
    }

    public void setQuestion(String question) {
        this.txtQuestion.setText(question);
    }

    /**
     * id is a string resource id for the button label, not a view id; the listener goes on the
     * btn_exit_ok frame, not on the label.
     */
    public void setBtnOkListener(int id, View.OnClickListener listener) {
        this.txt_exit_ok.setText(id);
        this.btn_exit_ok.setOnClickListener(listener);
    }

    public void setBtnCancelListener(int id, View.OnClickListener listener) {
        this.txt_exit_cancel.setText(id);
        this.btn_exit_cancel.setOnClickListener(listener);
    }
}
