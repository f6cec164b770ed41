/*
 * Writes notes through the application's greenDAO session and reads them back after clearing the
 * session cache, so each assertion checks what the database stored rather than the cached object.
 * One test round-trips a text note with content, color, reminder, lock and attachments plus a
 * checklist note with items, then an update; the other inserts notes of every status and checks
 * that status queries and a status-scoped delete touch only matching rows.
 */
package com.altevan.android.notes.models;

import com.altevan.android.notes.App;

import org.greenrobot.greendao.query.Query;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Notes written through the App's NoteDao come back from the "notes-db" database equal, and the
 * status queries the lists use select only their own status.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDaoTest {

    private DaoSession daoSession;
    private NoteDao noteDao;

    @Before
    public void setUp() {
        // Uses the same DaoSession the App holds, so its entity cache is the one cleared in the
        // tests.
        daoSession = ((App) RuntimeEnvironment.getApplication()).getDaoSession();
        noteDao = daoSession.getNoteDao();
    }

    /**
     * Sets only title, type, status and date, so the checklist note below reads back its other
     * fields as never set.
     */
    private static Note note(String title, NoteType type, NoteStatus status, long millis) {
        Note note = new Note();
        note.setTitle(title);
        note.setType(type);
        note.setNoteStatus(status);
        note.setDate(new Date(millis));
        return note;
    }

    private static ChecklistItem item(String text, boolean checked) {
        ChecklistItem item = new ChecklistItem();
        item.setItem(text);
        item.setChecked(checked);
        return item;
    }

    @Test
    public void textAndChecklistNotesReadBackEqual() {
        Note text = note("Trip", NoteType.TEXT, NoteStatus.LIVE, 1_600_000_000_000L);
        text.setContent("Pack the tent");
        // As an int literal 0xFFFFEB3B is negative, so the read-back must keep the sign of a color
        // with full alpha.
        text.setColor(0xFFFFEB3B);
        // Read back below as id 7 and a reminder time of 1_700_000_000_000 milliseconds.
        text.setReminder(new ReminderObject(7L, 1_700_000_000_000L));
        text.setIsLocked(true);
        text.setAttachmentItemsList(new ArrayList<>(Arrays.asList(
                new AttachmentItem(AttachmentItem.Type.IMAGE, "file:///data/images/a.jpg"),
                new AttachmentItem(AttachmentItem.Type.AUDIO, "file:///data/audio/b.3gp"))));

        Note checklist = note("Shopping", NoteType.CHECKLIST, NoteStatus.ARCHIVED, 1_650_000_000_000L);
        checklist.setChecklistItemsList(Arrays.asList(item("eggs", true), item("milk", false)));

        // insert returns the new row id, which load uses once the cache is dropped.
        long textId = noteDao.insert(text);
        long checklistId = noteDao.insert(checklist);
        // Drop the cached entities so load() reads the rows from the database.
        daoSession.clear();

        Note readText = noteDao.load(textId);
        assertEquals("Trip", readText.getTitle());
        assertEquals("Pack the tent", readText.getContent());
        assertEquals(NoteType.TEXT, readText.getType());
        assertEquals(NoteStatus.LIVE, readText.getNoteStatus());
        assertEquals(new Date(1_600_000_000_000L), readText.getDate());
        assertEquals(0xFFFFEB3B, readText.getColor());
        assertEquals(1_700_000_000_000L, readText.getReminder().getRemindAtMillis());
        assertEquals(Long.valueOf(7L), readText.getReminder().getId());
        assertTrue(readText.isLocked());
        List<AttachmentItem> attachments = readText.getAttachmentItemsList();
        assertEquals(2, attachments.size());
        assertEquals(AttachmentItem.Type.IMAGE, attachments.get(0).getType());
        assertEquals("file:///data/images/a.jpg", attachments.get(0).getFileUri());
        assertEquals(AttachmentItem.Type.AUDIO, attachments.get(1).getType());
        assertEquals("file:///data/audio/b.3gp", attachments.get(1).getFileUri());

        Note readChecklist = noteDao.load(checklistId);
        assertEquals("Shopping", readChecklist.getTitle());
        assertEquals(NoteType.CHECKLIST, readChecklist.getType());
        assertEquals(NoteStatus.ARCHIVED, readChecklist.getNoteStatus());
        // Fields never set on the checklist read back as false or null; an absent attachment list
        // stays null rather than becoming empty.
        assertFalse(readChecklist.isLocked());
        assertNull(readChecklist.getReminder());
        assertNull(readChecklist.getAttachmentItemsList());
        List<ChecklistItem> items = readChecklist.getChecklistItemsList();
        assertEquals(2, items.size());
        assertEquals("eggs", items.get(0).getItem());
        assertTrue(items.get(0).isChecked());
        assertEquals("milk", items.get(1).getItem());
        assertFalse(items.get(1).isChecked());
        // The model's own comparison must also accept the loaded note against the title, items and
        // status it was saved with.
        assertTrue(readChecklist.isEqualAsChecklistNote("Shopping", items, NoteStatus.ARCHIVED));

        // An update of the stored row is read back too (archive -> unarchive, lock).
        readChecklist.setNoteStatus(NoteStatus.LIVE);
        readChecklist.setIsLocked(true);
        noteDao.update(readChecklist);
        // Cleared again, or load could return the updated object from the cache and prove nothing
        // about the row.
        daoSession.clear();
        assertEquals(NoteStatus.LIVE, noteDao.load(checklistId).getNoteStatus());
        assertTrue(noteDao.load(checklistId).isLocked());
    }

    @Test
    public void statusQueriesSelectAndDeleteOnlyThatStatus() {
        // The two trashed notes have different types, showing the status query ignores type.
        noteDao.insert(note("live", NoteType.TEXT, NoteStatus.LIVE, 1L));
        noteDao.insert(note("archived", NoteType.TEXT, NoteStatus.ARCHIVED, 2L));
        noteDao.insert(note("trashed 1", NoteType.TEXT, NoteStatus.TRASHED, 3L));
        noteDao.insert(note("trashed 2", NoteType.CHECKLIST, NoteStatus.TRASHED, 4L));

        // The built query is reused; each list() call runs it again.
        Query<Note> archived = noteDao.queryBuilder().where(NoteDao.Properties.NoteStatus.eq(NoteStatus.ARCHIVED)).build();
        assertEquals(1, archived.list().size());
        assertEquals("archived", archived.list().get(0).getTitle());
        assertEquals(2, noteDao.queryBuilder().where(NoteDao.Properties.NoteStatus.eq(NoteStatus.TRASHED)).build().list().size());

        // Clearing the trash removes the trashed rows only.
        noteDao.queryBuilder().where(NoteDao.Properties.NoteStatus.eq(NoteStatus.TRASHED)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        daoSession.clear();
        // Two rows remain: the live note and the archived one.
        assertEquals(2, noteDao.count());
        assertEquals(0, noteDao.queryBuilder().where(NoteDao.Properties.NoteStatus.eq(NoteStatus.TRASHED)).build().list().size());
        assertEquals(1, noteDao.queryBuilder().where(NoteDao.Properties.NoteStatus.eq(NoteStatus.LIVE)).build().list().size());
    }
}
