/*
 * The start of the app: a Toolbar with a search field, a navigation drawer (notes, archived, trash,
 * settings, backup, Drive backup) and contentFrame, which holds NotesListFragment and, on the back
 * stack, NoteDetailFragment. Back is posted as a BackPressedEvent for the fragments to act on.
 * Launched by the single-note widget's configure intent, it lists the notes for picking one.
 */
package com.altevan.android.notes.ui.activities;

import android.animation.ValueAnimator;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.altevan.android.notes.R;
import com.altevan.android.notes.events.BackPressedEvent;
import com.altevan.android.notes.events.NoteAddedEvent;
import com.altevan.android.notes.events.UpdateNoteEvent;
import com.altevan.android.notes.models.Note;
import com.altevan.android.notes.models.NoteStatus;
import com.altevan.android.notes.models.NoteType;
import com.altevan.android.notes.ui.fragments.NotesListFragment;
import com.altevan.android.notes.utils.KeyboardUtil;
import com.altevan.android.notes.widget.ShortcutWidgetProvider;
import com.altevan.android.notes.widget.SingleNoteWidgetProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tag under which the list fragment is added, so the same fragment can be found again after
     * the activity is recreated.
     */
    private static final String TAG_NOTES_LIST = "notes_list_fragment";

    /**
     * True when started by the single-note widget's configure intent for singleNoteAppWidgetId.
     */
    public boolean isConfigWidget;
    /**
     * Stays INVALID_APPWIDGET_ID unless the configure intent carries an id.
     */
    public int singleNoteAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public FragmentManager fragmentManager;
    public NavigationView navigationView;

    private Toolbar toolbar;
    private EditText etSearch;
    private TextWatcher searchWatcher;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NotesListFragment notesListFragment;
    /**
     * Current drawer arrow position from 0 (burger) to 1 (arrow), kept so each animation starts
     * where the last one stopped.
     */
    private float burgerProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle extras = getIntent().getExtras();
        // Both the configure action and an extras bundle are needed; a configure intent without
        // extras is handled as a normal launch.
        if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(getIntent().getAction()) && extras != null) {
            isConfigWidget = true;
            singleNoteAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Backing out of the picker must not leave a widget without a note.
            setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, singleNoteAppWidgetId));
        }

        toolbar = findViewById(R.id.toolbar);
        etSearch = findViewById(R.id.etSearch);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        // Both description strings are the app name; ActionBarDrawerToggle uses them only as
        // accessibility announcements for opening and closing.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        // Sets the icon to match the drawer's current open or closed state.
        drawerToggle.syncState();
        if (isConfigWidget) {
            // While a widget is being configured the drawer stays closed and cannot be swiped
            // open, so only the note list is offered.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // While a note is open the drawer icon is a back arrow and acts as back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fragmentManager is assigned further down in onCreate, but this only runs on a
                // click, by which time it is set; a non-empty back stack means a note is open.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    onBackPressed();
                } else if (!isConfigWidget) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // An empty back stack means the list is showing again, so the icon turns back into
                // the burger.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    animateBurger(0);
                }
            }
        });
        // After recreation the fragment manager restores the list fragment itself, so it is looked
        // up first; adding another would put a second list in contentFrame.
        notesListFragment = (NotesListFragment) fragmentManager.findFragmentByTag(TAG_NOTES_LIST);
        if (notesListFragment == null) {
            notesListFragment = new NotesListFragment();
            fragmentManager.beginTransaction().add(R.id.contentFrame, notesListFragment, TAG_NOTES_LIST).commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The list fragment has its view by now, so the intent can open a note in it.
        if (savedInstanceState == null) {
            // Only on a fresh start; after recreation the intent has already been handled once and
            // would open its note again.
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Opens the note of a note_id extra (reminder notification, widgets) or runs a shortcut
     * widget action.
     */
    private void handleIntent(Intent intent) {
        if (isConfigWidget) {
            // While picking a note for a widget, note ids and shortcut actions in the intent are
            // ignored.
            return;
        }
        if (intent.hasExtra(Note.ARG_NOTE_ID)) {
            // The fallback -1 is returned only if the extra is not a long; NotesListFragment gets
            // it as it is.
            notesListFragment.openNote(intent.getLongExtra(Note.ARG_NOTE_ID, -1));
        } else if (ShortcutWidgetProvider.ACTION_ADD_NEW_NOTE.equals(intent.getAction())) {
            notesListFragment.addNewNote(NoteType.TEXT);
        } else if (ShortcutWidgetProvider.ACTION_ADD_NEW_CHECKLIST.equals(intent.getAction())) {
            notesListFragment.addNewNote(NoteType.CHECKLIST);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the activity is stopped are not
        // delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread, since it changes the fragment's list and the widgets.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteAdded(NoteAddedEvent noteAddedEvent) {
        notesListFragment.addNewNote(noteAddedEvent);
        // Refreshes the shortcut widget's list so it shows the new note too.
        ShortcutWidgetProvider.updateNotesList(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoteUpdated(UpdateNoteEvent updateNoteEvent) {
        notesListFragment.updateNote(updateNoteEvent);
        // Both widgets are refreshed, as either of them may be showing the changed note.
        SingleNoteWidgetProvider.updateWidget(this);
        ShortcutWidgetProvider.updateNotesList(this);
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Shows the search field in the toolbar; every change of its text goes to textWatcher.
     */
    public void showSearchToolbar(TextWatcher textWatcher) {
        // Detaches the watcher of any earlier search first, so two watchers never filter the list
        // at once.
        closeSearchToolbar();
        searchWatcher = textWatcher;
        etSearch.addTextChangedListener(searchWatcher);
        etSearch.setVisibility(View.VISIBLE);
        etSearch.requestFocus();
    }

    /**
     * Clears and hides the search field, which shows the whole list again.
     */
    public void closeSearchToolbar() {
        if (etSearch.getVisibility() != View.VISIBLE) {
            return;
        }
        // The text is cleared before the watcher is removed, so the watcher still receives the
        // empty query.
        etSearch.setText("");
        etSearch.removeTextChangedListener(searchWatcher);
        searchWatcher = null;
        etSearch.setVisibility(View.GONE);
        KeyboardUtil.hideKeyboard(etSearch);
    }

    /**
     * Turns the drawer icon into a back arrow (1) or back into the burger (0).
     */
    public void animateBurger(int toProgress) {
        // Starts from the current progress, e.g. stopped at 0.4, a call with 1 animates 0.4 to 1
        // instead of jumping.
        ValueAnimator animator = ValueAnimator.ofFloat(burgerProgress, toProgress);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                burgerProgress = (float) animation.getAnimatedValue();
                drawerToggle.getDrawerArrowDrawable().setProgress(burgerProgress);
            }
        });
        animator.start();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, including those that start another activity.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_action_home:
                showNotes(item, NoteStatus.LIVE);
                break;
            case R.id.nav_action_archived:
                showNotes(item, NoteStatus.ARCHIVED);
                break;
            case R.id.nav_action_trash:
                showNotes(item, NoteStatus.TRASHED);
                break;
            case R.id.nav_action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.nav_action_backup:
                startActivity(new Intent(this, BackupActivity.class));
                break;
            case R.id.nav_action_drive_backup:
                startActivity(new Intent(this, DriveBackupActivity.class));
                break;
            default:
                // Returning false leaves an unknown item unselected in the drawer.
                return false;
        }
        return true;
    }

    private void showNotes(MenuItem item, NoteStatus noteStatus) {
        item.setChecked(true);
        closeSearchToolbar();
        // The search field is closed first, so its text is cleared before the list is reloaded
        // with the chosen status.
        notesListFragment.updateNotesList(noteStatus);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the search field, and only when both are closed goes
        // on to the fragments.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (etSearch.getVisibility() == View.VISIBLE) {
            closeSearchToolbar();
        } else {
            // NotesListFragment finishes on an empty back stack, NoteDetailFragment saves and pops.
            EventBus.getDefault().post(new BackPressedEvent(fragmentManager.getBackStackEntryCount()));
        }
    }
}
