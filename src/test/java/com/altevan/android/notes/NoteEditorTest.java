/*
 * Exercises the note editor inside a real MainActivity. add() opens the floating add menu to start
 * a text note or checklist, the test types into the editor's views, and pressing back closes the
 * editor. Back saves the note or, when nothing was entered, refuses it. Results are checked both
 * in the note DAO and in the list rows, using launch, row, menu and list helpers from
 * NotesListTest. The controller field holds the running activity so the @After method closes it
 * even when a test fails, and detachAll is called wherever a check must read the database rather
 * than greenDAO's cached entities.
 */
package com.altevan.android.notes;

import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.altevan.android.notes.models.ChecklistItem;
import com.altevan.android.notes.models.Note;
import com.altevan.android.notes.models.NoteDao;
import com.altevan.android.notes.models.NoteStatus;
import com.altevan.android.notes.models.NoteType;
import com.altevan.android.notes.ui.activities.MainActivity;
import com.thebluealliance.spectrum.internal.ColorItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.altevan.android.notes.NotesListTest.closeActivity;
import static com.altevan.android.notes.NotesListTest.idle;
import static com.altevan.android.notes.NotesListTest.launch;
import static com.altevan.android.notes.NotesListTest.menu;
import static com.altevan.android.notes.NotesListTest.noteDao;
import static com.altevan.android.notes.NotesListTest.row;
import static com.altevan.android.notes.NotesListTest.seed;
import static com.altevan.android.notes.NotesListTest.showList;
import static com.altevan.android.notes.NotesListTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The note editor (NoteDetailFragment) reached from the list: adding text notes and checklists,
 * editing, colouring, archiving.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        closeActivity(controller);
    }

    /** Opens the add menu and taps "Add a Note" (tag "Note") or "Add a Checklist" (tag "Checklist"). */
    static void add(MainActivity activity, String tag) {
        View famAdd = activity.findViewById(R.id.famAdd);
        // Expands the menu with the floating action button library's own expand button; the
        // overlay background must then show.
        famAdd.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlFamBg).getVisibility());
        // The add buttons are found by tag, so the tag passed in picks the note type.
        famAdd.findViewWithTag(tag).performClick();
        idle();
        // Fails at once if the tap did not open the editor.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("note_detail_fragment"));
    }

    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void addsTextNotesNewestFirst() throws Exception {
        controller = launch();
        MainActivity activity = controller.get();

        add(activity, "Note");
        type(activity, R.id.tvTitle, "Groceries");
        type(activity, R.id.tvContent, "Milk and bread");
        activity.onBackPressed();
        idle();
        // Lets the clock move on between the two saves, so ordering by date cannot meet a tie.
        Thread.sleep(5);
        add(activity, "Note");
        type(activity, R.id.tvContent, "Only content");
        activity.onBackPressed();
        idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("note_detail_fragment"));
        // The untitled note, saved last, shows an empty title first. Position 1 is read as the
        // newest row and 2 as the one before.
        assertEquals(Arrays.asList("", "Groceries"), titles(activity));
        assertEquals("Only content", text(row(activity, 1), R.id.tvContent));
        assertEquals("Milk and bread", text(row(activity, 2), R.id.tvContent));
        // Looked up by title, since the test does not know the ids.
        Note saved = noteDao().queryBuilder().where(NoteDao.Properties.Title.eq("Groceries")).unique();
        assertEquals(NoteType.TEXT, saved.getType());
        assertEquals(NoteStatus.LIVE, saved.getNoteStatus());
        assertEquals("Milk and bread", saved.getContent());
    }

    @Test
    public void refusesEmptyNewNoteAndChecklist() {
        controller = launch();
        MainActivity activity = controller.get();

        for (String tag : new String[]{"Note", "Checklist"}) {
            // Reset so the first pass's toast cannot satisfy the second pass's check.
            ShadowToast.reset();
            add(activity, tag);
            activity.onBackPressed();
            idle();
            assertEquals("Cannot save an empty note", ShadowToast.getTextOfLatestToast());
            // Back on an untouched editor stores nothing and shows the empty-list message.
            assertEquals(0, noteDao().count());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoNotes).getVisibility());
        }
    }

    @Test
    public void checklistGrowsABlankRowAndSavesCheckedItems() {
        controller = launch();
        MainActivity activity = controller.get();
        add(activity, "Checklist");
        // A checklist hides the plain text field and starts with one blank row.
        assertEquals(View.GONE, activity.findViewById(R.id.tvContent).getVisibility());
        RecyclerView rvChecklist = activity.findViewById(R.id.rvChecklist);
        assertEquals(1, rvChecklist.getAdapter().getItemCount());

        type(activity, R.id.tvTitle, "Shopping");
        ((EditText) rvChecklist.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.etItem)).setText("Milk");
        // Typing into the last row adds a blank row below it: one row becomes two, then two become
        // three.
        idle();
        assertEquals(2, rvChecklist.getAdapter().getItemCount());
        ((EditText) rvChecklist.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.etItem)).setText("Eggs");
        idle();
        assertEquals(3, rvChecklist.getAdapter().getItemCount());

        // Check "Milk": it is struck through.
        ((CheckBox) rvChecklist.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbItemChecked)).performClick();
        idle();
        EditText milk = rvChecklist.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.etItem);
        // A ticked item is drawn with the strike-through paint flag.
        assertTrue((milk.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Remove "Eggs".
        rvChecklist.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivRemoveItem).performClick();
        idle();
        // Removing Eggs leaves Milk and the blank row.
        assertEquals(2, rvChecklist.getAdapter().getItemCount());

        activity.onBackPressed();
        idle();
        Note saved = noteDao().loadAll().get(0);
        assertEquals(NoteType.CHECKLIST, saved.getType());
        List<ChecklistItem> items = saved.getChecklistItemsList();
        // Only Milk is saved; the trailing blank row is not.
        assertEquals(1, items.size());
        assertEquals("Milk", items.get(0).getItem());
        assertTrue(items.get(0).isChecked());
        assertEquals(Collections.singletonList("Shopping"), titles(activity));
        // The list shows a checked item with a check mark before its text.
        assertEquals("\u2713 Milk", text(row(activity, 1), R.id.tvContent));
    }

    private static EditText item(MainActivity activity, int position) {
        RecyclerView rvChecklist = activity.findViewById(R.id.rvChecklist);
        return rvChecklist.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.etItem);
    }

    @Test
    public void checklistRowClearedAboveTheBlankRowCanBeTickedAndRowsSurviveARotation() {
        controller = launch();
        MainActivity activity = controller.get();
        add(activity, "Checklist");
        type(activity, R.id.tvTitle, "Shopping");
        item(activity, 0).setText("Milk");
        idle();
        item(activity, 1).setText("Eggs");
        idle();
        // The cleared row now sits above Eggs and the blank row; removing Eggs next leaves it
        // directly above the blank row.
        item(activity, 0).setText("");
        ((View) item(activity, 1).getParent()).findViewById(R.id.ivRemoveItem).performClick();
        idle();
        // Ticking the cleared row rebinds it without rows being added or removed in the layout.
        ((View) item(activity, 0).getParent()).findViewById(R.id.cbItemChecked).performClick();
        idle();
        item(activity, 0).setText("Tea");
        idle();

        // recreate() rebuilds the activity as a rotation would, and the rows typed so far must
        // survive it.
        controller.recreate();
        // The old instance is gone after recreate, so the new one is fetched.
        activity = controller.get();
        idle();
        activity.onBackPressed();
        idle();
        List<ChecklistItem> items = noteDao().loadAll().get(0).getChecklistItemsList();
        // Only Tea is saved, ticked; the blank row is dropped.
        assertEquals(1, items.size());
        assertEquals("Tea", items.get(0).getItem());
        assertTrue(items.get(0).isChecked());
    }

    @Test
    public void checklistSavedWithoutItemsSavesItemsAddedLater() {
        Note note = new Note();
        note.setTitle("Shopping");
        note.setType(NoteType.CHECKLIST);
        note.setNoteStatus(NoteStatus.LIVE);
        note.setDate(new Date(1000));
        // An empty item list means the editor opens with only its blank row.
        note.setChecklistItemsList(new ArrayList<ChecklistItem>());
        noteDao().insert(note);
        controller = launch();
        MainActivity activity = controller.get();

        row(activity, 1).performClick();
        idle();
        item(activity, 0).setText("Milk");
        idle();
        activity.onBackPressed();
        idle();
        noteDao().detachAll();
        // The item typed into that blank row reaches the database.
        assertEquals("Milk", noteDao().load(note.getId()).getChecklistItemsList().get(0).getItem());
    }

    @Test
    public void editSavesChangesWithANewDateAndLeavesAnUnchangedNoteAlone() {
        Note note = seed("Groceries", "milk", NoteStatus.LIVE, 1000);
        controller = launch();
        MainActivity activity = controller.get();

        row(activity, 1).performClick();
        idle();
        assertEquals("Groceries", text(activity.findViewById(R.id.llParent), R.id.tvTitle));
        activity.onBackPressed();
        idle();
        noteDao().detachAll();
        // Opening and leaving without a change keeps the date at 1000 ms.
        assertEquals(1000, noteDao().load(note.getId()).getDate().getTime());

        row(activity, 1).performClick();
        idle();
        type(activity, R.id.tvContent, "milk, eggs");
        activity.onBackPressed();
        idle();
        noteDao().detachAll();
        Note saved = noteDao().load(note.getId());
        assertEquals("milk, eggs", saved.getContent());
        // A changed note gets a date later than 1000 ms.
        assertTrue(saved.getDate().getTime() > 1000);
        assertEquals("milk, eggs", text(row(activity, 1), R.id.tvContent));
    }

    @Test
    public void colourFromThePickerColoursTheCardAndItsText() {
        seed("Plain", "", NoteStatus.LIVE, 1000);
        // Coloured is newer (2000) than Plain (1000), so it is row 1 and Plain is row 2.
        Note note = seed("Coloured", "", NoteStatus.LIVE, 2000);
        controller = launch();
        MainActivity activity = controller.get();

        row(activity, 1).performClick();
        idle();
        menu(activity, R.id.action_color);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SpectrumDialog");
        List<ColorItem> colours = new ArrayList<>();
        // collect walks the dialog's view tree depth first, so colours holds the swatches in
        // layout order.
        collect(picker.getDialog().getWindow().getDecorView(), colours);
        // Entry 5 of the colour array is compared with the swatch at index 5, on the assumption
        // that both are in the same order.
        int indigo = activity.getResources().getIntArray(R.array.color_picker_colors_400)[5];
        colours.get(5).performClick();
        idle();
        assertFalse(picker.isAdded());
        // In the editor, the title text takes the picked colour.
        assertEquals(indigo, ((TextView) activity.findViewById(R.id.tvTitle)).getCurrentTextColor());

        activity.onBackPressed();
        idle();
        noteDao().detachAll();
        assertEquals(indigo, noteDao().load(note.getId()).getColor());
        CardView card = row(activity, 1).findViewById(R.id.cvNoteListItem);
        // In the list, the card takes the picked colour and its title turns white.
        assertEquals(indigo, card.getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.WHITE, ((TextView) row(activity, 1).findViewById(R.id.tvTitle)).getCurrentTextColor());
        // The uncoloured card stays white with grey text.
        CardView plain = row(activity, 2).findViewById(R.id.cvNoteListItem);
        assertEquals(Color.WHITE, plain.getCardBackgroundColor().getDefaultColor());
        assertEquals(ContextCompat.getColor(activity, R.color.commercialGrey),
                ((TextView) row(activity, 2).findViewById(R.id.tvTitle)).getCurrentTextColor());
    }

    private static void collect(View view, List<ColorItem> found) {
        // A ColorItem's children are not searched; other view groups are walked child by child.
        if (view instanceof ColorItem) {
            found.add((ColorItem) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void archiveAndUnarchiveFromTheEditorMenu() {
        Note note = seed("Old", "", NoteStatus.LIVE, 1000);
        controller = launch();
        MainActivity activity = controller.get();

        row(activity, 1).performClick();
        idle();
        menu(activity, R.id.action_archive);
        // Archiving closes the editor at once.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("note_detail_fragment"));
        noteDao().detachAll();
        Note archived = noteDao().load(note.getId());
        assertEquals(NoteStatus.ARCHIVED, archived.getNoteStatus());
        // Archiving keeps the note's date and empties the live list.
        assertEquals(1000, archived.getDate().getTime());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoNotes).getVisibility());

        showList(activity, R.id.nav_action_archived);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.archived), toolbar.getTitle().toString());
        assertEquals(Collections.singletonList("Old"), titles(activity));

        row(activity, 1).performClick();
        idle();
        // Opened from the archive, the same menu item reads unarchive.
        assertEquals(activity.getString(R.string.unarchive), toolbar.getMenu().findItem(R.id.action_archive).getTitle().toString());
        menu(activity, R.id.action_archive);
        noteDao().detachAll();
        assertEquals(NoteStatus.LIVE, noteDao().load(note.getId()).getNoteStatus());
        // Unarchiving empties the archive list, which shows its own message.
        assertEquals("No archived notes", ((TextView) activity.findViewById(R.id.tvNoNotes)).getText().toString());
    }
}
