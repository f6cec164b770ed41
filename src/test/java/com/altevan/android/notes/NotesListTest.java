/*
 * Robolectric tests of the notes list in MainActivity. Each test stores notes straight through the
 * DAO and only then launches the activity. It drives the screen the way a user would, through the
 * toolbar menu, the navigation drawer, long-press option dialogs and the search field. It then
 * checks both the titles shown on the cards and what the DAO now holds. The package-visible static
 * helpers do the launching, seeding, looper draining and row lookup. The controller field keeps
 * the current test's activity so the @After method can tear it down.
 */
package com.altevan.android.notes;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altevan.android.notes.models.AttachmentItem;
import com.altevan.android.notes.models.ChecklistItem;
import com.altevan.android.notes.models.Note;
import com.altevan.android.notes.models.NoteDao;
import com.altevan.android.notes.models.NoteStatus;
import com.altevan.android.notes.models.NoteType;
import com.altevan.android.notes.ui.activities.MainActivity;
import com.altevan.android.notes.utils.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notes list as the user drives it from MainActivity: search, sort, long-press trash /
 * restore / delete and clear all. Helpers here are shared with NoteEditorTest.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesListTest {

    /**
     * The activity launched by the current test; it stays null if a test fails before calling
     * launch, which closeActivity allows for.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        closeActivity(controller);
    }

    // ---- shared helpers ----

    static ActivityController<MainActivity> launch() {
        // setup() runs create, start, resume and visible, so the list is built before the test
        // touches it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains the main looper so work the activity posted while starting up has run before any
        // assertion.
        idle();
        return controller;
    }

    /** Stops the activity so its fragments leave the EventBus before the next test. */
    static void closeActivity(ActivityController<MainActivity> controller) {
        if (controller != null) {
            // The activity goes through the lifecycle in order, pause then stop then destroy, as
            // on a real device.
            controller.pause().stop().destroy();
        }
    }

    static void idle() {
        // Robolectric's main looper is paused, so every UI action in these tests must be followed
        // by this call before its effects can be seen.
        shadowOf(getMainLooper()).idle();
    }

    static NoteDao noteDao() {
        // Uses the same DAO session as the app, so notes seeded here are the ones the activity
        // loads.
        return ((App) RuntimeEnvironment.getApplication()).getDaoSession().getNoteDao();
    }

    /**
     * The date is in epoch milliseconds. The default list shows the note with the larger date
     * first, so 3000 comes before 1000.
     */
    static Note seed(String title, String content, NoteStatus status, long date) {
        Note note = new Note();
        note.setTitle(title);
        note.setContent(content);
        note.setType(NoteType.TEXT);
        note.setNoteStatus(status);
        note.setDate(new Date(date));
        // Gives the note an empty attachment list rather than none.
        note.setAttachmentItemsList(new ArrayList<AttachmentItem>());
        noteDao().insert(note);
        return note;
    }

    /** Gives the stored note one image attachment, an empty file that is returned. */
    static File attachPhoto(Note note, String fileName) throws Exception {
        // Puts the file under the app's external files directory, in data/images, and creates the
        // parent folders first.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "data/images/" + fileName);
        file.getParentFile().mkdirs();
        // Opening and closing the stream leaves a zero-byte file, which is enough to check later
        // whether it still exists.
        new FileOutputStream(file).close();
        // Replaces any attachments with a single IMAGE item whose URI comes from FileUtils. update
        // then writes it to the stored row.
        note.setAttachmentItemsList(Collections.singletonList(new AttachmentItem(AttachmentItem.Type.IMAGE,
                FileUtils.getUri(RuntimeEnvironment.getApplication(), file).toString())));
        noteDao().update(note);
        return file;
    }

    /** Runs a toolbar menu item (submenu items included) as a tap on it would. */
    static void menu(MainActivity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Fails the test at once if the id is not in the toolbar menu, because
        // performIdentifierAction would otherwise just return false and do nothing.
        assertNotNull(toolbar.getMenu().findItem(itemId));
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    static View row(MainActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this only works for rows currently on screen.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles on the cards between the header and footer cells, top to bottom. */
    static List<String> titles(MainActivity activity) {
        RecyclerView rv = list(activity);
        List<String> titles = new ArrayList<>();
        // Adapter position 0 is the header and the last position is the footer, so only 1 to
        // count−2 are cards. With three notes the count is 5 and i runs over 1, 2 and 3.
        for (int i = 1; i < rv.getAdapter().getItemCount() - 1; i++) {
            titles.add(((TextView) row(activity, i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    static void showList(MainActivity activity, int navItemId) {
        // Calls the activity's drawer handler with the real menu item, as tapping that drawer
        // entry would.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(navItemId));
        idle();
    }

    /** Long-presses a card and picks the option at index which (0 lock, 1 trash/restore, 2 delete). */
    static String longPressOption(MainActivity activity, int position, int which) {
        row(activity, position).performLongClick();
        idle();
        AlertDialog options = latestDialog();
        // Reads the option's label before clicking it, so a test can confirm which action the
        // index meant. On a live list index 1 reads "Move to trash", and in the trash it reads
        // "Restore".
        String label = options.getListView().getAdapter().getItem(which).toString();
        options.getListView().performItemClick(null, which, which);
        idle();
        return label;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // ---- jobs ----

    @Test
    public void searchFiltersByTitleContentAndChecklistKeepingHeaderAndFooter() throws Exception {
        // The three notes differ in where the search term appears: in the title, in the content,
        // or in a checklist item.
        seed("Groceries", "milk", NoteStatus.LIVE, 1000);
        seed("Work", "Call the plumber", NoteStatus.LIVE, 2000);
        Note checklist = new Note();
        checklist.setTitle("Todo");
        checklist.setType(NoteType.CHECKLIST);
        checklist.setNoteStatus(NoteStatus.LIVE);
        checklist.setDate(new Date(3000));
        ChecklistItem item = new ChecklistItem();
        item.setItem("Buy eggs");
        checklist.setChecklistItemsList(Collections.singletonList(item));
        noteDao().insert(checklist);
        controller = launch();
        MainActivity activity = controller.get();

        menu(activity, R.id.action_search);
        EditText etSearch = activity.findViewById(R.id.etSearch);
        assertEquals(View.VISIBLE, etSearch.getVisibility());

        // Each pair is a query and the one title it should match. "GROC" checks that case is
        // ignored, and "eggs" checks that checklist text is searched.
        String[][] cases = {{"GROC", "Groceries"}, {"plumb", "Work"}, {"eggs", "Todo"}};
        for (String[] c : cases) {
            etSearch.setText(c[0]);
            // One match gives three adapter items: header, one card, footer.
            waitForCount(activity, 3);
            RecyclerView rv = list(activity);
            // View type 3 is the header cell and view type 2 is the footer cell. The check shows
            // search keeps both around the results.
            assertEquals(3, rv.getAdapter().getItemViewType(0));
            assertEquals(2, rv.getAdapter().getItemViewType(2));
            assertEquals(Collections.singletonList(c[1]), titles(activity));
        }
        // The match in the content is highlighted.
        etSearch.setText("plumb");
        waitForCount(activity, 3);
        CharSequence content = ((TextView) row(activity, 1).findViewById(R.id.tvContent)).getText();
        BackgroundColorSpan[] spans = ((Spanned) content).getSpans(0, content.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        // "Call the plumber" has "plumb" at index 9, after "Call " (5 characters) and "the " (4
        // characters).
        assertEquals(9, ((Spanned) content).getSpanStart(spans[0]));

        // Back closes the search and the whole list returns.
        activity.onBackPressed();
        // The full list is three cards plus header and footer, back in newest-first order.
        waitForCount(activity, 5);
        assertEquals(View.GONE, etSearch.getVisibility());
        assertEquals(Arrays.asList("Todo", "Work", "Groceries"), titles(activity));
    }

    /** The filter runs on its own thread; wait for its result to reach the list. */
    private static void waitForCount(MainActivity activity, int count) throws InterruptedException {
        // Retries up to 200 times, 10 ms apart, which is about two seconds. Each pass drains the
        // main looper so the result posted from the filter can reach the adapter.
        for (int i = 0; i < 200 && list(activity).getAdapter().getItemCount() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        idle();
        // Fails with the last count seen if the wait ran out.
        assertEquals(count, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void trashFromASearchResultTakesThePressedNote() throws Exception {
        // Only "groceries" contains "gro". "Zebra crossing" has "ro" but not "gro", so the search
        // leaves one card at position 1.
        Note groceries = seed("groceries", "", NoteStatus.LIVE, 1000);
        seed("Birthday", "", NoteStatus.LIVE, 2000);
        seed("Zebra crossing", "", NoteStatus.LIVE, 3000);
        controller = launch();
        MainActivity activity = controller.get();

        menu(activity, R.id.action_search);
        ((EditText) activity.findViewById(R.id.etSearch)).setText("gro");
        waitForCount(activity, 3);
        longPressOption(activity, 1, 1);
        assertEquals(NoteStatus.TRASHED, noteDao().load(groceries.getId()).getNoteStatus());
        // Header and footer remain, so the count is 2. The trashed card is gone from the filtered
        // list at once.
        assertEquals(2, list(activity).getAdapter().getItemCount());

        activity.onBackPressed();
        waitForCount(activity, 4);
        // Leaving search shows the two notes that are still live, newest first.
        assertEquals(Arrays.asList("Zebra crossing", "Birthday"), titles(activity));
    }

    @Test
    public void sortsByDateAndByTitleBothWaysIgnoringCase() {
        // The dates put the default order as Apple (3000), Cherry (2000), banana (1000). Title
        // order without case would be Apple, banana, Cherry, but by character code "banana" would
        // come after both capitalised names.
        seed("banana", "", NoteStatus.LIVE, 1000);
        seed("Apple", "", NoteStatus.LIVE, 3000);
        seed("Cherry", "", NoteStatus.LIVE, 2000);
        controller = launch();
        MainActivity activity = controller.get();

        assertEquals(Arrays.asList("Apple", "Cherry", "banana"), titles(activity));
        menu(activity, R.id.action_sort_title_az);
        assertEquals(Arrays.asList("Apple", "banana", "Cherry"), titles(activity));
        menu(activity, R.id.action_sort_title_za);
        assertEquals(Arrays.asList("Cherry", "banana", "Apple"), titles(activity));
        menu(activity, R.id.action_sort_date);
        // Going back to date sort brings back the starting order.
        assertEquals(Arrays.asList("Apple", "Cherry", "banana"), titles(activity));
    }

    @Test
    public void longPressTrashesAndRestores() {
        // Bin has the later date, so it is the card at position 1.
        Note keep = seed("Keep", "a", NoteStatus.LIVE, 1000);
        Note bin = seed("Bin", "b", NoteStatus.LIVE, 2000);
        controller = launch();
        MainActivity activity = controller.get();

        assertEquals("Move to trash", longPressOption(activity, 1, 1));
        assertEquals(NoteStatus.TRASHED, noteDao().load(bin.getId()).getNoteStatus());
        assertEquals(Collections.singletonList("Keep"), titles(activity));

        showList(activity, R.id.nav_action_trash);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar title shows which list is on screen after the drawer switch.
        assertEquals(activity.getString(R.string.trash), toolbar.getTitle().toString());
        assertEquals(Collections.singletonList("Bin"), titles(activity));

        assertEquals("Restore", longPressOption(activity, 1, 1));
        assertEquals(NoteStatus.LIVE, noteDao().load(bin.getId()).getNoteStatus());
        // Restoring one note leaves the other note's status alone.
        assertEquals(NoteStatus.LIVE, noteDao().load(keep.getId()).getNoteStatus());

        showList(activity, R.id.nav_action_home);
        // Both notes are live again and sorted newest first, so Bin (2000) comes before Keep
        // (1000).
        assertEquals(Arrays.asList("Bin", "Keep"), titles(activity));
    }

    @Test
    public void deleteRemovesTheRowAndItsAttachmentFilesAfterConfirming() throws Exception {
        seed("Other", "", NoteStatus.LIVE, 1000);
        // Photo is newer than Other, so it is the card at position 1.
        Note note = seed("Photo", "", NoteStatus.LIVE, 2000);
        File file = attachPhoto(note, "photo.jpg");
        controller = launch();
        MainActivity activity = controller.get();

        // Cancel keeps everything.
        assertEquals("Delete", longPressOption(activity, 1, 2));
        // Delete asks for confirmation in a second dialog, so latestDialog here is that
        // confirmation, not the options list.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling leaves both rows in the DAO and the image file on disk.
        assertEquals(2, noteDao().count());
        assertTrue(file.exists());

        longPressOption(activity, 1, 2);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(null, noteDao().load(note.getId()));
        // Confirming removes the note's attachment file from disk as well as its row.
        assertFalse(file.exists());
        assertEquals(Collections.singletonList("Other"), titles(activity));
    }

    @Test
    public void clearAllTrashesTheListedNotesAndEmptiesTheTrashWithTheirFiles() throws Exception {
        seed("One", "", NoteStatus.LIVE, 1000);
        // The archived note is not in the home list or the trash, and both clear-all steps leave
        // it alone.
        Note archived = seed("Old", "", NoteStatus.ARCHIVED, 500);
        Note bin = seed("Bin", "", NoteStatus.TRASHED, 2000);
        File file = attachPhoto(bin, "bin.jpg");
        controller = launch();
        MainActivity activity = controller.get();

        // Clear all on the home list trashes its notes, so the row count stays at 3 and the list
        // shows its empty message.
        confirmClearAll(activity, "Trash all notes?");
        assertEquals(3, noteDao().count());
        assertEquals("No notes", ((TextView) activity.findViewById(R.id.tvNoNotes)).getText().toString());
        showList(activity, R.id.nav_action_trash);
        // The trash now holds the note that was already trashed and the newly trashed one, newest
        // first.
        assertEquals(Arrays.asList("Bin", "One"), titles(activity));
        // Trashing keeps attachment files. Only the permanent delete below removes them.
        assertTrue(file.exists());

        confirmClearAll(activity, "Delete all notes permanently?");
        assertEquals("Trash is empty", ((TextView) activity.findViewById(R.id.tvNoNotes)).getText().toString());
        // Emptying the trash deletes both trashed rows and leaves only the archived note.
        assertEquals(1, noteDao().count());
        assertEquals(NoteStatus.ARCHIVED, noteDao().load(archived.getId()).getNoteStatus());
        assertFalse(file.exists());
    }

    /**
     * The expected title tells apart the trash prompt, "Trash all notes?", from the permanent one,
     * "Delete all notes permanently?".
     */
    private static void confirmClearAll(MainActivity activity, String title) {
        menu(activity, R.id.action_clear);
        AlertDialog confirm = latestDialog();
        // Reads the title through appcompat's alertTitle view, because AlertDialog has no getter
        // for its title.
        assertEquals(title, ((TextView) confirm.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The empty-list message must be visible after each confirmed clear.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoNotes).getVisibility());
    }
}
