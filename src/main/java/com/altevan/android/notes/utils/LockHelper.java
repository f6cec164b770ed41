/*
 * Shows one dialog that either registers a security question for a new lock pattern or checks the
 * stored answer to allow a reset. A non-empty newLockPattern selects set mode, which shows a
 * question spinner. Anything else selects reset mode, which shows the saved question as text. The
 * Save button checks the input and stores or compares values through PrefsHelper. On success it
 * dismisses the dialog and then calls onCorrectAnswer on the listener.
 */
package com.altevan.android.notes.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.altevan.android.notes.R;
import com.altevan.android.notes.ui.activities.SettingsActivity;

public class LockHelper {
  private static final String TAG = "LockHelper";

  public static void showSecurityQuestionDialog(final Context context, final String newLockPattern, final SettingsActivity.SettingsFragment.PatternAnswerListener patternAnswerListener) {
    Log.d(TAG, "showSecurityQuestionDialog() called with: context = [" + context + "], newLockPattern = [" + newLockPattern + "], patternAnswerListener = [" + patternAnswerListener + "]");

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    final View view = LayoutInflater.from(context).inflate(R.layout.dialog_security_question, null, false);
    builder.setView(view);

    // The views are looked up after show, but on the inflated layout itself, which already holds
    // them.
    final AlertDialog dialog = builder.create();
    dialog.show();

    final AppCompatSpinner spSecurityQuestion = view.findViewById(R.id.spSecurityQuestion);

    final TextInputEditText etSecurityAnswer = view.findViewById(R.id.etSecurityAnswer);
    final Button btnSave = view.findViewById(R.id.btnSave);
    final TextView tvSecurityQuestionTitle = view.findViewById(R.id.tvSecurityQuestionTitle);

    final TextView tvSecurityQuestion = view.findViewById(R.id.tvSecurityQuestion);

    if (newLockPattern != null && !newLockPattern.isEmpty()) {
      // new lock pattern is getting set
      btnSave.setText(R.string.save);
      tvSecurityQuestionTitle.setText("Set a security question to reset your lock pattern");
      tvSecurityQuestion.setVisibility(View.GONE);
      spSecurityQuestion.setVisibility(View.VISIBLE);
    } else {
      btnSave.setText(R.string.reset);
      tvSecurityQuestionTitle.setText("Answer the security question to reset");
      tvSecurityQuestion.setText(PrefsHelper.getLockPatternSecurityQuestion(context));
      tvSecurityQuestion.setVisibility(View.VISIBLE);
      spSecurityQuestion.setVisibility(View.GONE);
    }

    // Index 0 is a prompt, not a question, and the click handler rejects any selection below 1.
    final String[] spItems = {"Select security question",
        "In what city or town does your nearest sibling live?",
        "What time of the day were you born? (hh:mm)", "What is your dream job?",
        "What was your childhood nickname?", "What was the model of your first car?"
    };
    spSecurityQuestion.setAdapter(
        new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, spItems) {
          @Override
          public View getDropDownView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final TextView item = (TextView) (convertView == null ?
                LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false) : convertView);
            item.setText(spItems[position]);
            // setSingleLine(false) is posted to the view's queue, so it runs later on the UI
            // thread, after the row has been handed back to the spinner. This lets long questions
            // wrap.
            item.post(new Runnable() {
              @Override
              public void run() {
                item.setSingleLine(false);
              }
            });
            return item;
          }
        }
    );

    btnSave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The mode is worked out from newLockPattern again, matching the layout chosen above.
        if (newLockPattern != null && !newLockPattern.isEmpty()) {
          if (spSecurityQuestion.getSelectedItemPosition() < 1) {
            Toaster.toast(context, "Select a security question");
          } else {
            String answer = etSecurityAnswer.getText().toString();
            // Any non-empty answer is accepted. The pattern, the spinner's question text and the
            // answer are saved together, so reset mode later shows exactly that question.
            if (answer.length() > 0) {
              PrefsHelper.setLockPattern(context, newLockPattern);
              PrefsHelper.setLockPatternSecurityQuestion(context, spSecurityQuestion.getSelectedItem().toString());
              PrefsHelper.setLockPatternSecurityAnswer(context, answer);

              Log.d(TAG, "onClick: pattern and security question saved to sharedPref");
              dialog.dismiss();
              patternAnswerListener.onCorrectAnswer();
            } else
              Toaster.toast(context, "Enter an answer");
          }
        } else {
          String answer = etSecurityAnswer.getText().toString();
          // The match is exact and case-sensitive with no trimming, so 'blue ' does not match
          // 'blue'.
          if (answer.equals(PrefsHelper.getLockPatternSecurityAnswer(context))) {
            dialog.dismiss();
            patternAnswerListener.onCorrectAnswer();
          } else {
            Toaster.toast(context, "Incorrect answer!");
          }
        }
      }
    });
  }
}
