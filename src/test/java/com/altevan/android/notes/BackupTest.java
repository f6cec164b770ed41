/*
 * Drives real screens under Robolectric to check local and Drive backup end to end. Each test
 * launches MainActivity, opens a backup screen through the drawer, taps its buttons and confirms
 * dialogs. It then checks toasts, view visibility, the zip and upload files on disk, and the notes
 * in the database. The helpers keep every started activity in one static controllers list with
 * MainActivity first, so later helpers can stop, restart and destroy screens by index. Background
 * tasks run inline and the main looper is idled after each step, so each assertion sees the
 * finished work of the tap before it.
 */
package com.altevan.android.notes;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.altevan.android.notes.models.AttachmentItem;
import com.altevan.android.notes.models.Note;
import com.altevan.android.notes.models.NoteDao;
import com.altevan.android.notes.models.NoteStatus;
import com.altevan.android.notes.models.NoteType;
import com.altevan.android.notes.ui.activities.BackupActivity;
import com.altevan.android.notes.ui.activities.DriveBackupActivity;
import com.altevan.android.notes.ui.activities.MainActivity;
import com.altevan.android.notes.utils.BackupHelper;
import com.altevan.android.notes.utils.PrefsHelper;
import com.google.android.gms.common.ConnectionResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Backup and restore from the Backup screen and the Drive backup screen, opened from the drawer.
 * Helpers here are shared with SettingsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Every ActivityController the helpers start, in start order. Index 0 is MainActivity once
     * launchMain has run, and openFromDrawer and backToMain rely on that position.
     */
    static final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        prepare();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so a screen left open cannot receive events meant for the
        // next test.
        closeAll();
    }

    // ---- shared helpers ----

    /** Background tasks run in place; no backup is left from an earlier test. */
    static void prepare() {
        // AsyncTask work goes to a direct-call executor, so a backup or restore finishes inside
        // the click that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // File.delete returns false when there is no zip, so a first run needs no check. Without
        // this, an earlier zip could show the restore button.
        new File(BackupHelper.DB_BACKUP_ZIP_PATH).delete();
    }

    /** Stops every screen so its fragments leave the EventBus before the next test. */
    static void closeAll() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // Clearing the list leaves index 0 free for the next test's MainActivity.
        controllers.clear();
    }

    static void grantStorage() {
        // Granted on the shadow application, so later permission checks by any activity report it
        // as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void idle() {
        // Runs the tasks posted to the main looper that are due now, such as toasts, dialog
        // dismissals and list reloads queued by a click.
        shadowOf(getMainLooper()).idle();
    }

    static MainActivity launchMain() {
        // setup() takes the activity through create, start and resume, so the drawer and list
        // exist before the test touches them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** Picks a drawer item and starts the screen it asks for, leaving MainActivity stopped. */
    static <T extends Activity> T openFromDrawer(MainActivity main, int navItemId, Class<T> screen) {
        // Calls the drawer handler directly with the menu item, then reads back the Intent it
        // started, which Robolectric records instead of launching.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(navItemId));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Index 0 is taken to be MainActivity. Stopping it mirrors a screen being covered, so its
        // later restart in backToMain runs the real resume path.
        controllers.get(0).pause().stop();
        // The screen is built from the recorded Intent, so any extras MainActivity set reach it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** Leaves a screen with back and returns to MainActivity; its list is reloaded on resume. */
    static void backToMain(int screenIndex) {
        controllers.get(screenIndex).pause().stop().destroy();
        // remove(int) drops by position, leaving MainActivity at index 0.
        controllers.remove(screenIndex);
        // Restart then resume brings MainActivity back to the foreground, where it reloads its
        // list. Idle lets that reload reach the RecyclerView.
        controllers.get(0).restart().resume();
        idle();
    }

    static NoteDao noteDao() {
        return ((App) RuntimeEnvironment.getApplication()).getDaoSession().getNoteDao();
    }

    static void addNote(String title) {
        Note note = new Note();
        note.setTitle(title);
        note.setContent("content of " + title);
        note.setType(NoteType.TEXT);
        note.setNoteStatus(NoteStatus.LIVE);
        note.setDate(new Date());
        note.setAttachmentItemsList(new ArrayList<AttachmentItem>());
        // Inserted before any screen starts, so the list shown at launch already holds it.
        noteDao().insert(note);
    }

    static List<String> savedTitles() {
        List<String> titles = new ArrayList<>();
        for (Note note : noteDao().loadAll()) {
            titles.add(note.getTitle());
        }
        // Sorted so comparisons do not depend on the DAO's load order.
        Collections.sort(titles);
        return titles;
    }

    /** The titles on the note cards MainActivity shows. */
    static List<String> shownTitles(MainActivity main) {
        RecyclerView recyclerView = main.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        // Only child views the RecyclerView has laid out are read, and children without a title
        // view are skipped.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView title = recyclerView.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null) titles.add(title.getText().toString());
        }
        Collections.sort(titles);
        return titles;
    }

    static File attachment(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "data/images/" + name);
    }

    static void writeAttachment(String name) throws IOException {
        File file = attachment(name);
        // mkdirs creates data/images on first use and returns false without error when the folder
        // exists.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The bytes are just the file's own name, enough for a non-empty file whose existence can
        // be checked.
        out.write(name.getBytes());
        out.close();
    }

    /** Taps "Continue" on the warning dialog. */
    /** Confirms a restore and checks that the notes and files are back as they were at backup. */
    static void confirmRestoreBringsBackTheBackup() {
        confirm();
        assertEquals("Restore complete", lastToast());
        assertNoProgressShowing();
        // The note added after the backup must be gone, and a.jpg, deleted after the backup, must
        // be back.
        assertEquals(Collections.singletonList("Before"), savedTitles());
        assertTrue(attachment("a.jpg").exists());
    }

    static void confirm() {
        // The latest dialog is taken to be the warning. The cast fails if another dialog type was
        // shown last.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String lastToast() {
        // Reads the tvToast view inside the toast's custom layout, so a toast must have been
        // shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    static void assertNoProgressShowing() {
        // Every dialog shown so far is checked, not only the last. Non-progress dialogs are
        // ignored, and the check passes when no progress dialog was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) assertFalse(dialog.isShowing());
        }
    }

    static File[] driveFiles() {
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "drive_app_folder").listFiles();
        // listFiles returns null when the folder does not exist, which becomes an empty array so
        // length checks read 0.
        return files == null ? new File[0] : files;
    }

    static String formatted(long time) {
        // Day, full month name and year, then "at" and a 12-hour time with an AM or PM marker, in
        // US English.
        return new SimpleDateFormat("dd MMMM yyyy 'at' hh:mm a", Locale.US).format(new Date(time));
    }

    // ---- jobs ----

    @Test
    public void backupScreenAsksForStorageThenBacksUpAndRestoresNotesAndFiles() throws IOException {
        addNote("Before");
        writeAttachment("a.jpg");
        MainActivity main = launchMain();
        BackupActivity screen = openFromDrawer(main, R.id.nav_action_backup, BackupActivity.class);
        // No zip exists yet, so restore starts hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btnRestore).getVisibility());

        // First use: the permission is asked for, and the backup goes on once it is granted.
        screen.findViewById(R.id.btnBackup).performClick();
        confirm();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The zip is still missing, so nothing was written before the permission result came back.
        assertFalse(new File(BackupHelper.DB_BACKUP_ZIP_PATH).exists());
        grantStorage();
        // Hands the screen its own request code with a granted result, as the platform would after
        // the user allows access.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("Backup complete", lastToast());
        assertNoProgressShowing();
        TextView tvCreatedTime = screen.findViewById(R.id.tvCreatedTime);
        assertEquals(View.VISIBLE, tvCreatedTime.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvLastBackupLabel).getVisibility());
        // The label must show the zip's own last-modified time.
        assertEquals(formatted(new File(BackupHelper.DB_BACKUP_ZIP_PATH).lastModified()), tvCreatedTime.getText().toString());

        addNote("After");
        attachment("a.jpg").delete();
        writeAttachment("b.jpg");
        // A note was added and a.jpg swapped for b.jpg after the backup, so the restore has
        // changes to undo.
        screen.findViewById(R.id.btnRestore).performClick();
        confirmRestoreBringsBackTheBackup();
        // The restore also removes files added since the backup, rather than only adding missing
        // ones.
        assertFalse(attachment("b.jpg").exists());

        backToMain(1);
        assertEquals(Collections.singletonList("Before"), shownTitles(main));
    }

    @Test
    public void driveScreenConnectsBacksUpShowsTheTimeAndRestores() throws IOException {
        grantStorage();
        addNote("Before");
        writeAttachment("a.jpg");
        MainActivity main = launchMain();
        DriveBackupActivity screen = openFromDrawer(main, R.id.nav_action_drive_backup, DriveBackupActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llConnect).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llContent).getVisibility());

        screen.findViewById(R.id.btnConnectDrive).performClick();
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.llConnect).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llContent).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnRestore).getVisibility());
        assertNoProgressShowing();

        screen.findViewById(R.id.btnBackup).performClick();
        confirm();
        assertEquals("Backup complete", lastToast());
        assertNoProgressShowing();
        File[] uploaded = driveFiles();
        assertEquals(1, uploaded.length);
        assertTrue(uploaded[0].getName().endsWith("_notes-db.zip"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnRestore).getVisibility());
        // The name begins with the creation time in milliseconds before the first underscore:
        // 1500_notes-db.zip gives 1500.
        long created = Long.parseLong(uploaded[0].getName().split("_")[0]);
        assertEquals(formatted(created), ((TextView) screen.findViewById(R.id.tvCreatedTime)).getText().toString());

        // The restore must come from Drive: the local zip is gone.
        addNote("After");
        attachment("a.jpg").delete();
        // With the local zip gone, the only copy left is the upload.
        new File(BackupHelper.DB_BACKUP_ZIP_PATH).delete();
        screen.findViewById(R.id.btnRestore).performClick();
        confirmRestoreBringsBackTheBackup();
        // Restoring neither removes nor duplicates the upload.
        assertEquals(1, driveFiles().length);

        // A later visit reconnects by itself and shows the backup.
        backToMain(1);
        assertEquals(Collections.singletonList("Before"), shownTitles(main));
        // controllers holds only MainActivity again, so this screen also lands at index 1.
        DriveBackupActivity again = openFromDrawer(main, R.id.nav_action_drive_backup, DriveBackupActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.llContent).getVisibility());
        // A later start connects by itself, showing the content card with the earlier upload's
        // time without a tap on connect.
        assertEquals(View.VISIBLE, again.findViewById(R.id.cvContent).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.progressBar).getVisibility());
        assertEquals(formatted(created), ((TextView) again.findViewById(R.id.tvCreatedTime)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnRestore).getVisibility());

        // A second backup replaces the first one.
        again.findViewById(R.id.btnBackup).performClick();
        confirm();
        assertEquals(1, driveFiles().length);
        // The new upload replaces the old file rather than sitting beside it.
        assertFalse(uploaded[0].exists());
    }

    @Test
    public void aFailedDriveConnectionEndsTheProgressAndShowsConnect() {
        MainActivity main = launchMain();
        DriveBackupActivity screen = openFromDrawer(main, R.id.nav_action_drive_backup, DriveBackupActivity.class);
        // Play services reports a failure with no resolution, after a tap on connect...
        screen.findViewById(R.id.btnConnectDrive).performClick();
        // The result is built by hand and passed straight to the screen's failure callback.
        screen.onConnectionFailed(new ConnectionResult(7));
        assertNoProgressShowing();
        idle(); // the stand-in's own connect, left pending, would run into later tests

        // ...or after the reconnect on a later start.
        PrefsHelper.setIsConnectedToGoogleDrive(screen, true);
        controllers.get(1).pause().stop().restart().resume();
        screen.onConnectionFailed(new ConnectionResult(7));
        // After a failed reconnect, both the content card and the connect row are visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cvContent).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llConnect).getVisibility());
        idle();
    }
}
