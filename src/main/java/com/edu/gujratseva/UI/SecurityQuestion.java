/*
 * Lets the user pick one of a fixed list of recovery questions and type an answer, both stored in
 * the same "AppLockPrefName" preferences under "question" and "answer" that the lock screen reads
 * for recovery. Saved values are filled in on open. Tapping the row opens a dialog listing the
 * questions through MyAdapter. Done checks both fields, saves them, and then opens the main screen
 * unless the "isreset" extra is set. The static isNavigated flag marks deliberate exits, and
 * onStop closes the screen with RESULT_OK on any other kind of exit.
 */
package com.edu.gujratseva.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.edu.gujratseva.R;

import java.util.ArrayList;

public class SecurityQuestion extends AppCompatActivity {
    LinearLayout pinType;
    SharedPreferences prefs;
    TextView txtSelectQuestion;
    EditText txtanswer;
    String question, answer;
    ArrayList<ObjQuestion> questionArrayList;
    /**
     * Static flag raised just before each deliberate exit (up, back, Done) and cleared at the end
     * of every onStop.
     */
    public static boolean isNavigated;
    String selectedQuestion;
    MyAdapter myAdapter;
    /**
     * Read from the "isreset" extra. When true, Done only closes the screen instead of opening the
     * main screen.
     */
    boolean isReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_question);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Security Question");
        prefs = getSharedPreferences("AppLockPrefName", MODE_PRIVATE);
        isNavigated = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isReset = extras.getBoolean("isreset", false);
        }

        pinType = findViewById(R.id.pinType);
        txtSelectQuestion = findViewById(R.id.txtSelectQuestion);
        txtanswer = findViewById(R.id.txtanswer);

        // The adapter must exist before QuestionList, which fills it.
        myAdapter = new MyAdapter(getApplicationContext());
        QuestionList();

        question = prefs.getString("question", "");
        answer = prefs.getString("answer", "");

        // Fills in the saved question and answer with the cursor at the end. It also seeds
        // selectedQuestion, so Done works without reopening the list.
        if (!TextUtils.isEmpty(question)) {
            txtSelectQuestion.setText(question);
            txtanswer.setText(answer);
            txtanswer.setSelection(txtanswer.getText().length());
            selectedQuestion = question;
        }

        pinType.setOnClickListener(click_arrow_down);

    }

    View.OnClickListener click_arrow_down = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showQuestion();
        }
    };


    /**
     * Builds the eight fixed questions and copies them into the adapter. The dialog's click
     * handler indexes this same list by position, so both must keep the same order.
     */
    public void QuestionList() {
        questionArrayList = new ArrayList<ObjQuestion>();
        ObjQuestion objQuestion = new ObjQuestion("What is my lucky number?");
        questionArrayList.add(objQuestion);
        objQuestion = new ObjQuestion("What is my favourite movie?");
        questionArrayList.add(objQuestion);
        objQuestion = new ObjQuestion("What is my favourite food?");
        questionArrayList.add(objQuestion);
        objQuestion = new ObjQuestion("What is my favourite teacher’s name?");
        questionArrayList.add(objQuestion);
        objQuestion = new ObjQuestion("What is my favourite color?");
        questionArrayList.add(objQuestion);
        objQuestion = new ObjQuestion("What is my favourite profession?");
        questionArrayList.add(objQuestion);
        objQuestion = new ObjQuestion("What is my favourite game?");
        questionArrayList.add(objQuestion);
        objQuestion = new ObjQuestion("What is the last 4 number of my ID card?");
        questionArrayList.add(objQuestion);
        myAdapter.addAll(questionArrayList);
    }


    public class ObjQuestion {
        public String question;

        public ObjQuestion(String question) {
            this.question = question;
        }
    }

    public void showQuestion() {
        // A new dialog is built on each tap but reuses the single adapter. The window is sized to
        // wrap its content after show().
        final Dialog dialog = new Dialog(SecurityQuestion.this, R.style.dialog);
        final Window dialogWindow = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        ListView lvQuestion = dialogWindow.findViewById(R.id.lvQuestion);
        lvQuestion.setAdapter(myAdapter);

        lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i,
                                    long l) {

                // Choosing a question other than the saved one clears the answer, and choosing the
                // saved one again restores its answer. The comparison ignores case. When nothing
                // has been saved, question is "", so every choice clears the answer.
                txtSelectQuestion.setText(questionArrayList.get(i).question);
                selectedQuestion = questionArrayList.get(i).question;
                if (!question.equalsIgnoreCase(questionArrayList.get(i).question)) {
                    txtanswer.setText("");
                } else {
                    txtanswer.setText(answer);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.correct_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                isNavigated = true;
                finish();
                return true;
            case R.id.done:
                String ans = txtanswer.getText().toString().trim();
                // Done needs a chosen question and a non-empty trimmed answer. Returning false
                // keeps the screen open.
                if (TextUtils.isEmpty(selectedQuestion)) {
                    Toast.makeText(SecurityQuestion.this, "Please enter security question.", Toast.LENGTH_LONG).show();
                    return false;
                }

                if (TextUtils.isEmpty(ans)) {
                    Toast.makeText(SecurityQuestion.this, "Please enter security answer.", Toast.LENGTH_LONG).show();
                    return false;
                }

                // The answer is saved trimmed, which matches the trimmed, case-insensitive
                // comparison on the lock screen.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("question", selectedQuestion);
                editor.putString("answer", ans);
                editor.apply();
                isNavigated = true;
                // Outside reset mode this is the first-time flow, so the user continues to the
                // main screen.
                if (!isReset)
                    startActivity(new Intent(SecurityQuestion.this, MainActivity.class));
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Item ids are positions. getView reuses recycled rows through a ViewHolder stored in the
     * row's tag, and any error while binding the text is ignored.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private ArrayList<ObjQuestion> data = new ArrayList<ObjQuestion>();

        public MyAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public ObjQuestion getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getCount() {

            return data.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.raw_question, null);
                holder.txtquestion = convertView.findViewById(R.id.txtquestion);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                holder.txtquestion.setText(data.get(position).question);
            } catch (Exception e) {
            }
            return convertView;
        }

        /**
         * Replaces the contents rather than appending, then refreshes the list.
         */
        public void addAll(ArrayList<ObjQuestion> results) {
            try {
                data.clear();
                data.addAll(results);
            } catch (Exception e) {
            }

            notifyDataSetChanged();
        }

        public class ViewHolder {
            TextView txtquestion;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any exit not marked as deliberate, such as home or another app coming to the front,
        // closes the screen with RESULT_OK. The flag is then cleared so the next stop is judged on
        // its own.
        if (!isNavigated) {
            setResult(RESULT_OK);
            finish();
        }
        isNavigated = false;
    }

    @Override
    public void onBackPressed() {
        // Back counts as a deliberate exit, so onStop does not treat it as leaving the app.
        isNavigated = true;
        super.onBackPressed();
    }


}
