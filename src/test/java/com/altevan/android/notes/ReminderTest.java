/*
 * Robolectric tests of note reminders, from choosing a time to the alarm, the notification and
 * re-arming after boot. Notes are written through the app's DAO, with or without a ReminderObject.
 * MainActivity is driven through the date and time pickers, and SettingsActivity is used for tone
 * and vibration. The tests then check the stored reminder millis, the alarms ShadowAlarmManager
 * recorded, the note_id extra, and whether BootReceiver is enabled. fire() plays out an alarm by
 * sending its PendingIntent, running the ReminderService that ReminderReceiver started, and
 * reading back the notification posted under the note's id. Every activity started is kept in
 * controllers so teardown can take each one off the EventBus.
 */
package com.altevan.android.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.altevan.android.notes.LockTest.clickPref;
import static com.altevan.android.notes.LockTest.idle;
import static com.altevan.android.notes.LockTest.pref;
import static com.altevan.android.notes.LockTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altevan.android.notes.models.AttachmentItem;
import com.altevan.android.notes.models.Note;
import com.altevan.android.notes.models.NoteDao;
import com.altevan.android.notes.models.NoteStatus;
import com.altevan.android.notes.models.NoteType;
import com.altevan.android.notes.models.ReminderObject;
import com.altevan.android.notes.receivers.BootReceiver;
import com.altevan.android.notes.receivers.ReminderReceiver;
import com.altevan.android.notes.services.ReminderService;
import com.altevan.android.notes.ui.activities.MainActivity;
import com.altevan.android.notes.ui.activities.SettingsActivity;
import com.altevan.android.notes.utils.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Jobs 14-15: reminders armed, fired as notifications, cancelled and re-armed after boot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

  /**
   * One hour in milliseconds: 60 × 60 × 1000.
   */
  private static final long HOUR = 3600_000L;
  /**
   * These fields are built again for each test method and share the application Robolectric set up
   * for it.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private final NoteDao noteDao = ((App) app).getDaoSession().getNoteDao();
  private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
  /**
   * Used to read and set whether BootReceiver is enabled in the package manager.
   */
  private final ComponentName bootReceiver = new ComponentName(app, BootReceiver.class);

  /** The device's media store, offering one notification tone. */
  public static class MediaProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      // The cursor has exactly the columns asked for. Any URI other than internal audio gets an
      // empty cursor.
      MatrixCursor cursor = new MatrixCursor(projection);
      if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
        Object[] row = new Object[projection.length];
        for (int i = 0; i < row.length; i++) {
          // _id is 7 and any column starting with "title" is "Chime". Every other column gets the
          // queried URI as text, so the tone's URI works out to the internal audio URI plus "/7".
          row[i] = projection[i].equals("_id") ? (Object) 7L : projection[i].startsWith("title") ? "Chime" : uri.toString();
        }
        cursor.addRow(row);
      }
      return cursor;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

  @After
  public void close() {
    // Takes the screens off the EventBus, which outlives the test.
    for (ActivityController<MainActivity> controller : controllers) controller.pause().stop().destroy();
  }

  private MainActivity start(Intent intent) {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    // Recorded for close(), which destroys every activity a test started, including the one opened
    // from a notification.
    controllers.add(controller);
    return controller.get();
  }

  /**
   * A null remindAtMillis stores a note with no reminder. Otherwise the note gets a ReminderObject
   * set to that epoch time.
   */
  private Note insertNote(String title, Long remindAtMillis) {
    Note note = new Note();
    note.setTitle(title);
    note.setContent(title + " content");
    note.setType(NoteType.TEXT);
    note.setNoteStatus(NoteStatus.LIVE);
    note.setDate(new Date());
    note.setAttachmentItemsList(new ArrayList<AttachmentItem>());
    if (remindAtMillis != null) {
      ReminderObject reminder = new ReminderObject();
      reminder.setRemindAtMillis(remindAtMillis);
      note.setReminder(reminder);
    }
    noteDao.insert(note);
    return note;
  }

  private Note stored(long id) {
    // Clears greenDAO's identity scope so load reads the row again instead of returning the cached
    // entity.
    noteDao.detachAll();
    return noteDao.load(id);
  }

  /** Taps the note's row in the list; returns the editor's view. */
  private View openNote(MainActivity main, long noteId) {
    // The row is looked up by note id, not by adapter position.
    row(main, noteId).performClick();
    idle();
    // The editor is a fragment tagged "note_detail_fragment". Its root view is where the reminder
    // label is checked.
    return main.getSupportFragmentManager().findFragmentByTag("note_detail_fragment").getView();
  }

  private Calendar calendar(long millis) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(millis);
    return calendar;
  }

  /** Lets the alarm go off: ReminderReceiver starts ReminderService, which posts the notification. */
  private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm, long noteId) throws Exception {
    // Sending the PendingIntent and idling delivers the broadcast to ReminderReceiver, which asks
    // for ReminderService to start.
    alarm.operation.send();
    idle();
    // Robolectric only records a startService call, so the recorded intent is taken and used to
    // build and run the service here.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(ReminderService.class.getName(), started.getComponent().getClassName());
    Robolectric.buildService(ReminderService.class, started).create().startCommand(0, 1);
    // Idles every looper, not just the main one, so work the service posts elsewhere also finishes
    // before the notification is read.
    for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
    // The notification is looked up under the note's id cast to int.
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) noteId);
  }

  /** Picks tomorrow, 10:30 from the editor's Reminder item, through the date and time pickers. */
  private Calendar pickReminder(MainActivity main) {
    // Only the hour and minute are set, so seconds and milliseconds keep the current time. Callers
    // therefore compare times in whole minutes.
    Calendar when = Calendar.getInstance();
    when.add(Calendar.DAY_OF_MONTH, 1);
    when.set(Calendar.HOUR_OF_DAY, 10);
    when.set(Calendar.MINUTE, 30);
    shadowOf(main).clickMenuItem(R.id.action_reminder);
    // The Reminder menu item opens a DatePickerDialog. Confirming it then opens a
    // TimePickerDialog, fetched below as the newest dialog.
    DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    datePicker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
    datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
    timePicker.updateTime(10, 30);
    timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    return when;
  }

  @Test
  public void reminderFromPickers_isStoredArmedAndItsNotificationOpensTheNote() throws Exception {
    long id = insertNote("Dentist", null).getId();
    MainActivity main = start(null);
    View detail = openNote(main, id);

    Calendar when = pickReminder(main);
    long remindAt = stored(id).getReminder().getRemindAtMillis();
    // Dividing both by 60000 compares whole minutes, because the picked Calendar still carries the
    // seconds of the current time.
    assertEquals(when.getTimeInMillis() / 60000, remindAt / 60000);
    assertEquals(View.VISIBLE, detail.findViewById(R.id.tvReminder).getVisibility());
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    assertEquals(remindAt, alarm.triggerAtTime);
    // The alarm's PendingIntent carries the note's id under "note_id".
    assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getLongExtra("note_id", 0));
    // Setting a reminder leaves BootReceiver enabled.
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(bootReceiver));

    Notification notification = fire(alarm, id);
    // Without any tone or vibration setting, the notification uses the system default notification
    // sound and no vibration.
    assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notification.sound);
    assertNull(notification.vibrate);

    notification.contentIntent.send();
    idle();
    // Tapping the notification starts an activity. The recorded intent is then used to launch
    // MainActivity, which opens straight into the editor.
    Intent tap = shadowOf(app).getNextStartedActivity();
    MainActivity opened = start(tap);
    View shown = opened.getSupportFragmentManager().findFragmentByTag("note_detail_fragment").getView();
    assertEquals("Dentist", ((TextView) shown.findViewById(R.id.tvTitle)).getText().toString());
  }

  @Test
  public void reminderPickedOnANewNote_isStoredAndArmedWhenTheNoteIsSaved() {
    MainActivity main = start(null);
    // A note created in the editor has no id until it is saved, so the alarm is only checked after
    // back saves it.
    NoteEditorTest.add(main, "Note");
    ((TextView) main.findViewById(R.id.tvTitle)).setText("Plumber");
    Calendar when = pickReminder(main);
    main.onBackPressed();
    idle();

    noteDao.detachAll();
    // unique() requires that exactly one note was stored.
    Note note = noteDao.queryBuilder().unique();
    long remindAt = note.getReminder().getRemindAtMillis();
    assertEquals(when.getTimeInMillis() / 60000, remindAt / 60000);
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
    assertEquals(remindAt, alarm.triggerAtTime);
    assertEquals(note.getId().longValue(), shadowOf(alarm.operation).getSavedIntent().getLongExtra("note_id", 0));
  }

  @Test
  public void toneAndVibrateFromSettings_reachTheNotification() throws Exception {
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    clickPref(settings, "pref_reminder_tone");
    ListView tones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    // Position 0 is the default sound and position 1 is the tone returned by MediaProvider. The
    // default is checked before anything is picked.
    assertEquals("Default notification sound", tones.getAdapter().getItem(0));
    assertEquals("Chime", tones.getAdapter().getItem(1));
    assertEquals(0, tones.getCheckedItemPosition());
    // The row click only selects the tone. The dialog's OK button is what saves it.
    tones.performItemClick(null, 1, 1);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    // MediaProvider's single tone: the internal audio URI with id 7.
    Uri chime = Uri.parse("content://media/internal/audio/media/7");
    assertEquals("Chime", PrefsHelper.getReminderToneName(app));
    assertEquals(chime.toString(), PrefsHelper.getReminderToneUri(app));
    assertEquals("Chime", pref(settings, "pref_reminder_tone").getSummary());

    clickPref(settings, "pref_vibrate");
    assertTrue(PrefsHelper.isReminderVibrateEnabled(app));
    clickPref(settings, "pref_reminder_tone");
    // Reopening the dialog shows the saved tone as checked.
    assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());

    long id = insertNote("Call", System.currentTimeMillis() + HOUR).getId();
    // Arms the reminder through ReminderReceiver directly, with no editor involved.
    new ReminderReceiver().setAlarm(app, id, calendar(stored(id).getReminder().getRemindAtMillis()));
    Notification notification = fire(shadowOf(alarmManager).peekNextScheduledAlarm(), id);
    assertEquals(chime, notification.sound);
    // With vibration turned on, the notification carries this vibration pattern.
    assertArrayEquals(new long[]{200, 2000, 100}, notification.vibrate);
  }

  @Test
  public void deletingOneReminder_cancelsItsAlarmAndABootStillArmsTheOther() {
    long id = insertNote("Gym", System.currentTimeMillis() + HOUR).getId();
    long swimAt = System.currentTimeMillis() + 2 * HOUR;
    long swimId = insertNote("Swim", swimAt).getId();
    new ReminderReceiver().setAlarm(app, id, calendar(stored(id).getReminder().getRemindAtMillis()));
    // Two alarms are armed one hour apart so that deleting one can be checked against the other.
    new ReminderReceiver().setAlarm(app, swimId, calendar(swimAt));
    MainActivity main = start(null);
    View detail = openNote(main, id);
    assertEquals(View.VISIBLE, detail.findViewById(R.id.tvReminder).getVisibility());

    shadowOf(main).clickMenuItem(R.id.action_reminder);
    ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    // When the note already has a reminder, the Reminder item opens a list of options, and index 1
    // is Delete.
    assertEquals("Delete", options.getAdapter().getItem(1));
    options.performItemClick(null, 1, 1);
    idle();
    List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
    assertEquals(1, alarms.size());
    // Only the other note's alarm is left.
    assertEquals(swimAt, alarms.get(0).triggerAtTime);
    assertEquals(View.GONE, detail.findViewById(R.id.tvReminder).getVisibility());
    // BootReceiver stays enabled, since another reminder is still pending.
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(bootReceiver));

    main.onBackPressed();
    idle();
    // Back saves the note, and after that the stored reminder is gone.
    assertNull(stored(id).getReminder());

    // A reboot drops the alarms; BootReceiver sets the remaining one again.
    alarmManager.cancel(alarms.get(0).operation);
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    idle();
    alarms = shadowOf(alarmManager).getScheduledAlarms();
    assertEquals(1, alarms.size());
    // Boot re-arms only the note whose reminder is still stored.
    assertEquals(swimId, shadowOf(alarms.get(0).operation).getSavedIntent().getLongExtra("note_id", 0));
  }

  @Test
  public void bootBroadcast_armsTheRemindersStillToCome() {
    long future = System.currentTimeMillis() + 2 * HOUR;
    long futureId = insertNote("Future", future).getId();
    // One reminder two hours in the past and a note with no reminder give the boot handling two
    // notes it must skip.
    insertNote("Past", System.currentTimeMillis() - 2 * HOUR);
    insertNote("Plain", null);
    // Left enabled by the alarms set before the reboot.
    app.getPackageManager().setComponentEnabledSetting(bootReceiver,
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    idle();
    List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
    // Only the reminder still in the future is armed again, at its stored time and with its note's
    // id.
    assertEquals(1, alarms.size());
    assertEquals(future, alarms.get(0).triggerAtTime);
    assertEquals(futureId, shadowOf(alarms.get(0).operation).getSavedIntent().getLongExtra("note_id", 0));
  }
}
