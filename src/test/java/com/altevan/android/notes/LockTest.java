/*
 * Checks the pattern lock through its real screens. Settings preferences start LockScreenActivity
 * for a result, draw() feeds touch events to its PatternLockView, and the stored pattern, question
 * and answer are read back through PrefsHelper. Locked notes are tested from MainActivity's list,
 * where a long press offers Lock or Unlock and opening a locked note goes through the lock screen.
 * Robolectric records started activities instead of running them, so each test builds the lock
 * screen from the recorded Intent and returns its result with receiveResult. Patterns are stored
 * as the drawn dot ids in order, so dots 0, 1, 2, 5 become "0125".
 */
package com.altevan.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altevan.android.notes.models.Note;
import com.altevan.android.notes.models.NoteDao;
import com.altevan.android.notes.models.NoteStatus;
import com.altevan.android.notes.models.NoteType;
import com.altevan.android.notes.ui.activities.LockScreenActivity;
import com.altevan.android.notes.ui.activities.MainActivity;
import com.altevan.android.notes.ui.activities.SettingsActivity;
import com.altevan.android.notes.ui.adapters.NotesListRvAdapter;
import com.altevan.android.notes.utils.PrefsHelper;
import com.andrognito.patternlockview.PatternLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Jobs 12-13: the pattern lock set, changed and reset from Settings; notes locked and opened. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

  /**
   * Must match the text shown for the question the tests select and store.
   */
  private static final String QUESTION = "What was your childhood nickname?";

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String toast() {
    return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
  }

  private static LockScreenActivity openLock(Intent intent) {
    // setup() lays the screen out, which draw() needs for a non-zero pattern view size.
    return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
  }

  /** Drags a finger over the dots (ids 0-8, row by row) of the lock screen's pattern view. */
  private static void draw(LockScreenActivity lock, int... dots) {
    PatternLockView view = lock.findViewById(R.id.pattern_lock_view);
    // With no size every dot would land at 0,0, so the test stops here instead.
    assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
    float cw = view.getWidth() / 3f, ch = view.getHeight() / 3f;
    long t = SystemClock.uptimeMillis();
    for (int i = 0; i < dots.length; i++) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
      // Dot d sits in column d % 3 and row d / 3 and is touched at its cell's centre. For example,
      // dot 5 is column 2, row 1, so x = 2.5 × cw and y = 1.5 × ch.
      float x = (dots[i] % 3 + 0.5f) * cw, y = (dots[i] / 3 + 0.5f) * ch;
      // The first point is a down and the rest are moves, with event times one millisecond apart.
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
      // An up at the last dot ends the pattern.
      if (i == dots.length - 1)
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
    }
    idle();
  }

  private static SettingsActivity openSettings() {
    return Robolectric.buildActivity(SettingsActivity.class).setup().get();
  }

  static Preference pref(SettingsActivity settings, String key) {
    // The preferences live in the PreferenceFragment placed in flContent and are found by key.
    return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.flContent)).findPreference(key);
  }

  /** Taps the preference's row in the settings list. */
  static void clickPref(SettingsActivity settings, String key) {
    Preference preference = pref(settings, key);
    ListView list = settings.getFragmentManager().findFragmentById(R.id.flContent).getView().findViewById(android.R.id.list);
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      // Each list item is compared to the preference by identity and the matching row is clicked
      // through the ListView. If nothing matches, nothing is clicked.
      if (adapter.getItem(i) == preference) list.performItemClick(null, i, adapter.getItemId(i));
    }
    idle();
  }

  private static void storePattern() {
    // Writes a pattern, question and answer straight into preferences, so tests can start from an
    // existing lock.
    PrefsHelper.setLockPattern(RuntimeEnvironment.getApplication(), "0125");
    PrefsHelper.setLockPatternSecurityQuestion(RuntimeEnvironment.getApplication(), QUESTION);
    PrefsHelper.setLockPatternSecurityAnswer(RuntimeEnvironment.getApplication(), "Rex");
  }

  @Test
  public void setPatternFromSettings_needsFourDotsAndQuestionWithAnswer() {
    SettingsActivity settings = openSettings();
    assertEquals("Setup pass code lock", pref(settings, "pref_pattern").getTitle());
    // With no pattern stored, reset is disabled.
    assertFalse(pref(settings, "pref_pattern_reset").isEnabled());

    clickPref(settings, "pref_pattern");
    // The test builds the lock screen itself from the Intent settings started for a result.
    Intent lockIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
    LockScreenActivity lock = openLock(lockIntent);
    assertEquals("Set new Pattern", lock.getTitle().toString());
    Button save = lock.findViewById(R.id.btnSave);

    // Three dots is one short of the minimum, so save stays hidden.
    draw(lock, 0, 1, 2);
    assertEquals("Minimum 4 dots", toast());
    assertEquals(View.GONE, save.getVisibility());

    draw(lock, 0, 1, 2, 5);
    assertEquals(View.VISIBLE, save.getVisibility());
    save.performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    Button dialogSave = dialog.findViewById(R.id.btnSave);
    // When a new pattern is set, the dialog hides the stored-question label and offers the spinner
    // instead.
    assertEquals(View.GONE, dialog.findViewById(R.id.tvSecurityQuestion).getVisibility());

    dialogSave.performClick();
    assertEquals("Select a security question", toast());
    ((Spinner) dialog.findViewById(R.id.spSecurityQuestion)).setSelection(4);
    dialogSave.performClick();
    assertEquals("Enter an answer", toast());
    // Nothing is stored while the question dialog still refuses to save.
    assertNull(PrefsHelper.getLockPattern(lock));

    ((EditText) dialog.findViewById(R.id.etSecurityAnswer)).setText("Rex");
    dialogSave.performClick();
    assertEquals("0125", PrefsHelper.getLockPattern(lock));
    assertEquals(QUESTION, PrefsHelper.getLockPatternSecurityQuestion(lock));
    assertEquals("Rex", PrefsHelper.getLockPatternSecurityAnswer(lock));
    assertFalse(dialog.isShowing());
    assertTrue(lock.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

    // The result is handed back by hand; settings then relabel the preference and enable reset.
    shadowOf(settings).receiveResult(lockIntent, Activity.RESULT_OK, null);
    idle();
    assertEquals("Change pass code lock", pref(settings, "pref_pattern").getTitle());
    assertTrue(pref(settings, "pref_pattern_reset").isEnabled());
  }

  @Test
  public void changePattern_needsTheCurrentOneFirst() {
    storePattern();
    SettingsActivity settings = openSettings();
    clickPref(settings, "pref_pattern");
    LockScreenActivity lock = openLock(shadowOf(settings).getNextStartedActivityForResult().intent);
    assertEquals("Draw current pattern", lock.getTitle().toString());

    // Dots 3, 4, 5, 8 give "3458", not the stored "0125", so the screen stays on the
    // current-pattern step.
    draw(lock, 3, 4, 5, 8);
    assertEquals("Try again", toast());
    assertEquals("Draw current pattern", lock.getTitle().toString());

    draw(lock, 0, 1, 2, 5);
    assertEquals("Draw new pattern", lock.getTitle().toString());
    // Dots 6, 7, 8, 5 give "6785", stored by a single save click.
    draw(lock, 6, 7, 8, 5);
    ((Button) lock.findViewById(R.id.btnSave)).performClick();
    assertEquals("6785", PrefsHelper.getLockPattern(lock));
    assertEquals("Lock pattern changed", toast());
    assertTrue(lock.isFinishing());
  }

  @Test
  public void resetPattern_afterTheRightAnswerOnly() {
    storePattern();
    SettingsActivity settings = openSettings();
    clickPref(settings, "pref_pattern_reset");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The reset dialog shows the stored question as text and hides the spinner.
    assertEquals(QUESTION, ((TextView) dialog.findViewById(R.id.tvSecurityQuestion)).getText().toString());
    assertEquals(View.GONE, dialog.findViewById(R.id.spSecurityQuestion).getVisibility());
    EditText answer = dialog.findViewById(R.id.etSecurityAnswer);
    Button reset = dialog.findViewById(R.id.btnSave);

    // The answer check is case-sensitive: "rex" is refused although "Rex" was stored.
    answer.setText("rex");
    reset.performClick();
    assertEquals("Incorrect answer!", toast());
    // A wrong answer starts no lock screen.
    assertNull(shadowOf(settings).peekNextStartedActivityForResult());

    answer.setText("Rex");
    reset.performClick();
    LockScreenActivity lock = openLock(shadowOf(settings).getNextStartedActivityForResult().intent);
    assertEquals("Set new Pattern", lock.getTitle().toString());
    draw(lock, 3, 4, 5, 8);
    ((Button) lock.findViewById(R.id.btnSave)).performClick();
    AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
    ((Spinner) question.findViewById(R.id.spSecurityQuestion)).setSelection(3);
    ((EditText) question.findViewById(R.id.etSecurityAnswer)).setText("Pilot");
    ((Button) question.findViewById(R.id.btnSave)).performClick();
    assertEquals("3458", PrefsHelper.getLockPattern(lock));
    assertEquals("What is your dream job?", PrefsHelper.getLockPatternSecurityQuestion(lock));
    assertEquals("Pilot", PrefsHelper.getLockPatternSecurityAnswer(lock));
  }

  static View row(MainActivity main, long noteId) {
    RecyclerView list = main.findViewById(R.id.recyclerView);
    NotesListRvAdapter adapter = (NotesListRvAdapter) list.getAdapter();
    // Positions 0 and the last are skipped, and only rows laid out on screen can return a view.
    for (int i = 1; i < adapter.getItemCount() - 1; i++) {
      if (adapter.getNote(i).getId() == noteId) return list.findViewHolderForAdapterPosition(i).itemView;
    }
    throw new AssertionError("note not listed");
  }

  /** Long-presses the note's row and picks the first option, Lock or Unlock. */
  private static void lockOption(MainActivity main, long noteId, String label) {
    row(main, noteId).performLongClick();
    android.support.v7.app.AlertDialog options = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    // The first option's text shows the current state: "Lock" for an open note, "Unlock" for a
    // locked one.
    assertEquals(label, options.getListView().getAdapter().getItem(0));
    options.getListView().performItemClick(null, 0, 0);
    idle();
  }

  /** Runs the lock screen the list started, draws the pattern and hands its result back. */
  private static LockScreenActivity drawOnStartedLock(MainActivity main, int... dots) {
    ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
    LockScreenActivity lock = openLock(started.intent);
    draw(lock, dots);
    // Only a finished lock screen has a result. After a wrong pattern it stays open and nothing is
    // passed back.
    if (lock.isFinishing()) {
      shadowOf(main).receiveResult(started.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
      idle();
    }
    return lock;
  }

  @Test
  public void lockedNote_opensOnlyWithTheRightPattern_andUnlocks() {
    storePattern();
    NoteDao noteDao = ((App) RuntimeEnvironment.getApplication()).getDaoSession().getNoteDao();
    Note note = new Note();
    note.setTitle("Secret");
    note.setContent("hidden text");
    note.setType(NoteType.TEXT);
    note.setNoteStatus(NoteStatus.LIVE);
    note.setDate(new Date());
    noteDao.insert(note);
    long id = note.getId();

    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    lockOption(main, id, "Lock");
    // detachAll clears greenDAO's cached entities, so load reads the row from the database, not
    // the instance this test holds.
    noteDao.detachAll();
    assertTrue(noteDao.load(id).isLocked());
    String shown = ((TextView) row(main, id).findViewById(R.id.tvContent)).getText().toString();
    // A locked note's row must not show its content.
    assertNotEquals("hidden text", shown);
    assertFalse(shown.contains("hidden"));

    row(main, id).performClick();
    LockScreenActivity wrong = drawOnStartedLock(main, 3, 4, 5, 8);
    assertEquals("Try again", wrong.getTitle().toString());
    assertFalse(wrong.isFinishing());
    // A wrong pattern leaves the note closed, with no detail fragment added.
    assertNull(main.getSupportFragmentManager().findFragmentByTag("note_detail_fragment"));

    row(main, id).performClick();
    drawOnStartedLock(main, 0, 1, 2, 5);
    View detail = main.getSupportFragmentManager().findFragmentByTag("note_detail_fragment").getView();
    assertEquals("Secret", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
    assertEquals("hidden text", ((TextView) detail.findViewById(R.id.tvContent)).getText().toString());

    main.onBackPressed();
    idle();
    // Unlocking also goes through the lock screen before the flag is cleared.
    lockOption(main, id, "Unlock");
    drawOnStartedLock(main, 0, 1, 2, 5);
    noteDao.detachAll();
    assertFalse(noteDao.load(id).isLocked());
  }
}
