/*
 * Tests of the security-question screen and the forgot-password dialog. On SecurityQuestion a
 * question is chosen from an eight-item list in a dialog, an answer is typed and the done menu
 * item saves both to shared preferences, trimming the answer. After saving, the screen starts
 * MainActivity, or only closes when it was opened with isreset. A missing question or answer is
 * refused with a toast and nothing is stored. DialogView_Forgot is driven directly with listeners
 * the test supplies.
 */
package com.edu.gujratseva.UI;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.edu.gujratseva.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.edu.gujratseva.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecurityQuestionTest {

    /**
     * Opens the question dialog through the pinType view, checks that it lists eight questions and
     * clicks one. The position doubles as the item id because no row view is passed.
     */
    private void pickQuestion(SecurityQuestion screen, int position) {
        screen.findViewById(R.id.pinType).performClick();
        ListView questions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvQuestion);
        assertEquals(8, questions.getAdapter().getCount());
        questions.performItemClick(null, position, position);
    }

    @Test
    public void chosenQuestionAndAnswerAreSaved() {
        SecurityQuestion screen = Robolectric.buildActivity(SecurityQuestion.class).setup().get();
        pickQuestion(screen, 2);
        assertEquals("What is my favourite food?", ((TextView) screen.findViewById(R.id.txtSelectQuestion)).getText().toString());
        ((EditText) screen.findViewById(R.id.txtanswer)).setText(" Rice ");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.done));
        assertEquals("What is my favourite food?", prefs().getString("question", ""));
        assertEquals("Rice", prefs().getString("answer", ""));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void missingQuestionOrAnswerIsRefused() {
        SecurityQuestion screen = Robolectric.buildActivity(SecurityQuestion.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtanswer)).setText("Rice");
        // With no question picked yet, the question toast comes first.
        shadowOf(screen).clickMenuItem(R.id.done);
        assertEquals("Please enter security question.", toast());
        pickQuestion(screen, 0);
        // Even with "Rice" typed earlier, confirming after picking position 0 is refused for the
        // answer, and no question is stored.
        shadowOf(screen).clickMenuItem(R.id.done);
        assertEquals("Please enter security answer.", toast());
        assertEquals("", prefs().getString("question", ""));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void resetFromSettingsOnlyCloses() {
        prefs().edit().putString("question", "What is my lucky number?").putString("answer", "7").apply();
        Intent reset = new Intent(app(), SecurityQuestion.class).putExtra("isreset", true);
        SecurityQuestion screen = Robolectric.buildActivity(SecurityQuestion.class, reset).setup().get();
        // In reset mode the stored answer is filled in ahead of time.
        assertEquals("7", ((EditText) screen.findViewById(R.id.txtanswer)).getText().toString());
        pickQuestion(screen, 6);
        ((EditText) screen.findViewById(R.id.txtanswer)).setText("chess");
        shadowOf(screen).clickMenuItem(R.id.done);
        assertEquals("What is my favourite game?", prefs().getString("question", ""));
        // In reset mode, saving starts no screen and only finishes.
        assertNull(nextStarted());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotDialogReadsTheAnswer() {
        SecurityQuestion host = Robolectric.buildActivity(SecurityQuestion.class).setup().get();
        final DialogView_Forgot dialog = new DialogView_Forgot(host);
        dialog.show();
        dialog.setQuestion("What is my favourite color?");
        // A one-slot array lets the anonymous listener hand the typed answer back to the test.
        final String[] answered = new String[1];
        dialog.setBtnOkListener(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answered[0] = dialog.txtAnswer.getText().toString();
            }
        });
        dialog.setBtnCancelListener(R.string.permit_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        assertEquals("What is my favourite color?", ((TextView) dialog.findViewById(R.id.txtQuestion)).getText().toString());
        // The OK button shows the label passed to setBtnOkListener.
        assertEquals("Confirm", ((TextView) dialog.findViewById(R.id.txt_exit_ok)).getText().toString());
        dialog.txtAnswer.setText("blue");
        dialog.findViewById(R.id.btn_exit_ok).performClick();
        assertEquals("blue", answered[0]);
        dialog.findViewById(R.id.btn_exit_cancel).performClick();
        // The cancel listener given above dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
