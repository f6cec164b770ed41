/*
 * Exercises the app's home-screen widgets in Robolectric: shortcut buttons start MainActivity on
 * the right screen, saving a note makes the app notify the shortcut widget's list, WidgetService's
 * factory lists live notes newest first with locked content hidden and a fill-in intent carrying
 * the note id, and the single-note widget is configured from MainActivity's picker and redrawn
 * after an edit. Notes go straight into the App's NoteDao, widget views come from
 * ShadowAppWidgetManager, and intents the widgets start are replayed through start, which keeps
 * each controller for tearDown to destroy.
 */
package com.altevan.android.notes.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.altevan.android.notes.App;
import com.altevan.android.notes.R;
import com.altevan.android.notes.models.Note;
import com.altevan.android.notes.models.NoteDao;
import com.altevan.android.notes.models.NoteStatus;
import com.altevan.android.notes.models.NoteType;
import com.altevan.android.notes.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private App app;
    private NoteDao noteDao;
    /**
     * Shadow of the real AppWidgetManager that creates widgets and returns their rendered views;
     * under the recording config it is a RecordingWidgetHost.
     */
    private ShadowAppWidgetManager widgets;

    /**
     * Each MainActivity started during a test, kept for teardown.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        // Unregisters every screen from the EventBus, which outlives the test.
        for (ActivityController<MainActivity> controller : controllers) controller.pause().stop().destroy();
    }

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        noteDao = app.getDaoSession().getNoteDao();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private Note saveNote(String title, String content, long date, NoteStatus status, boolean locked) {
        // All-argument constructor with a null id, so insert assigns one and sets it on the note,
        // which the list test later reads through getId.
        Note note = new Note(null, title, content, null, null, null, new Date(date), NoteType.TEXT, status, 0, null, locked);
        noteDao.insert(note);
        return note;
    }

    private MainActivity start(Intent intent) {
        // setup runs create through resume; idling the main looper lets work the activity posts
        // while starting finish before the caller looks.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controllers.add(controller);
        MainActivity activity = controller.get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static Fragment openedNote(MainActivity activity) {
        // Null while the note list is showing, the note screen's fragment when a note is open.
        return activity.fragmentManager.findFragmentByTag("note_detail_fragment");
    }

    private MainActivity clickShortcut(int widgetId, int buttonId) {
        // Robolectric records an intent started from the widget's view without launching it, so
        // the test checks that it targets MainActivity and then starts that activity itself.
        widgets.getViewFor(widgetId).findViewById(buttonId).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return start(started);
    }

    @Test
    public void shortcutButtonsOpenTheListANoteAndAChecklist() {
        int widgetId = widgets.createWidget(ShortcutWidgetProvider.class, R.layout.shortcut_widget_layout);

        // The image opens the plain list, while the two add buttons open an editor whose arguments
        // carry the note type.
        assertNull(openedNote(clickShortcut(widgetId, R.id.ivImage)));
        assertEquals(NoteType.TEXT, openedNote(clickShortcut(widgetId, R.id.tvAddNote)).getArguments().get("type"));
        assertEquals(NoteType.CHECKLIST, openedNote(clickShortcut(widgetId, R.id.tvAddChecklist)).getArguments().get("type"));
    }

    /** The widget host, recording each list that the app says has new data. */
    @Implements(AppWidgetManager.class)
    public static class RecordingWidgetHost extends ShadowAppWidgetManager {
        /**
         * Each entry is the widget id and view id joined by a colon, one per widget in each call.
         */
        final List<String> changedLists = new ArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            for (int appWidgetId : appWidgetIds) changedLists.add(appWidgetId + ":" + viewId);
        }
    }

    @Test
    @Config(shadows = RecordingWidgetHost.class)
    public void addingANoteTellsTheShortcutWidgetThatItsListChanged() {
        int widgetId = widgets.createWidget(ShortcutWidgetProvider.class, R.layout.shortcut_widget_layout);

        MainActivity editor = clickShortcut(widgetId, R.id.tvAddNote);
        ((TextView) editor.findViewById(R.id.tvTitle)).setText("Plumber");
        // Going back from the editor with a title typed adds the note, and idling runs the work
        // that follows.
        editor.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // @Config installs RecordingWidgetHost, so the widgets field is that shadow; exactly one
        // notification follows, for the list view of the one widget.
        assertEquals(Collections.singletonList(widgetId + ":" + R.id.llWidgetListItem),
                ((RecordingWidgetHost) widgets).changedLists);
    }

    @Test
    public void shortcutListShowsLiveNotesNewestFirstAndOpensATappedOne() throws Exception {
        saveNote("Older", "first", 1000L, NoteStatus.LIVE, false);
        Note newer = saveNote("Newer", "secret", 2000L, NoteStatus.LIVE, true);
        saveNote("Archived", "gone", 3000L, NoteStatus.ARCHIVED, false);

        // The factory is built directly from the service for widget id 1, with no host involved.
        Intent serviceIntent = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        WidgetService service = Robolectric.setupService(WidgetService.class);
        android.widget.RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(serviceIntent);
        // Two rows: the archived note is left out.
        assertEquals(2, factory.getCount());

        // Marked as the host marks a collection's row, so that the row keeps its fill-in intent.
        RemoteViews newest = factory.getViewAt(0);
        newest.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View row = newest.apply(app, new FrameLayout(app));
        // Newer, dated 2000, comes before Older, dated 1000.
        assertEquals("Newer", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        // The locked note's content is shown as six asterisks instead of its text.
        assertEquals("******", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        View second = factory.getViewAt(1).apply(app, new FrameLayout(app));
        assertEquals("Older", ((TextView) second.findViewById(R.id.tvTitle)).getText().toString());

        // The row's fill-in intent merges into the provider's template, which starts MainActivity.
        Object response = row.findViewById(R.id.llWidgetListItem)
                .getTag(Class.forName("com.android.internal.R$id").getField("fillInIntent").getInt(null));
        Intent fillIn = ReflectionHelpers.getField(response, "mFillIntent");
        Intent click = new Intent(app, MainActivity.class);
        // fillIn with flags 0 copies the row's extras into the template intent, as the host would
        // on a tap; -1 stands for a missing id.
        click.fillIn(fillIn, 0);
        assertEquals(newer.getId().longValue(), click.getLongExtra(Note.ARG_NOTE_ID, -1));
    }

    @Test
    public void singleNoteWidgetIsConfiguredAndRedrawnAfterAnEdit() {
        saveNote("Pick me", "content", 1000L, NoteStatus.LIVE, false);
        // unique expects a single matching row, the note saved just above.
        Note note = noteDao.queryBuilder().unique();
        int widgetId = widgets.createWidget(SingleNoteWidgetProvider.class, R.layout.single_note_widget_layout);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, MainActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        MainActivity picker = start(configure);
        assertTrue(picker.isConfigWidget);
        View card = com.altevan.android.notes.AppStartTest.findText(picker.findViewById(R.id.recyclerView), "Pick me");
        // The title text itself is not clickable, so the climb stops at the first clickable
        // ancestor, the card.
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        card.performClick();

        ShadowActivity shadowPicker = shadowOf(picker);
        // Picking a note finishes the configuration with RESULT_OK and the widget id, the answer a
        // widget host expects.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        assertEquals(widgetId, shadowPicker.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The pairing is stored with the widget id as key and the note id as value.
        assertEquals(note.getId(), app.getDaoSession().getSingleNoteWidgetNoteIdDao().load((long) widgetId).getNoteId());
        assertEquals("Pick me", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.tvTitle)).getText().toString());

        // Editing the note through the app redraws the widget.
        MainActivity editor = start(new Intent(app, MainActivity.class).putExtra(Note.ARG_NOTE_ID, note.getId()));
        assertNotNull(openedNote(editor));
        ((TextView) editor.findViewById(R.id.tvTitle)).setText("Edited");
        editor.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals("Edited", ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.tvTitle)).getText().toString());
    }
}
