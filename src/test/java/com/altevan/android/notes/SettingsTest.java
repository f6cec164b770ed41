/*
 * Exercises the Settings screen in Robolectric with helpers shared from BackupTest: each test
 * launches MainActivity, opens SettingsActivity from the drawer and taps preference rows through
 * the settings list as a user would. The settings field holds the open SettingsActivity, so
 * openSettings must run before pref or click. The backup tests follow which rows are enabled at
 * each step, the toast and the last-backup summary, and whether a restore returns notes and
 * attachments from the local zip or from the Drive folder that driveFiles lists. The About test
 * registers fake viewers for intents and checks the URI each row starts.
 */
package com.altevan.android.notes;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.altevan.android.notes.ui.activities.MainActivity;
import com.altevan.android.notes.ui.activities.SettingsActivity;
import com.altevan.android.notes.utils.BackupHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import static com.altevan.android.notes.BackupTest.addNote;
import static com.altevan.android.notes.BackupTest.assertNoProgressShowing;
import static com.altevan.android.notes.BackupTest.attachment;
import static com.altevan.android.notes.BackupTest.backToMain;
import static com.altevan.android.notes.BackupTest.confirm;
import static com.altevan.android.notes.BackupTest.confirmRestoreBringsBackTheBackup;
import static com.altevan.android.notes.BackupTest.driveFiles;
import static com.altevan.android.notes.BackupTest.formatted;
import static com.altevan.android.notes.BackupTest.grantStorage;
import static com.altevan.android.notes.BackupTest.idle;
import static com.altevan.android.notes.BackupTest.lastToast;
import static com.altevan.android.notes.BackupTest.launchMain;
import static com.altevan.android.notes.BackupTest.openFromDrawer;
import static com.altevan.android.notes.BackupTest.savedTitles;
import static com.altevan.android.notes.BackupTest.shownTitles;
import static com.altevan.android.notes.BackupTest.writeAttachment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Settings screen opened from the drawer: local and Drive backup and restore, and About.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Null until openSettings runs; the rotation test reassigns it because recreation yields a new
     * activity instance.
     */
    private SettingsActivity settings;

    @Before
    public void setUp() {
        // Every test starts from BackupTest's prepared state with storage access already granted.
        BackupTest.prepare();
        grantStorage();
    }

    @After
    public void tearDown() {
        // Runs after each test, also after a failed assertion, and hands cleanup to BackupTest.
        BackupTest.closeAll();
    }

    /**
     * Returns the launching MainActivity so a test can check its note list after coming back from
     * Settings.
     */
    private MainActivity openSettings() {
        MainActivity main = launchMain();
        settings = openFromDrawer(main, R.id.nav_action_settings, SettingsActivity.class);
        return main;
    }

    private Preference pref(String key) {
        // Looks the fragment up on every call, so after a recreation it finds the fragment
        // attached now; an unknown key gives null and the caller's next call on it throws.
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.flContent)).findPreference(key);
    }

    /** Taps the preference's row in the settings list. */
    private void click(String key) {
        // Rows are matched by identity against the Preference object; the click passes i as both
        // position and id, and idle lets the work the click posts run before the caller asserts. A
        // key with no row in the list ends in an AssertionError.
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == pref(key)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void localBackupFromSettingsShowsItsTimeAndRestoreBringsBackNotesAndFiles() throws IOException {
        addNote("Before");
        writeAttachment("a.jpg");
        MainActivity main = openSettings();
        // With backup off, Back up now and Restore start disabled and the last backup reads Never.
        assertFalse(pref("pref_backup_now").isEnabled());
        assertFalse(pref("pref_restore").isEnabled());
        assertEquals("Never", pref("pref_last_backup").getSummary().toString());

        // Turning backup on enables the local and Drive controls, but Restore stays disabled until
        // a backup has been made.
        click("pref_enable_backup");
        assertTrue(pref("pref_backup_now").isEnabled());
        assertTrue(pref("pref_drive_backup").isEnabled());
        assertFalse(pref("pref_restore").isEnabled());

        click("pref_backup_now");
        confirm();
        assertEquals("Backup complete", lastToast());
        assertNoProgressShowing();
        assertTrue(pref("pref_restore").isEnabled());
        // The summary is the local zip's modification time as formatted renders it, and with Drive
        // off nothing is uploaded.
        assertEquals(formatted(new File(BackupHelper.DB_BACKUP_ZIP_PATH).lastModified()),
                pref("pref_last_backup").getSummary().toString());
        assertEquals(0, driveFiles().length);

        // Every change made after the backup must be undone by the restore: the new note, the
        // deleted a.jpg and the added b.jpg.
        addNote("After");
        attachment("a.jpg").delete();
        writeAttachment("b.jpg");
        click("pref_restore");
        confirmRestoreBringsBackTheBackup();
        assertFalse(attachment("b.jpg").exists());

        // Back on MainActivity, its list shows only the note in the backup.
        backToMain(1);
        assertEquals(Collections.singletonList("Before"), shownTitles(main));
    }

    @Test
    public void withDriveOnBackupIsUploadedAndRestoreDownloadsIt() throws IOException {
        addNote("Before");
        writeAttachment("a.jpg");
        openSettings();
        click("pref_enable_backup");
        click("pref_drive_backup");
        assertTrue(((android.preference.SwitchPreference) pref("pref_drive_backup")).isChecked());
        assertFalse(pref("pref_restore").isEnabled());
        assertNoProgressShowing();

        click("pref_backup_now");
        confirm();
        assertEquals("Backup complete", lastToast());
        assertNoProgressShowing();
        File[] uploaded = driveFiles();
        assertEquals(1, uploaded.length);
        assertTrue(uploaded[0].getName().endsWith("_notes-db.zip"));
        assertTrue(pref("pref_restore").isEnabled());
        // The time is read from the uploaded file's name: for a name such as
        // 1700000000000_notes-db.zip, the part before the first underscore, 1700000000000, is
        // parsed as milliseconds and formatted.
        assertEquals(formatted(Long.parseLong(uploaded[0].getName().split("_")[0])),
                pref("pref_last_backup").getSummary().toString());

        // The restore must come from Drive: the local zip is gone.
        addNote("After");
        attachment("a.jpg").delete();
        new File(BackupHelper.DB_BACKUP_ZIP_PATH).delete();
        click("pref_restore");
        confirmRestoreBringsBackTheBackup();

        // A second backup replaces the first one.
        click("pref_backup_now");
        confirm();
        assertEquals(1, driveFiles().length);
        assertFalse(uploaded[0].exists());
    }

    @Test
    public void rotationKeepsTheRetainedSettingsFragment() {
        openSettings();
        Fragment before = settings.getFragmentManager().findFragmentById(R.id.flContent);
        // Controller 1 belongs to SettingsActivity, started after MainActivity at 0; recreate
        // builds a new activity, so it is fetched again before the lookup, and assertSame proves
        // the retained fragment object carried over.
        BackupTest.controllers.get(1).recreate();
        settings = (SettingsActivity) BackupTest.controllers.get(1).get();
        assertSame(before, settings.getFragmentManager().findFragmentById(R.id.flContent));
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheStoreAndTheWebsite() {
        openSettings();
        assertEquals("Current version: 1.0", pref("pref_update_app").getSummary().toString());
        // With activity checking on, Robolectric's startActivity throws for an intent that no
        // activity resolves, so every link the test expects to open must first be registered
        // through handles.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String storePage = "https://play.google.com/store/apps/details?id=com.altevan.android.notes";
        String website = "http://www.sample-site.example";
        handles(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)));
        handles(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));

        // No store app: the store's web page opens.
        click("pref_update_app");
        assertEquals(Uri.parse(storePage), shadowOf(settings).getNextStartedActivity().getData());

        String storeApp = "market://details?id=com.altevan.android.notes";
        // Once a viewer for the store app's scheme exists, both rating and updating use it instead
        // of the web page.
        handles(new Intent(Intent.ACTION_VIEW, Uri.parse(storeApp)));
        click("pref_rate_app");
        assertEquals(Uri.parse(storeApp), shadowOf(settings).getNextStartedActivity().getData());
        click("pref_update_app");
        assertEquals(Uri.parse(storeApp), shadowOf(settings).getNextStartedActivity().getData());

        click("pref_website");
        assertEquals(Uri.parse(website), shadowOf(settings).getNextStartedActivity().getData());
    }

    /** Installs an activity that answers the intent. */
    private static void handles(Intent intent) {
        // Registers a resolver for this exact intent with the shadow package manager; the package
        // name takes the intent's scheme, giving viewer.https or viewer.market.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer." + intent.getScheme();
        info.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
