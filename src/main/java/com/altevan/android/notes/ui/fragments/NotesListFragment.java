/*
 * Shows the notes of one status (live, archived or trashed) in a RecyclerView, loaded through
 * greenDAO's NoteDao and sorted in memory by a selectable comparator. When the host MainActivity
 * is configuring a single-note widget, the list instead acts as a picker for that widget. The
 * noteStatus and comparator fields are shared state. Every refresh (onCreateView, onResume, the
 * sort and clear menu actions) goes through updateNotesList, which queries, sorts, gives the list
 * to the adapter, then updates the empty-state view and the menu. Taps open a NoteDetailFragment
 * in the activity's contentFrame, passing through LockScreenActivity first for locked notes. Long
 * presses offer lock, trash or restore, and permanent delete.
 */
package com.altevan.android.notes.ui.fragments;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altevan.android.notes.App;
import com.altevan.android.notes.R;
import com.altevan.android.notes.events.BackPressedEvent;
import com.altevan.android.notes.events.NoteAddedEvent;
import com.altevan.android.notes.events.UpdateNoteEvent;
import com.altevan.android.notes.models.Note;
import com.altevan.android.notes.models.NoteDao;
import com.altevan.android.notes.models.NoteStatus;
import com.altevan.android.notes.models.NoteType;
import com.altevan.android.notes.models.SingleNoteWidgetNoteId;
import com.altevan.android.notes.models.SingleNoteWidgetNoteIdDao;
import com.altevan.android.notes.ui.activities.LockScreenActivity;
import com.altevan.android.notes.ui.activities.MainActivity;
import com.altevan.android.notes.ui.adapters.NotesListRvAdapter;
import com.altevan.android.notes.ui.listeners.RVAdapterClickListener;
import com.altevan.android.notes.utils.FileUtils;
import com.altevan.android.notes.utils.GridSpacingItemDecoration;
import com.altevan.android.notes.utils.PrefsHelper;
import com.altevan.android.notes.utils.Snacker;
import com.altevan.android.notes.utils.Toaster;
import com.altevan.android.notes.widget.SingleNoteWidgetProvider;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.Query;

public class NotesListFragment extends Fragment implements View.OnClickListener {

    public static final String NOTES_ADDED_ACTION = "com.altevan.android.notes.ui.fragments.NotesListFragment.NOTES_ADDED_ACTION";
    public static final String NOTES_UPDATED_ACTION = "com.altevan.android.notes.ui.fragments.NotesListFragment.NOTES_UPDATED_ACTION";

    /**
     * Request code for every LockScreenActivity launch here, both for opening a locked note and
     * for unlocking one; onActivityResult tells the two apart by the "should_open_note" extra in
     * the returned data.
     */
    private static final int RC_LOCK = 145;

    /**
     * Set in onAttach; the fragment relies on its public fields isConfigWidget,
     * singleNoteAppWidgetId, fragmentManager and navigationView.
     */
    MainActivity mainActivity;

    /**
     * Built once in onCreateView and kept with the retained instance; positions given to the click
     * callbacks index into its current list.
     */
    NotesListRvAdapter listAdapter;

    @BindView(R.id.tvNoNotes)
    TextView tvNoNotes;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    @BindView(R.id.famAdd)
    public FloatingActionsMenu famAdd;
    @BindView(R.id.rlFamBg)
    RelativeLayout rlFamBg;

    /**
     * Assigned in onCreate; updateNotesList and addNewNote(NoteAddedEvent) check it for null
     * before querying.
     */
    NoteDao noteDao;

    private static final String TAG = "NotesListFragment";
    /**
     * Cached root view: setRetainInstance(true) keeps this instance, so onCreateView returns this
     * view on later calls instead of inflating and binding again.
     */
    private View view;
    /**
     * Saved in onCreateOptionsMenu so refreshMenuItems can retitle items later; stays null in
     * widget-config mode, where no options menu is requested.
     */
    private Menu menu;
    /**
     * Tags set on the two mini FABs in initFam and matched by the switch in onClick(View).
     */
    private static final String TAG_CHECKLIST = "Checklist";
    private static final String TAG_NOTE = "Note";

