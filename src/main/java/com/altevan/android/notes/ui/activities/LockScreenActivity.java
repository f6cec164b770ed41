/*
 * Shows a pattern-lock grid and runs every flow from the single onComplete callback, choosing the
 * flow by intent extras. From settings, it either confirms and replaces the stored pattern or sets
 * a first one. Otherwise it locks or unlocks the note at the given list position. The stored
 * pattern is read once in onCreate into lockPattern, and each finished drawing goes into
 * newLockPattern before the branches compare them. Outcomes are saved through PrefsHelper or
 * returned with setResult, using an Intent that echoes the caller's position and should-open-note
 * extras and adds an isLocked flag.
 */
package com.altevan.android.notes.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.altevan.android.notes.R;
import com.altevan.android.notes.utils.LockHelper;
import com.altevan.android.notes.utils.PrefsHelper;
import com.altevan.android.notes.utils.Toaster;

import java.util.List;

public class LockScreenActivity extends AppCompatActivity {

  public static final String ARG_IS_FROM_SETTINGS = "is_from_settings";

  public static final String ARG_IS_RESET = "is_reset";
  public static final String ARG_SHOULD_OPEN_NOTE = "should_open_note";
  private static final String TAG = "LockScreenActivity";
  @BindView(R.id.pattern_lock_view)
  PatternLockView patternLockView;
  @BindView(R.id.btnSave)
  Button btnSave;
  /**
   * Holds the pattern read from preferences. It stays null when the reset extra is present, which
   * sends every flow down its no-pattern branch.
   */
  String lockPattern;

  String newLockPattern;

  /**
   * Set after the current pattern has been redrawn correctly in the change-pattern flow; the next
   * valid drawing is then treated as the replacement.
   */
  boolean hasPutOldPattern = false;
  /**
   * Built in onCreate with the echoed extras; the branches outside settings add isLocked before
   * returning it.
   */
  Intent result;
  boolean isFromSettings;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lock_screen);
    ButterKnife.bind(this);
    final int position = getIntent().getIntExtra("position", 0);
    final boolean isLocked = getIntent().getBooleanExtra("isLocked", false);
    isFromSettings = getIntent().getBooleanExtra(ARG_IS_FROM_SETTINGS, false);
    setTitle("");
    getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    result = new Intent();
    result.putExtra("position", position);
    result.putExtra(ARG_SHOULD_OPEN_NOTE, getIntent().getBooleanExtra(ARG_SHOULD_OPEN_NOTE, false));

    // Only the presence of the reset key matters; its value is never read.
    if (!getIntent().hasExtra(ARG_IS_RESET))
      lockPattern = PrefsHelper.getLockPattern(this);

    // The titles match the branch onComplete will take. From settings with a stored pattern, the
    // user must first redraw it. With no pattern, a new one is being set. Outside settings with a
    // stored pattern, the title stays empty.
    if (isFromSettings) {
      if (lockPattern != null && !lockPattern.isEmpty())
        setTitle("Draw current pattern");
      else
        setTitle("Set new Pattern");
    } else {
      if (lockPattern == null || lockPattern.isEmpty())
        setTitle("Set new pattern");
    }
    patternLockView.addPatternLockListener(new PatternLockViewListener() {
      @Override
      public void onStarted() {
        Log.d(getClass().getName(), "Pattern drawing started");
      }

      @Override
      public void onProgress(List<PatternLockView.Dot> progressPattern) {
        Log.d(getClass().getName(), "Pattern progress");
      }

      @Override
      public void onComplete(List<PatternLockView.Dot> pattern) {
        Log.d(getClass().getName(), "Pattern complete");
        newLockPattern = PatternLockUtils.patternToString(patternLockView, pattern);
        // Drawings whose string form is shorter than four characters are rejected before any
        // branch runs, so nothing is saved or compared for them.
        if (newLockPattern.length() < 4) {
          Toaster.toast(LockScreenActivity.this, "Minimum 4 dots");
          patternLockView.clearPattern();
        } else if (isFromSettings) {
          // Setting a first pattern from settings puts saving behind the security question dialog.
          // Only its correct-answer callback sets RESULT_OK and closes the screen. The click reads
          // newLockPattern at tap time, so redrawing before tapping Save uses the latest drawing.
          if (lockPattern == null || lockPattern.isEmpty()) {
            btnSave.setVisibility(View.VISIBLE);
            btnSave.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                LockHelper.showSecurityQuestionDialog(LockScreenActivity.this, newLockPattern, new SettingsActivity.SettingsFragment.PatternAnswerListener() {
                  @Override
                  public void onCorrectAnswer() {
                    Log.d(TAG, "onCorrectAnswer() called");
                    Toaster.toast(LockScreenActivity.this, "Lock pattern set");
                    setResult(RESULT_OK);
                    finish();
                  }
                });
              }
            });
          } else {
            // Changing the pattern takes two steps. The first drawing must equal lockPattern; a
            // mismatch clears the grid and leaves hasPutOldPattern false, so the user must redraw
            // the old pattern.
            if (!hasPutOldPattern) {
              if (newLockPattern.equals(lockPattern)) {
                hasPutOldPattern = true;
                patternLockView.clearPattern();
                setTitle("Draw new pattern");
              } else {
                patternLockView.clearPattern();
                Toaster.toast(LockScreenActivity.this, "Try again");
              }
            } else {
              if (newLockPattern != null && !newLockPattern.isEmpty()) {
                btnSave.setVisibility(View.VISIBLE);
                btnSave.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    // Stores the replacement and finishes without calling setResult, so the caller
                    // receives RESULT_CANCELED.
                    PrefsHelper.setLockPattern(LockScreenActivity.this, newLockPattern);
                    Toaster.toast(LockScreenActivity.this, "Lock pattern changed");
                    finish();
                  }
                });
              }
            }
          }
        } else {
          //Not from settings
          if (!isLocked) { //Not locked
            // Locking with no stored pattern: the drawn pattern is saved when Save is tapped, and
            // the note is reported as locked.
            if (lockPattern == null || lockPattern.isEmpty()) { //Don't have a pattern
              btnSave.setVisibility(View.VISIBLE);
              btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  PrefsHelper.setLockPattern(LockScreenActivity.this, newLockPattern);
                  result.putExtra("isLocked", true);
                  setResult(RESULT_OK, result);
                  finish();
                }
              });
            } else { //Have a pattern
              // A pattern is already stored, so any drawing of at least four characters locks the
              // note without being compared to lockPattern.
              result.putExtra("isLocked", true);
              setResult(RESULT_OK, result);
              finish();
            }
          } else { //Already locked
            // Unlocking needs an exact string match with the stored pattern. On a mismatch, the
            // grid clears and the title asks the user to retry.
            if (newLockPattern.equals(lockPattern)) {
              result.putExtra("isLocked", false);
              setResult(RESULT_OK, result);
              finish();
            } else {
              setTitle("Try again");
              patternLockView.clearPattern();
            }
          }
        }
      }

      @Override
      public void onCleared() {
        Log.d(TAG, "Pattern has been cleared");
      }
    });
  }
}
