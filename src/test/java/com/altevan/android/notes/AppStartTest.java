/*
 * Robolectric tests that start the app the way the launcher does and check MainActivity. They
 * cover the empty Home list, switching lists from the drawer (toolbar title and empty-list text),
 * opening the settings and backup screens, and a note typed in the editor still being listed after
 * the activity is recreated. Every test goes through launch(), which records its controller so
 * tearDown can destroy it. The main looper is idled after each step so that work posted by the app
 * runs before the asserts.
 */
package com.altevan.android.notes;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.altevan.android.notes.ui.activities.BackupActivity;
import com.altevan.android.notes.ui.activities.DriveBackupActivity;
import com.altevan.android.notes.ui.activities.MainActivity;
import com.altevan.android.notes.ui.activities.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Every controller launch() creates, so each activity is destroyed even when a test fails
     * midway.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        // Unregisters every screen from the EventBus, which outlives the test.
        for (ActivityController<MainActivity> controller : controllers) controller.pause().stop().destroy();
    }

    /**
     * Resolves the package's launcher intent and asserts it targets MainActivity. A manifest
     * change of the launcher activity fails here, before anything starts.
     */
    private ActivityController<MainActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controllers.add(controller);
        // Runs what the activity posted while it was starting, such as loading the list.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    @Test
    public void startsOnTheEmptyLiveList() {
        MainActivity activity = launch().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The Home list is titled with the app name.
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        TextView tvNoNotes = activity.findViewById(R.id.tvNoNotes);
        assertEquals(View.VISIBLE, tvNoNotes.getVisibility());
        assertEquals("No notes", tvNoNotes.getText().toString());
    }

    @Test
    public void drawerSwitchesListsAndOpensTheOtherScreens() {
        MainActivity activity = launch().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView tvNoNotes = activity.findViewById(R.id.tvNoNotes);
        // Items are selected by calling onNavigationItemSelected directly, so the drawer is never
        // opened.
        Menu drawer = activity.navigationView.getMenu();

        activity.onNavigationItemSelected(drawer.findItem(R.id.nav_action_archived));
        assertEquals(activity.getString(R.string.archived), toolbar.getTitle().toString());
        assertEquals("No archived notes", tvNoNotes.getText().toString());
        activity.onNavigationItemSelected(drawer.findItem(R.id.nav_action_trash));
        assertEquals("Trash is empty", tvNoNotes.getText().toString());
        activity.onNavigationItemSelected(drawer.findItem(R.id.nav_action_home));
        assertEquals("No notes", tvNoNotes.getText().toString());

        // Parallel arrays: item i must start screen i. getNextStartedActivity removes the intent
        // it returns, so each check sees only the start caused by that item.
        int[] items = {R.id.nav_action_settings, R.id.nav_action_backup, R.id.nav_action_drive_backup};
        Class<?>[] screens = {SettingsActivity.class, BackupActivity.class, DriveBackupActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.onNavigationItemSelected(drawer.findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void savedNoteIsListedAfterRecreate() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // The add menu's "Add a Note" button.
        View addNote = activity.findViewById(R.id.famAdd).findViewWithTag("Note");
        // The button opens the editor inside MainActivity, which is why the title and content
        // views are then found through the same activity.
        addNote.performClick();
        shadowOf(getMainLooper()).idle();
        ((TextView) activity.findViewById(R.id.tvTitle)).setText("Groceries");
        ((TextView) activity.findViewById(R.id.tvContent)).setText("Milk and bread");
        // The test relies on Back from the editor saving the typed note and returning to the list.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();

        // recreate() builds a new MainActivity, and controller.get() now returns that instance,
        // whose list must still show the note.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        MainActivity recreated = controller.get();
        assertNotNull(findText(recreated.findViewById(R.id.recyclerView), "Groceries"));
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly; returns null
     * when none matches. contentEquals compares a CharSequence, so styled text matches too. For
     * example, the recycler view is searched row by row until a row's title reads "Groceries".
     */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Any container is searched child by child, in order.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