    /**
     * comparator is the active ordering used by updateNotesList; the other three are the fixed
     * choices the sort menu items assign to it.
     */
    private Comparator<Note> comparator, dateComparator, titleAZComparator, titleZAComparator;
    /**
     * Status currently listed; starts as LIVE, replaced by updateNotesList, and read by
     * refreshNoNotesView, refreshMenuItems and the clear action.
     */
    private NoteStatus noteStatus = NoteStatus.LIVE;

    /**
     * Built by initListOnItemClickListener and handed to the adapter's constructor, so it must
     * exist before the adapter is created.
     */
    private RVAdapterClickListener listOnClickListener;

    public NotesListFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity; nearly every method here
        // dereferences mainActivity.
        this.mainActivity = (MainActivity) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so onBackPressed receives events only while
        // this fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop so no event arrives during the stop.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity to reach the App's DAO session, which holds by onCreate.
        noteDao = ((App) getActivity().getApplicationContext()).getDaoSession().getNoteDao();
        // Must run before any updateNotesList call, since Collections.sort is given the comparator
        // field set here.
        initComparators();
    }

    private void initComparators() {
        dateComparator = new Comparator<Note>() {
            @Override
            public int compare(Note n1, Note n2) {
                // Arguments are swapped, so the later date compares as smaller and comes first:
                // newest notes sit at the top.
                return n2.getDate().compareTo(n1.getDate());
            }
        };
        titleAZComparator = new Comparator<Note>() {
            @Override
            public int compare(Note n1, Note n2) {
                // Ignores case, so "apple" sorts before "Zebra".
                return n1.getTitle().compareToIgnoreCase(n2.getTitle());
            }
        };
        titleZAComparator = new Comparator<Note>() {
            @Override
            public int compare(Note n1, Note n2) {
                // Same comparison with the arguments swapped, giving the exact reverse of the A–Z
                // order.
                return n2.getTitle().compareToIgnoreCase(n1.getTitle());
            }
        };
        comparator = dateComparator;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so changes made while another screen was showing, such as edits
        // in NoteDetailFragment, appear on return.
        if (noteStatus != null) {
            updateNotesList(noteStatus);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // view is null only on the first call for this retained instance; binding, listeners and
        // the adapter are set up only then.
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_notes_list, container, false);
            ButterKnife.bind(this, view);
            // Search, sort and clear menu items are offered only outside widget-config mode.
            setHasOptionsMenu(!mainActivity.isConfigWidget);
            // Keeps the view, adapter, noteStatus and chosen comparator across configuration
            // changes.
            setRetainInstance(true);
            mainActivity.setToolbarTitle(mainActivity.isConfigWidget ? "Select note" : getString(R.string.app_name));

            initFam();
            // The empty-state text doubles as a shortcut that expands the add menu.
            tvNoNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick() called with: v = [" + v + "]");
                    famAdd.expand();
                }
            });

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mainActivity);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, 10, false));

            // Has to precede the adapter construction below, which reads listOnClickListener.
            initListOnItemClickListener();

            listAdapter = new NotesListRvAdapter(mainActivity.getLayoutInflater(), listOnClickListener);
            recyclerView.setAdapter(listAdapter);

            // A freshly built view always starts on the live notes.
            updateNotesList(NoteStatus.LIVE);
        } else {
            // A reused view reloads with the status it last showed.
            updateNotesList(noteStatus);
        }

        return view;
    }

    private void initListOnItemClickListener() {
        listOnClickListener = new RVAdapterClickListener() {
            @Override
            public void onItemClick(int position) {
                // In widget-config mode a tap picks the note for the widget instead of opening it.
                if (!mainActivity.isConfigWidget) {
                    mainActivity.closeSearchToolbar();
                    Note note = listAdapter.getNote(position);
                    // Locked notes open only after LockScreenActivity returns RESULT_OK; without a
                    // stored pattern the user is told to set one and nothing opens.
                    if (note.isLocked()) {
                        if (PrefsHelper.getLockPattern(mainActivity) != null) {
                            Intent lockIntent = new Intent(mainActivity, LockScreenActivity.class);
                            // onActivityResult reads "position", "isLocked" and "should_open_note"
                            // from the returned data; should_open_note is set only on this tap
                            // path.
                            lockIntent.putExtra("position", position);
                            lockIntent.putExtra("isLocked", true);
                            lockIntent.putExtra("should_open_note", true);
                            startActivityForResult(lockIntent, RC_LOCK);
                        } else {
                            Toaster.toast(mainActivity, "Please set a lock pattern from the Settings");
                        }
                    } else {
                        editNote(listAdapter.getNote(position));
                    }
                } else {
                    updateSingleNoteWidgetAndFinishConfig(position);
                }
            }

            @Override
            public void onLongItemClick(final int position) {
                if (!mainActivity.isConfigWidget) {
                    final Note note = listAdapter.getNote(position);
                    // Captured when the dialog is built, so the item labels and case 0 both act on
                    // the lock state at the time of the long press.
                    final boolean isNoteLocked = note.getIsLocked();

                    AlertDialog.Builder optionsDialog = new AlertDialog.Builder(mainActivity);
                    // The array order defines the `which` index in the switch below: 0 toggles the
                    // lock, 1 toggles trash, 2 deletes; reordering the labels requires reordering
                    // the cases.
                    optionsDialog.setAdapter(new ArrayAdapter<>(mainActivity, android.R.layout.simple_list_item_1,
                                    new String[]{(isNoteLocked ? "Unlock" : "Lock"),
                                            (note.getNoteStatus() == NoteStatus.TRASHED ? "Restore" : "Move to trash"),
                                            "Delete"}),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0://lock / unlock
                                            // Unlocking goes through the lock screen without
                                            // should_open_note, so onActivityResult calls
                                            // updateNoteLockState with the returned isLocked.
                                            if (isNoteLocked) {
                                                Intent lockIntent = new Intent(mainActivity, LockScreenActivity.class);
                                                lockIntent.putExtra("position", position);
                                                lockIntent.putExtra("isLocked", true);
                                                startActivityForResult(lockIntent, RC_LOCK);
                                            } else {
                                                // Locking needs no pattern entry, but does require a
                                                // stored pattern that is neither null nor empty.
                                                if (PrefsHelper.getLockPattern(mainActivity) != null && !PrefsHelper.getLockPattern(mainActivity).isEmpty())
                                                    updateNoteLockState(position, true);
                                                else
                                                    Toaster.toast(mainActivity, "Please set a lock pattern from the Settings");
                                            }
                                            break;
                                        case 1://move to trash / restore
                                            // Toggles between TRASHED and LIVE, so an ARCHIVED
                                            // note becomes TRASHED. The new status never matches
                                            // the list being shown, which is why the row is
                                            // removed from the adapter.
                                            note.setNoteStatus((note.getNoteStatus() == NoteStatus.TRASHED ? NoteStatus.LIVE : NoteStatus.TRASHED));
                                            noteDao.update(note);

                                            listAdapter.deleteNote(position);

                                            // The message reads the status after the toggle, so it
                                            // reports the action just taken.
                                            Snacker.show(coordinatorLayout, note.getNoteStatus() == NoteStatus.TRASHED ? "Note moved to trash" : "Note restored");
                                            refreshNoNotesView();
                                            break;
                                        case 2://delete
                                            // Asks again because this removes the database row and
                                            // the note's attachment files, and only then the
                                            // adapter row.
                                            new AlertDialog.Builder(mainActivity)
                                                    .setTitle("Delete note")
                                                    .setMessage("This is a permanent delete and cannot be reversed. Do you wish to continue?")
                                                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            noteDao.delete(note);
                                                            FileUtils.deleteNoteAttachments(note.getAttachmentItemsList());
                                                            listAdapter.deleteNote(position);

                                                            Snacker.show(coordinatorLayout, "Note deleted");
                                                            refreshNoNotesView();
                                                        }
                                                    })
                                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    })
                                                    .show();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                    optionsDialog.create().show();
                }
            }
        };
    }

    /**
     * Stores the widget-to-note mapping, updates the widget view and finishes the config activity with the result Intent.
     */
    void updateSingleNoteWidgetAndFinishConfig(int position) {
        Log.d(TAG, "updateSingleNoteWidgetAndFinishConfig() called with: position = [" + position + "]");

        final Note note = listAdapter.getNote(position);
        // If no note is found at the position, the activity finishes without setting RESULT_OK.
        if (note == null) {
            Toaster.toast(getContext(), "Note does not exist.");
            mainActivity.finish();
            return;
        }

        final SingleNoteWidgetNoteIdDao singleNoteWidgetNoteIdDao = ((App) mainActivity.getApplicationContext()).getDaoSession().getSingleNoteWidgetNoteIdDao();
        // Persists which note this widget id shows; the int widget id is boxed to Long for the
        // entity.
        singleNoteWidgetNoteIdDao.insert(new SingleNoteWidgetNoteId(Long.valueOf(mainActivity.singleNoteAppWidgetId), note.getId()));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mainActivity);
        // Renders the widget right away from the chosen note, instead of waiting for the
        // provider's next update.
        appWidgetManager.updateAppWidget(mainActivity.singleNoteAppWidgetId, SingleNoteWidgetProvider.getWidgetView(mainActivity, note));

        final Intent resultValue = new Intent();
        // Per the AppWidgetManager configuration contract, the result must carry
        // EXTRA_APPWIDGET_ID with RESULT_OK for the host to keep the new widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mainActivity.singleNoteAppWidgetId);
        mainActivity.setResult(Activity.RESULT_OK, resultValue);
        mainActivity.finish();
    }

    /**
     * Writes a lock state onto the adapter's note at position, redraws only that row and persists
     * the note through noteDao.
     */
    void updateNoteLockState(int position, boolean isLocked) {
        final Note note = listAdapter.getNote(position);
        note.setIsLocked(true);

        listAdapter.getNote(position).setIsLocked(isLocked);
        listAdapter.notifyItemChanged(position);
        noteDao.update(note);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_LOCK:
                if (resultCode == Activity.RESULT_OK) {
                    // Only RESULT_OK results are handled, so a cancelled lock screen leaves the
                    // note as it was. Missing extras default to position 0, not locked, and not
                    // opening.
                    int position = data.getIntExtra("position", 0);
                    boolean isLocked = data.getBooleanExtra("isLocked", false);
                    boolean shouldOpenNote = data.getBooleanExtra("should_open_note", false);

                    // True only for the tap path on a locked note; the long-press unlock path
                    // omits the extra and falls through to updateNoteLockState.
                    if (shouldOpenNote) {
                        editNote(listAdapter.getNote(position));
                    } else {
                        updateNoteLockState(position, isLocked);
                    }
                }
                break;

            default:
                break;
        }
    }

    void refreshNoNotesView() {
        Log.d(TAG, "refreshNoNotesView() called");
        // In widget-config mode only the title changes; the empty-state text and icon keep
        // whatever they had.
        if (mainActivity.isConfigWidget) {
            mainActivity.setToolbarTitle("Select note");
        } else {
            // Chooses the toolbar title, empty-state text and icon for the status being listed.
            switch (noteStatus) {
                case LIVE:
                    mainActivity.setToolbarTitle(getString(R.string.app_name));
                    tvNoNotes.setText("No notes");
                    tvNoNotes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_event_note_grey_24dp, 0, 0);
                    break;
                case ARCHIVED:
                    mainActivity.setToolbarTitle(getString(R.string.archived));
                    tvNoNotes.setText("No archived notes");
                    tvNoNotes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_archive_grey_24dp, 0, 0);
                    break;
                case TRASHED:
                    mainActivity.setToolbarTitle(getString(R.string.trash));
                    tvNoNotes.setText("Trash is empty");
                    tvNoNotes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_delete_grey_24dp, 0, 0);
                    break;
            }
        }
        // Visibility follows the adapter's item count, so this must be called after every change
        // to the adapter's list, as the delete, trash and reload paths do.
        tvNoNotes.setVisibility((listAdapter.getItemCount() > 0) ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility((listAdapter.getItemCount() > 0) ? View.VISIBLE : View.GONE);
    }

    public void updateNotesList(NoteStatus noteStatus) {
        Log.d(TAG, "updateNotesList() called with: noteStatus = [" + noteStatus + "]");
        // The stored status falls back to LIVE when null.
        this.noteStatus = (noteStatus != null ? noteStatus : NoteStatus.LIVE);

        // Before onCreateView builds the adapter, only the stored status changes here; the query
        // waits for a later call.
        if (noteDao != null && listAdapter != null) {
            // Selects the notes whose stored status matches. The order comes from the in-memory
            // sort below, not from the query.
            Query<Note> notesQuery = noteDao.queryBuilder().where(NoteDao.Properties.NoteStatus.eq(noteStatus)).build();
            List<Note> notesList = notesQuery.list();
            Collections.sort(notesList, comparator);
            Log.d(TAG, "updateNotesList: notesList: " + TextUtils.join(",\n", notesList));
            listAdapter.setNotesList(notesList);
        }
        refreshNoNotesView();
        refreshMenuItems();

        // Switching or reloading a list also closes an open add menu.
        if (famAdd.isExpanded()) {
            famAdd.collapse();
        }
    }

    public void openNote(long noteId) {
        listAdapter.openNote(noteId);
    }

    public void addNewNote(NoteAddedEvent noteAddedEvent) {
        Log.d(TAG, "addNewNote() called with: noteAddedEvent = [" + noteAddedEvent + "]");
        Long noteId = noteAddedEvent.getId();
        // The id is unboxed here; negative ids are skipped, and unique() yields null when no row
        // matches, which the next check handles.
        if (noteDao != null && noteId >= 0) {
            Query<Note> noteQuery = noteDao.queryBuilder().where(NoteDao.Properties.Id.eq(noteId)).build();
            Note note = noteQuery.unique();

            if (listAdapter != null && note != null) {
                listAdapter.addNote(note);
                // After adding, the home item of the navigation menu is passed to the activity's
                // selection handler.
                mainActivity.onNavigationItemSelected(mainActivity.navigationView.getMenu().findItem(R.id.nav_action_home));
            }
        }
        refreshNoNotesView();
    }

    public void updateNote(UpdateNoteEvent updateNoteEvent) {
        Log.d(TAG, "updateNote() called with: updateNoteEvent = [" + updateNoteEvent + "]");
    }

    /**
     * In widget-config mode the add menu is hidden, since notes are only being picked.
     */
    private void initFam() {
        if (!mainActivity.isConfigWidget) {
            // rlFamBg is shown as a backdrop while the menu is expanded; tapping it runs
            // onRlFamBgClick, which collapses the menu.
            famAdd.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
                @Override
                public void onMenuExpanded() {
                    rlFamBg.setVisibility(View.VISIBLE);
                }

                @Override
                public void onMenuCollapsed() {
                    rlFamBg.setVisibility(View.GONE);
                }
            });
            // The buttons are built in code and tagged so the shared onClick(View) can tell them
            // apart.
            final FloatingActionButton fabAddNote = new FloatingActionButton(getActivity());
            fabAddNote.setTag(TAG_NOTE);
            fabAddNote.setTitle("Add a Note");
            fabAddNote.setIcon(R.drawable.ic_create_white_24dp);
            fabAddNote.setOnClickListener(this);
            fabAddNote.setSize(FloatingActionButton.SIZE_MINI);

            final FloatingActionButton fabAddCheckList = new FloatingActionButton(getActivity());
            fabAddCheckList.setTag(TAG_CHECKLIST);
            fabAddCheckList.setTitle("Add a Checklist");
            fabAddCheckList.setIcon(R.drawable.ic_list_white_24dp);
            fabAddCheckList.setOnClickListener(this);
            fabAddCheckList.setSize(FloatingActionButton.SIZE_MINI);

            famAdd.addButton(fabAddNote);
            famAdd.addButton(fabAddCheckList);
        } else {
            famAdd.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.rlFamBg)
    void onRlFamBgClick() {
        famAdd.collapse();
    }

    @Override
    public void onClick(View v) {
        // Both FAB tags are Strings, so the cast holds for the views this listener is set on. The
        // menu collapses after every click, whichever button was pressed.
        switch ((String) v.getTag()) {
            case TAG_NOTE:
                Log.d(TAG, "onClick: Add Note");
                addNewNote(NoteType.TEXT);
                break;
            case TAG_CHECKLIST:
                Log.d(TAG, "onClick: Add Checklist");
                addNewNote(NoteType.CHECKLIST);
                break;
            default:
                break;
        }
        famAdd.collapse();
    }

    /**
     * Replaces contentFrame with an empty NoteDetailFragment of the given type and adds the
     * transaction to the back stack, so back returns to this list. editNote differs only by
     * passing the note under "note" instead of "type".
     */
    public void addNewNote(NoteType noteType) {
        final FragmentManager fragmentManager = mainActivity.fragmentManager;
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in_support, R.anim.fade_out_support, R.anim.fade_in_support, R.anim.fade_out_support);

        final NoteDetailFragment noteDetailFragment = new NoteDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", noteType);
        noteDetailFragment.setArguments(args);
        fragmentTransaction.replace(R.id.contentFrame, noteDetailFragment, "note_detail_fragment")
                .addToBackStack(null)
                .commit();
        mainActivity.animateBurger(1);
    }

    void editNote(Note note) {
        final FragmentManager fragmentManager = mainActivity.fragmentManager;
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in_support, R.anim.fade_out_support, R.anim.fade_in_support, R.anim.fade_out_support);

        final NoteDetailFragment noteDetailFragment = new NoteDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("note", note);
        noteDetailFragment.setArguments(args);
        fragmentTransaction.replace(R.id.contentFrame, noteDetailFragment, "note_detail_fragment")
                .addToBackStack(null)
                .commit();
        mainActivity.animateBurger(1);
    }

    /**
     * Sets the clear item's title; skipped until the menu exists and contains action_clear.
     */
    private void refreshMenuItems() {
        if (menu != null && menu.findItem(R.id.action_clear) != null) {
            String trashButtonTitle = "Delete all";
            switch (noteStatus) {
                case LIVE:
                    break;
                case ARCHIVED:
                    break;
                case TRASHED:
                    break;
                default:
                    break;
            }
            menu.findItem(R.id.action_clear).setTitle(trashButtonTitle);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        this.menu = menu;

        inflater.inflate(R.menu.menu_notes_list, menu);
        // Runs after the inflate so findItem can find action_clear.
        refreshMenuItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear:
                // The confirmation title depends on the status being listed; "Delete all?" stays
                // only if noteStatus matches none of the cases.
                String message = "Delete all?";
                switch (noteStatus) {
                    case LIVE:
                        message = "Trash all notes?";
                        break;
                    case ARCHIVED:
                        message = "Trash all archived notes?";
                        break;
                    case TRASHED:
                        message = "Delete all notes permanently?";
                        break;
                    default:
                        break;
                }
                new AlertDialog.Builder(this.mainActivity)
                        .setTitle(message)
                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Live and archived notes move to the trash. In the trash, every
                                // row is deleted in one query with the notes' attachment files;
                                // the greenDAO call leaves already-loaded entities in the session
                                // instead of detaching them. The list is then reloaded from the
                                // database.
                                List<Note> notes = noteDao.queryBuilder().where(NoteDao.Properties.NoteStatus.eq(noteStatus)).list();
                                if (noteStatus == NoteStatus.TRASHED) {
                                    for (Note note : notes) FileUtils.deleteNoteAttachments(note.getAttachmentItemsList());
                                    DeleteQuery<Note> deleteQuery = noteDao.queryBuilder().where(NoteDao.Properties.NoteStatus.eq(noteStatus)).buildDelete();
                                    deleteQuery.executeDeleteWithoutDetachingEntities();
                                } else {
                                    for (Note note : notes) note.setNoteStatus(NoteStatus.TRASHED);
                                    noteDao.updateInTx(notes);
                                }

                                updateNotesList(noteStatus);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false)
                        .show();
                break;
            case R.id.action_search:
                // Every keystroke in the activity's search toolbar runs the adapter's Filter on
                // the typed text.
                mainActivity.showSearchToolbar(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        listAdapter.getFilter().filter(charSequence);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
                break;
            case R.id.action_sort_date:
                // Each sort item swaps the comparator and reloads; the choice then holds for every
                // later reload, including onResume.
                comparator = dateComparator;
                updateNotesList(noteStatus);
                break;
            case R.id.action_sort_title_az:
                comparator = titleAZComparator;
                updateNotesList(noteStatus);
                break;
            case R.id.action_sort_title_za:
                comparator = titleZAComparator;
                updateNotesList(noteStatus);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Delivered on the main thread because the handler touches views and may finish the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackPressed(BackPressedEvent backPressedEvent) {
        Log.d(TAG, "onBackPressed() called with: backPressedEvent = [" + backPressedEvent + "]");
        // Acts only when the back stack is empty, meaning this list is the top screen. The first
        // back press collapses an expanded add menu; otherwise it finishes the activity.
        if (backPressedEvent.getBackStackCount() == 0) {
            if (famAdd.isExpanded()) {
                famAdd.collapse();
            } else {
                mainActivity.finish();
            }
        }
    }
}
