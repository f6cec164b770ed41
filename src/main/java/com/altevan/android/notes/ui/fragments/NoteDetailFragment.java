/*
 * Edits one note, either a text note with file attachments or a checklist, and writes it through
 * NoteDao when the user leaves the screen. onCreate decides between editing the Note passed in the
 * arguments and building a fresh one, and onCreateView sets up the list that matches the note type
 * and fills in the fields. The options menu drives colour, reminders, lock, archive and trash, and
 * starts camera, gallery, sketch and audio capture, which may first ask for permissions. Results
 * come back through onRequestPermissionsResult and onActivityResult; files are copied into app
 * storage by saveFile and added to the attachments adapter. A BackPressedEvent, received only
 * between onStart and onStop, runs saveNote, which inserts or updates only when something changed,
 * posts NoteAddedEvent or UpdateNoteEvent, and then pops the back stack.
 */
package com.altevan.android.notes.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altevan.android.notes.App;
import com.altevan.android.notes.R;
import com.altevan.android.notes.events.BackPressedEvent;
import com.altevan.android.notes.events.NoteAddedEvent;
import com.altevan.android.notes.events.UpdateNoteEvent;
import com.altevan.android.notes.models.AttachmentItem;
import com.altevan.android.notes.models.ChecklistItem;
import com.altevan.android.notes.models.Note;
import com.altevan.android.notes.models.NoteDao;
import com.altevan.android.notes.models.NoteStatus;
import com.altevan.android.notes.models.NoteType;
import com.altevan.android.notes.models.ReminderObject;
import com.altevan.android.notes.receivers.ReminderReceiver;
import com.altevan.android.notes.ui.activities.DrawActivity;
import com.altevan.android.notes.ui.activities.MainActivity;
import com.altevan.android.notes.ui.adapters.AttachmentsRvAdapter;
import com.altevan.android.notes.ui.adapters.ChecklistRvAdapter;
import com.altevan.android.notes.ui.listeners.OnStartDragListener;
import com.altevan.android.notes.utils.Alerter;
import com.altevan.android.notes.utils.FileUtils;
import com.altevan.android.notes.utils.GridSpacingItemDecoration;
import com.altevan.android.notes.utils.KeyboardUtil;
import com.altevan.android.notes.utils.PrefsHelper;
import com.altevan.android.notes.utils.Randomer;
import com.altevan.android.notes.utils.Toaster;
import com.altevan.android.notes.utils.UIHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.thebluealliance.spectrum.SpectrumDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnStartDragListener so the checklist adapter, which is given this fragment, can start
 * a row drag through onStartDrag and the shared itemTouchHelper.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class NoteDetailFragment extends Fragment implements OnStartDragListener {

    // Argument keys. ARG_TYPE carries a serialized NoteType and ARG_NOTE a serialized Note. The
    // mere presence of ARG_NOTE switches the screen to edit mode, and the note's own type then
    // overrides ARG_TYPE.
    public static final String ARG_TYPE = "type";
    public static final String ARG_NOTE = "note";

    private static final String TAG = "NoteDetailFragment";

    // Request codes shared by startActivityForResult and requestPermissions; each value must stay
    // distinct, because onActivityResult and onRequestPermissionsResult route on these numbers
    // alone.
    private static final int RC_PICK_PHOTO = 100;
    private static final int RC_SD_PERM = 101;
    private static final int RC_PERM_CAMERA_AND_SD = 102;
    private static final int RC_TAKE_PHOTO = 103;
    private static final int RC_PICK_VIDEO = 104;
    private static final int RC_TAKE_VIDEO = 105;
    private static final int RC_DRAW_SKETCH = 106;
    private static final int RC_PERM_AUDIO_AND_SD = 107;

    // Set in onAttach by casting the host, so this fragment only works inside MainActivity; every
    // dialog, intent and toast here uses it as its Context.
    MainActivity mainActivity;

    NoteDao noteDao;
    Note note;
    private NoteType type;
    // isNoteEdit is true whenever ARG_NOTE was present, while isNewNote is true whenever no note
    // was loaded. Both can be true if ARG_NOTE held null. saveNote uses isNewNote to pick insert
    // or update, and refreshMenuItems uses it to hide archive, trash and lock.
    boolean isNoteEdit = false;
    boolean isNewNote = false;
    // Set only by the colour picker; saveNote treats it as a change, so a recoloured note is
    // written even when its text and items match the stored ones.
    boolean hasNoteColorChanged = false;
    // Remember which choice asked for permission, so the permission callbacks can resume it. The
    // photo sheet sets them to true and the video sheet to false.
    boolean isPickingImage;
    boolean isTakingImage;

    // Absolute path of the file most recently made by createAttachmentFile. The camera result and
    // the audio stop button read it back, so any createAttachmentFile call in between, including
    // the ones saveFile makes, replaces the path they will use.
    private String filePath;
    @BindView(R.id.cvTitle)
    CardView cvTitle;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.cvContent)
    CardView cvContent;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.llParent)
    LinearLayout llParent;
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.tvReminder)
    TextView tvReminder;

    // reminderDate and reminderTime are the formatted picker choices. They are read only for
    // logging and by the dismiss listeners, which use a null value to drop an abandoned
    // reminderCalendar.
    String reminderDate;
    String reminderTime;
    // reminderCalendar holds the reminder chosen in this session and wins over the stored reminder
    // in updateReminderText. reminderReceiver is created in updateReminder, so setNoteReminder
    // does nothing until the reminder menu item has been used.
    Calendar reminderCalendar;
    ReminderReceiver reminderReceiver;

    ChecklistRvAdapter checklistRvAdapter;
    @BindView(R.id.rvChecklist)
    RecyclerView rvChecklist;
    @BindView(R.id.rvAttachments)
    RecyclerView rvAttachments;

    // Created only for checklist notes, in attachItemTouchHelper; onStartDrag dereferences it.
    private ItemTouchHelper itemTouchHelper;

    // Captured in onCreateOptionsMenu. It stays null until the menu is built, so both
    // updateMenuIconColors and refreshMenuItems check it first.
    private Menu menu;
    // Built lazily on the first record press and released and nulled when the audio dialog closes,
    // so every dialog starts with a fresh recorder. isRecording tells the FAB whether a press
    // starts or stops recording.
    private MediaRecorder mediaRecorder;
    private boolean isRecording = false;

    // Note status captured when an existing note is shown; it stays null for new notes. saveNote
    // compares it with the current status so that archiving or trashing a note does not bump its
    // date.
    private NoteStatus initialNoteStatus;

    private AttachmentsRvAdapter attachmentsRvAdapter;

    public NoteDetailFragment() {
        // Required empty public constructor
    }

    // Stores the host before any other callback runs; the cast throws ClassCastException if the
    // host is not MainActivity.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    // Registering in onStart and unregistering in onStop means onBackPressed receives
    // BackPressedEvent only while this screen is started, so a hidden instance never saves or pops
    // the stack.
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // Sets the mode flags and makes sure note is non-null afterwards. Callers must supply ARG_TYPE
    // or a non-null ARG_NOTE, because onCreateView and saveNote switch on type and a null enum in
    // a switch throws NullPointerException.
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = (NoteType) getArguments().getSerializable(ARG_TYPE);
            Log.d(TAG, "onCreate: type: " + type);

            if (getArguments().containsKey(NoteDetailFragment.ARG_NOTE)) {
                isNoteEdit = true;
                note = (Note) getArguments().getSerializable(NoteDetailFragment.ARG_NOTE);

                if (note != null) {
                    this.type = note.getType();
                }
            }
        }
        // Covers arguments that carry a note but no type, or no arguments at all.
        if (type == null && note != null) {
            type = note.getType();
        }

        // No note was supplied, or the supplied one was null: start a blank Note that saveNote
        // later inserts.
        if (note == null) {
            isNewNote = true;
            note = new Note();
        }

        // The application object must be App; NoteDao is obtained once here and then used for
        // every insert and update in this class.
        noteDao = ((App) getActivity().getApplicationContext()).getDaoSession().getNoteDao();
    }

    // Binds the views, configures the list for the note type, and copies stored values into them
    // in edit mode.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_detail, container, false);
        ButterKnife.bind(this, view);
        mainActivity.setToolbarTitle("");
        setHasOptionsMenu(true);
        // Keeps this instance across configuration changes, so note, the flags and the adapters
        // survive a rotation without the arguments being parsed again.
        setRetainInstance(true);

        // TEXT shows the content field and the attachments list, while CHECKLIST shows only the
        // checklist. attachmentsRvAdapter exists only for TEXT notes and checklistRvAdapter only
        // for CHECKLIST notes.
        switch (type) {
            case TEXT:
                tvContent.setVisibility(View.VISIBLE);
                rvChecklist.setVisibility(View.GONE);
                rvAttachments.setVisibility(View.VISIBLE);

                // With nested scrolling off, the list scrolls together with the surrounding layout
                // instead of on its own.
                rvAttachments.setNestedScrollingEnabled(false);
                rvAttachments.setLayoutManager(new LinearLayoutManager(mainActivity));
                rvAttachments.addItemDecoration(new GridSpacingItemDecoration(1, 10, false));
                // A view made again for the retained instance keeps the unsaved attachments.
                List<AttachmentItem> shownAttachmentItems = attachmentsRvAdapter != null ? attachmentsRvAdapter.getAttachmentItems() : null;
                attachmentsRvAdapter = new AttachmentsRvAdapter(mainActivity, this);
                // Otherwise existing attachments are loaded only in edit mode and only when the
                // list is non-empty, so a new note starts with the adapter's own empty state.
                if (shownAttachmentItems != null) {
                    attachmentsRvAdapter.setAttachmentItems(shownAttachmentItems);
                } else if (note != null && isNoteEdit) {
                    if (note.getAttachmentItemsList() != null && note.getAttachmentItemsList().size() > 0) {
                        attachmentsRvAdapter.setAttachmentItems(note.getAttachmentItemsList());
                    }
                }
                rvAttachments.setAdapter(attachmentsRvAdapter);
                break;

            case CHECKLIST:
                tvContent.setVisibility(View.GONE);
                rvChecklist.setVisibility(View.VISIBLE);
                rvAttachments.setVisibility(View.GONE);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainActivity);
                rvChecklist.setLayoutManager(linearLayoutManager);
                rvChecklist.setHasFixedSize(true);
                rvChecklist.setNestedScrollingEnabled(false);
                rvChecklist.addItemDecoration(new GridSpacingItemDecoration(1, 10, false));
                // This must come after ButterKnife.bind, because it attaches to rvChecklist.
                attachItemTouchHelper();

                // Add and remove animations take 300 ms each.
                int animDuration = 300;
                rvChecklist.getItemAnimator().setAddDuration(animDuration);
                rvChecklist.getItemAnimator().setRemoveDuration(animDuration);

                // A view made again for the retained instance keeps the unsaved rows.
                List<ChecklistItem> shownChecklistItems = checklistRvAdapter != null ? checklistRvAdapter.checklistItems : null;
                checklistRvAdapter = new ChecklistRvAdapter(mainActivity, linearLayoutManager, this);
                if (shownChecklistItems != null) {
                    checklistRvAdapter.checklistItems = shownChecklistItems;
                } else if (note != null && isNoteEdit) {
                    checklistRvAdapter.setChecklistItems(note.getChecklistItemsList());
                }
                rvChecklist.setAdapter(checklistRvAdapter);
                break;
        }

        // Edit mode only: a new note keeps its empty fields, its default colours and a hidden
        // reminder label.
        if (isNoteEdit && note != null) {
            tvTitle.setText(note.getTitle());
            tvContent.setText(note.getContent());

            initialNoteStatus = note.getNoteStatus();
            updateUIColors();
            updateReminderText();
        }

        return view;
    }

    // Applies the note colour to the menu icons and the title text. Colour 0 means no colour was
    // chosen.
    void updateUIColors() {
        Log.d(TAG, "updateUIColors() called");
        if (note != null) {
            ColorStateList colorStateList;
            if (note.getColor() == 0) {
                colorStateList = ColorStateList.valueOf(Color.WHITE);
            } else {
                colorStateList = ColorStateList.valueOf(note.getColor());
            }

            updateMenuIconColors();

            int textColor;
            if (UIHelper.isLightBG(note.getColor())) {
                textColor = ContextCompat.getColor(mainActivity, R.color.commercialGrey);
            }

            // Example: a note colour of 0 or Color.WHITE gives commercialGrey title and hint text,
            // while any other colour picked in the dialog, such as a red, makes the title text
            // that same red.
            if (note.getColor() == 0 || note.getColor() == Color.WHITE) {
                textColor = ContextCompat.getColor(mainActivity, R.color.commercialGrey);
            } else {
                textColor = note.getColor();
            }

            tvTitle.setTextColor(textColor);
            tvTitle.setHintTextColor(textColor);
        }

    }

    // Tints the six detail icons with the note colour, or with commercialGrey when the colour is 0
    // or white. This is the same rule the title uses. Every id must exist in menu_detail, or
    // findItem returns null and getIcon throws.
    private void updateMenuIconColors() {
        if (mainActivity != null && note != null && menu != null) {
            ColorStateList csl;
            if (note.getColor() != 0 && note.getColor() != Color.WHITE) {
                csl = ColorStateList.valueOf(note.getColor());
            } else {
                csl = ColorStateList.valueOf(ContextCompat.getColor(mainActivity, R.color.commercialGrey));
            }
            Drawable drawable = menu.findItem(R.id.action_reminder).getIcon();
            DrawableCompat.setTintList(drawable, csl);

            drawable = menu.findItem(R.id.action_attach).getIcon();
            DrawableCompat.setTintList(drawable, csl);

            drawable = menu.findItem(R.id.action_color).getIcon();
            DrawableCompat.setTintList(drawable, csl);

            drawable = menu.findItem(R.id.action_lock).getIcon();
            DrawableCompat.setTintList(drawable, csl);

            drawable = menu.findItem(R.id.action_archive).getIcon();
            DrawableCompat.setTintList(drawable, csl);

            drawable = menu.findItem(R.id.action_trash).getIcon();
            DrawableCompat.setTintList(drawable, csl);
        }
    }

    // Allows vertical dragging of checklist rows only. A row whose text is empty can neither be
    // picked up nor dropped onto, and swiping is never enabled because no swipe flags are
    // returned.
    private void attachItemTouchHelper() {
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Returning 0 disables every movement for a row. Example: a row whose text is ""
                // cannot be picked up, while a row reading "milk" can be dragged up or down.
                ChecklistRvAdapter adapter = (ChecklistRvAdapter) recyclerView.getAdapter();
                if (!adapter.checklistItems.get(viewHolder.getAdapterPosition()).getItem().isEmpty()) {
                    return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.DOWN | ItemTouchHelper.UP);
                }
                return 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Moves the item in the adapter's backing list before notifying, so the data and
                // the view stay in the same order. Example: dragging index 0 to 2 in [A, B, C]
                // removes A to give [B, C], then inserts it at 2 to give [B, C, A]. Returning true
                // confirms the move to ItemTouchHelper.
                boolean draggable = false;
                ChecklistRvAdapter adapter = (ChecklistRvAdapter) recyclerView.getAdapter();
                if (!adapter.checklistItems.get(viewHolder.getAdapterPosition()).getItem().isEmpty()) {
                    ChecklistItem item = adapter.checklistItems.remove(viewHolder.getAdapterPosition());
                    adapter.checklistItems.add(target.getAdapterPosition(), item);
                    adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    draggable = true;
                }
                return draggable;
            }

            @Override
            public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
                ChecklistRvAdapter adapter = (ChecklistRvAdapter) recyclerView.getAdapter();
                // Blocks dropping onto a row with empty text, so such rows keep their position
                // while others are reordered around them.
                return !adapter.checklistItems.get(target.getAdapterPosition()).getItem().isEmpty();
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvChecklist);
    }

    // Called by the checklist adapter; it requires a checklist note, since itemTouchHelper is
    // created only for that type.
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    // Never returns null; it gives "" when the view is unbound or holds no text, so saveNote can
    // call isEmpty safely.
    private String getTitle() {
        return tvTitle != null && tvTitle.getText() != null ? tvTitle.getText().toString() : "";
    }

    private String getContent() {
        return tvContent != null && tvContent.getText() != null ? tvContent.getText().toString() : "";
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Builds a note from the current views and persists it, or returns without writing. The
    // comment text records the save time in a 12-hour format with seconds and AM/PM in the device
    // locale.
    private void saveNote() {
        Log.d(TAG, "saveNote() called");
        String title = getTitle();
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy 'at' hh:mm:ss a", Locale.getDefault());
        String comment = "Added on " + dateFormat.format(date);
        // A reminder picked on a new note is stored with it when it is inserted below.
        if (isNewNote && reminderCalendar != null) {
            storePickedReminder();
        }
        switch (type) {
            case TEXT:
                String content = getContent();

                // A new text note counts as empty only when the title, the content and the
                // attachment list are all empty. The early return skips the insert, but
                // onBackPressed still closes the screen, so an empty draft is dropped.
                if (isNewNote) {  // New note

                    if (title.isEmpty() && content.isEmpty() && attachmentsRvAdapter.getItemCount() <= 0) {
                        Toast.makeText(mainActivity, "Cannot save an empty note", Toast.LENGTH_LONG).show();
                        return;
                    }

                    note.setTitle(title);
                    note.setContent(content);
                    note.setType(NoteType.TEXT);
                    note.setComment(comment);
                    note.setDate(date);
                    note.setNoteStatus(NoteStatus.LIVE);
                    note.setAttachmentItemsList(attachmentsRvAdapter.getAttachmentItems());

                    // The posted event carries note.getId() as read after the insert.
                    noteDao.insert(note);
                    setNoteReminder();
                    Log.d(TAG, "saveNote:Inserted: " + note);
                    EventBus.getDefault().post(new NoteAddedEvent(note.getId()));
                } else {  // Existing note

                    // For an existing text note the write is skipped when title, content and
                    // status match what was loaded, the attachments match position by position,
                    // and the colour was not changed. Lock, archive, trash and reminder changes
                    // are written directly where they happen.
                    if (note.isEqualAsTextNote(title, content, initialNoteStatus)
                            && isAttachmentItemsListEqual(note.getAttachmentItemsList(), attachmentsRvAdapter.getAttachmentItems())
                            && !hasNoteColorChanged) {
                        return;
                    }
                    note.setTitle(title);
                    note.setContent(content);
                    note.setComment(comment);
                    // The date is refreshed only while the status is unchanged since opening, so a
                    // note archived or trashed in this session keeps its previous date.
                    if (initialNoteStatus == note.getNoteStatus()) {
                        note.setDate(date);
                    }

                    note.setAttachmentItemsList(attachmentsRvAdapter.getAttachmentItems());

                    noteDao.update(note);
                    // Re-arms the alarm if a reminder time was picked in this session; otherwise
                    // it does nothing.
                    setNoteReminder();
                    Log.d(TAG, "saveNote: Updated note, ID: " + note.getId());
                    EventBus.getDefault().post(new UpdateNoteEvent(note.getId()));
                }
                break;

            case CHECKLIST:
                // Reads the adapter from the view rather than the field; the local variable
                // shadows the field inside this case.
                ChecklistRvAdapter checklistRvAdapter = (ChecklistRvAdapter) rvChecklist.getAdapter();
                if (isNewNote) {
                    // A new checklist is rejected when the title is empty and the adapter holds at
                    // most one item. Example: an empty title with one row is not saved, while an
                    // empty title with two rows is saved.
                    if (title.isEmpty() && checklistRvAdapter.checklistItems.size() <= 1) {
                        Toast.makeText(mainActivity, "Cannot save an empty note", Toast.LENGTH_LONG).show();
                        return;
                    }

                    note.setTitle(title);
                    Log.d(TAG, "saveNote: getFinalChecklistItems(): \n" + TextUtils.join(",\n", checklistRvAdapter.getFinalChecklistItems()));
                    note.setChecklistItemsList(checklistRvAdapter.getFinalChecklistItems());
                    note.setType(NoteType.CHECKLIST);
                    note.setComment(comment);
                    note.setDate(date);
                    note.setNoteStatus(NoteStatus.LIVE);

                    noteDao.insert(note);
                    setNoteReminder();
                    Log.d(TAG, "saveNote:Inserted, ID: " + note.getId());
                    EventBus.getDefault().post(new NoteAddedEvent(note.getId()));
                } else {
                    // An existing checklist whose stored list is null or empty is updated only when
                    // the title or a row is filled in, by the same rule as a new one; otherwise the
                    // user sees the empty-note toast and the note fields stay untouched.
                    if (note.getChecklistItemsList() != null && note.getChecklistItemsList().size() > 0
                            || !title.isEmpty() || checklistRvAdapter.checklistItems.size() > 1) {
                        Log.d(TAG, "saveNote: note.getChecklistItemsList():\n " + note.getChecklistItemsList());
                        Log.d(TAG, "saveNote: checklistRvAdapter.checklistItems:\n "
                                + TextUtils.join(",\n", checklistRvAdapter.getFinalChecklistItems()));

                        // The unchanged test compares the title, the final items and the colour
                        // flag; unlike the text branch it does not look at status.
                        if (title.equals(note.getTitle())
                                && isChecklistItemsListEqual(note.getChecklistItemsList(), checklistRvAdapter.getFinalChecklistItems())
                                && !hasNoteColorChanged) {
                            return;
                        }
                        note.setTitle(title);
                        note.setChecklistItemsList(checklistRvAdapter.getFinalChecklistItems());
                        note.setComment(comment);
                        if (initialNoteStatus == note.getNoteStatus()) {
                            note.setDate(date);
                        }

                        noteDao.update(note);
                        setNoteReminder();
                        Log.d(TAG, "saveNote: Updated note, ID: " + note.getId());
                        EventBus.getDefault().post(new UpdateNoteEvent(note.getId()));
                    } else {
                        Toast.makeText(mainActivity, "Cannot save an empty note", Toast.LENGTH_LONG).show();
                    }
                }
                break;

        }
    }

    // Returns true only when both lists have the same length and each position has the same type
    // and file Uri string, so order matters. Example: the same two attachments in swapped order
    // compare unequal. A null stored list always returns false, which forces an update. newList
    // must not be null.
    private boolean isAttachmentItemsListEqual(List<AttachmentItem> localList, List<AttachmentItem> newList) {
        if (localList != null) {
            if (localList.size() != newList.size()) {
                Log.d(TAG, "isAttachmentItemsListEqual: not the same size");
                return false;
            }

            for (int i = 0; i < newList.size(); i++) {
                AttachmentItem newListItem = newList.get(i);
                AttachmentItem localListItem = localList.get(i);
                Log.d(TAG, "isAttachmentItemsListEqual: newListItem: " + newListItem);
                Log.d(TAG, "isAttachmentItemsListEqual: localListItem: " + localListItem);

                if (!newListItem.getType().equals(localListItem.getType())) {
                    Log.d(TAG, "isAttachmentItemsListEqual: type not same");
                    return false;
                }

                if (!newListItem.getFileUri().equals(localListItem.getFileUri())) {
                    Log.d(TAG, "isAttachmentItemsListEqual: fileUri not same");
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    // Same positional rule as the attachment check, comparing each item's text and checked flag.
    // Example: [("eggs", false)] against [("eggs", true)] is unequal. A null stored list returns
    // false.
    private boolean isChecklistItemsListEqual(List<ChecklistItem> localList, List<ChecklistItem> newList) {
        if (localList != null) {
            if (localList.size() != newList.size()) {
                Log.d(TAG, "isChecklistItemsListEqual: not the same size");
                return false;
            }
            for (int i = 0; i < newList.size(); i++) {
                ChecklistItem newListItem = newList.get(i);
                ChecklistItem localListItem = localList.get(i);
                Log.d(TAG, "isChecklistItemsListEqual: newListItem: " + newListItem);
                Log.d(TAG, "isChecklistItemsListEqual: localListItem: " + localListItem);

                if (!newListItem.getItem().equals(localListItem.getItem())) {
                    Log.d(TAG, "isChecklistItemsListEqual: item not same");
                    return false;
                }

                if (newListItem.isChecked() != localListItem.isChecked()) {
                    Log.d(TAG, "isChecklistItemsListEqual: checked not same");
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    // Both null gives true, and only the first null gives false. When both are present they are
    // compared as Gson JSON with nulls included, so each field's value, null fields as well, must
    // match. If the first is present and the second is null, the final branch returns true.
    private boolean isReminderObjectEqual(ReminderObject item1, ReminderObject item2) {
        if (item1 == null && item2 != null) {
            return false;
        } else if (item1 != null && item2 != null) {
            Gson gson = new GsonBuilder().serializeNulls().create();
            String s1 = gson.toJson(item1);
            String s2 = gson.toJson(item2);
            return s1.equals(s2);
        } else {
            return true;
        }
    }


    // Keeps a reference to the inflated menu so later state changes can retitle and retint its
    // items.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_detail, menu);
        this.menu = menu;
        refreshMenuItems();
    }

    // Runs each time the menu is about to be shown, so the icon tint follows the latest note
    // colour.
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updateMenuIconColors();
    }

    // Hides attach for checklists and hides archive, trash and lock for new notes. Otherwise each
    // toggle item offers the opposite of the current state: an ARCHIVED note shows unarchive, a
    // locked note shows unlock, and a TRASHED note shows restore.
    private void refreshMenuItems() {
        Log.d(TAG, "refreshMenuItems() called");
        Log.d(TAG, "refreshMenuItems: menu: " + menu);
        Log.d(TAG, "refreshMenuItems: note: " + note);
        if (menu != null) {
            if (type == NoteType.CHECKLIST) {
                menu.findItem(R.id.action_attach).setVisible(false);
            }

            if (isNewNote) {
                menu.findItem(R.id.action_archive).setVisible(false);
                menu.findItem(R.id.action_trash).setVisible(false);
                menu.findItem(R.id.action_lock).setVisible(false);
            } else {
                menu.findItem(R.id.action_archive).setTitle(note.getNoteStatus().equals(NoteStatus.ARCHIVED) ? R.string.unarchive : R.string.archive);
                menu.findItem(R.id.action_archive).setIcon(note.getNoteStatus().equals(NoteStatus.ARCHIVED) ? R.drawable.ic_unarchive_black_24dp : R.drawable.ic_archive_black_24dp);

                menu.findItem(R.id.action_lock).setTitle(note.isLocked() ? R.string.unlock : R.string.lock);
                menu.findItem(R.id.action_lock).setIcon(note.isLocked() ? R.drawable.ic_lock_open_black_24dp : R.drawable.ic_lock_black_24dp);

                menu.findItem(R.id.action_trash).setTitle(note.getNoteStatus().equals(NoteStatus.TRASHED) ? R.string.restore : R.string.trash);
                menu.findItem(R.id.action_trash).setIcon(note.getNoteStatus().equals(NoteStatus.TRASHED) ? R.drawable.ic_restore_black_24dp : R.drawable.ic_delete_black_24dp);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_color:
                // Colour 0 is shown as white in the picker. Picking a colour marks the note as
                // changed so saveNote writes it, then refreshes the colours and the reminder icon;
                // the colour is kept in memory until that save.
                SpectrumDialog.Builder spectrumDialog = new SpectrumDialog.Builder(mainActivity)
                        .setColors(R.array.color_picker_colors_400)
                        .setDismissOnColorSelected(true)
                        .setOutlineWidth(1)
                        .setSelectedColor(note.getColor() == 0 ? ContextCompat.getColor(mainActivity, R.color.white) : note.getColor())
                        .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(boolean positiveResult, @ColorInt int color) {
                                Log.d(TAG, "onColorSelected() called with: positiveResult = [" + positiveResult + "], color = [" + color + "]");
                                note.setColor(color);
                                hasNoteColorChanged = true;
                                updateUIColors();
                                updateReminderText();
                            }

                        });
                spectrumDialog.build().show(getFragmentManager(), "SpectrumDialog");
                break;

            case R.id.action_image:
                AlertDialog.Builder photoSheet = new AlertDialog.Builder(mainActivity);
                ArrayAdapter<String> photoAdapter = new ArrayAdapter<>(mainActivity,
                        android.R.layout.simple_list_item_1, new String[]{"Camera", "Gallery"});
                photoSheet.setAdapter(photoAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is Camera and 1 is Gallery. The flag is set before the
                        // permission check so that onRequestPermissionsResult can resume the same
                        // choice after a grant.
                        switch (which) {
                            case 0:
                                isTakingImage = true;
                                // requestCamSDPerms returns true only when the permissions are
                                // already held. Otherwise it sends the request and the photo is
                                // taken later, from the permission callback.
                                if (requestCamSDPerms()) takeNewPhoto();
                                break;
                            case 1:
                                isPickingImage = true;
                                if (requestSDPerms()) pickPhoto();
                                break;
                        }
                    }
                });
                photoSheet.show();
                break;

            case R.id.action_video:
                AlertDialog.Builder videoSheet = new AlertDialog.Builder(mainActivity);
                ArrayAdapter<String> videoAdapter = new ArrayAdapter<>(mainActivity,
                        android.R.layout.simple_list_item_1, new String[]{"Record", "Gallery"});
                videoSheet.setAdapter(videoAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The video sheet clears the same flags, which makes the shared
                                // permission callbacks run the video actions instead of the photo
                                // ones.
                                isTakingImage = false;
                                if (requestCamSDPerms()) takeNewVideo();
                                break;
                            case 1:
                                isPickingImage = false;
                                if (requestSDPerms()) pickVideo();
                                break;
                        }
                    }
                });
                videoSheet.show();
                break;

            case R.id.action_audio:
                if (requestRecordAudioSDPerms()) {
                    showAudioRecordDialog();
                }
                break;

            case R.id.action_sketch:
                // DrawActivity must return the saved sketch path in the "path" extra; it is read
                // under RC_DRAW_SKETCH.
                startActivityForResult(new Intent(mainActivity, DrawActivity.class), RC_DRAW_SKETCH);
                break;

            case R.id.action_attach:
                Log.d(TAG, "onOptionsItemSelected: attach");
                break;

            case R.id.action_reminder:
                updateReminder();
                break;

            case R.id.action_lock:
                // Unlocking is always allowed, but locking requires a stored lock pattern. Without
                // one, the method returns false before anything is saved or closed.
                if (note.isLocked()) {
                    note.setLocked(false);
                    Toaster.toast(mainActivity, "Note unlocked");
                } else {
                    if (PrefsHelper.getLockPattern(mainActivity) != null) {
                        note.setLocked(true);
                        Toaster.toast(mainActivity, "Note locked");
                    } else {
                        Toaster.toast(mainActivity, "Please set a lock pattern from the Settings");
                        return false;
                    }
                }
                // Lock, archive and trash assume an existing note, since their items are hidden
                // for new notes. Each writes the note at once, refreshes the menu, and then closes
                // the screen through onBackPressed, which also runs saveNote.
                noteDao.update(note);
                refreshMenuItems();
                onBackPressed(null);
                break;

            case R.id.action_archive:
                // Archive toggles between ARCHIVED and LIVE. Trash toggles between TRASHED and
                // LIVE, so restoring from trash always returns the note to LIVE, even if it was
                // archived before.
                if (note.getNoteStatus().equals(NoteStatus.ARCHIVED)) {
                    note.setNoteStatus(NoteStatus.LIVE);
                    Toaster.toast(mainActivity, "Note unarchived");
                } else {
                    note.setNoteStatus(NoteStatus.ARCHIVED);
                    Toaster.toast(mainActivity, "Note archived");
                }
                noteDao.update(note);
                refreshMenuItems();
                onBackPressed(null);
                break;

            case R.id.action_trash:
                if (note.getNoteStatus().equals(NoteStatus.TRASHED)) {
                    note.setNoteStatus(NoteStatus.LIVE);
                    Toaster.toast(mainActivity, "Note restored");
                } else {
                    note.setNoteStatus(NoteStatus.TRASHED);
                    Toaster.toast(mainActivity, "Note moved to trash");
                }
                noteDao.update(note);
                refreshMenuItems();
                onBackPressed(null);
                break;
        }

        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    // Asks any content provider for images and allows several at once, so the result may come back
    // as ClipData. The resolveActivity check leaves the action silently unstarted when no app can
    // handle it.
    void pickPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (intent.resolveActivity(mainActivity.getPackageManager()) != null) {
            startActivityForResult(intent, RC_PICK_PHOTO);
        }
    }

    // The target file is created before the camera starts and passed as EXTRA_OUTPUT, so the
    // camera writes straight into app storage and filePath names that file for RC_TAKE_PHOTO. If
    // the file cannot be made, the camera is not launched.
    void takeNewPhoto() {
        Log.d(TAG, "takeNewPhoto() called with: ");
        //create Intent to take a picture and return control to the calling application
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(mainActivity.getPackageManager()) != null) {
            File file = null;
            try {
                file = createAttachmentFile(AttachmentItem.Type.IMAGE);
            } catch (IOException ignored) {
            }
            if (file != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUri(mainActivity, file));
                startActivityForResult(intent, RC_TAKE_PHOTO);
            }
        }
    }

    // Chooses a folder and extension by type and returns a new, uniquely named file under the
    // app's external files directory. Example: VIDEO gives <external files>/data/videos/<random
    // UUID>.mp4, and AUDIO gives .../data/audio/<UUID>.3gp. It returns null when the folder cannot
    // be created, and it always overwrites filePath on success.
    private File createAttachmentFile(AttachmentItem.Type type) throws IOException {
        File storageDir;
        File file = null;
        String name = Randomer.getRandomUUID() + ".jpg";
        // These defaults apply to any type not listed in the switch.
        String dir = "images";

        switch (type) {
            case IMAGE:
                dir = "images";
                name = Randomer.getRandomUUID() + ".jpg";
                break;
            case VIDEO:
                dir = "videos";
                name = Randomer.getRandomUUID() + ".mp4";
                break;
            case SKETCH:
                dir = "sketch";
                name = Randomer.getRandomUUID() + ".jpg";
                break;
            case AUDIO:
                dir = "audio";
                name = Randomer.getRandomUUID() + ".3gp";
                break;
        }

        storageDir = new File(mainActivity.getExternalFilesDir(null).getAbsolutePath() + "/data/" + dir);
        boolean success = true;
        if (!storageDir.exists()) {
            success = storageDir.mkdirs();
        }
        if (success) {
            file = new File(storageDir, name);
            filePath = file.getAbsolutePath();
            Log.d(TAG, "createAttachmentFile: filePath=" + filePath);
        } else {
            Log.e(TAG, "createAttachmentFile: could not create " + storageDir);
        }
        return file;
    }

    // Wrapping the intent in a chooser always resolves, so no resolveActivity check is needed.
    // Only a single video is requested.
    void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), RC_PICK_VIDEO);
    }

    // No EXTRA_OUTPUT is given, so the recording app decides where the video goes and returns its
    // Uri in the result data, which saveFile then copies.
    void takeNewVideo() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, RC_TAKE_VIDEO);
        }
    }

    // Returns true at once below Android M, where permissions are granted at install, or when both
    // are already granted. Otherwise it requests only the missing ones under RC_PERM_CAMERA_AND_SD
    // and returns false. Example: storage granted but camera not gives a request for CAMERA alone.
    boolean requestCamSDPerms() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "requestCamSDPerms() called with: ");
            int cameraPermissionCheck = ContextCompat.checkSelfPermission(mainActivity,
                    Manifest.permission.CAMERA);
            int sdPermissionCheck = ContextCompat.checkSelfPermission(mainActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            //Check if we have write permission
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (sdPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }

            if (!listPermissionsNeeded.isEmpty()) {
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), RC_PERM_CAMERA_AND_SD);
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    // Storage-only variant: returns true when WRITE_EXTERNAL_STORAGE is held or the device is
    // below M, and otherwise requests it under RC_SD_PERM and returns false.
    boolean requestSDPerms() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "requestSDPerms() called with: ");
            int sdPermissionCheck = ContextCompat.checkSelfPermission(mainActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            //Check if we have write permission
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (sdPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), RC_SD_PERM);
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    // Audio variant that starts from success = true and clears it only when a request under
    // RC_PERM_AUDIO_AND_SD is sent.
    private boolean requestRecordAudioSDPerms() {
        boolean success = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "requestRecordAudioSDPerms() called with: ");
            int recordAudioPermissionCheck = ContextCompat.checkSelfPermission(mainActivity,
                    Manifest.permission.RECORD_AUDIO);
            int sdPermissionCheck = ContextCompat.checkSelfPermission(mainActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            //Check if we have write permission
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (sdPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (recordAudioPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
            }

            if (!listPermissionsNeeded.isEmpty()) {
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), RC_PERM_AUDIO_AND_SD);
                Log.d(TAG, "requestRecordAudioSDPerms: missing permissions : " + listPermissionsNeeded);
                success = false;
            } else {
                Log.d(TAG, "requestRecordAudioSDPerms: permissions granted");
            }
        }
        return success;
    }

    // Shows a non-cancelable recording dialog whose FAB toggles recording. The first press records
    // 3GPP/AAC from the microphone into a new AUDIO file. The second press stops, attaches the
    // file and closes the dialog. Cancel, or any dismissal, releases the recorder.
    private void showAudioRecordDialog() {
        Log.d(TAG, "showAudioRecordDialog() called");
        AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
        alert.setView(R.layout.dialog_audio_record);
        alert.setCancelable(false);
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog dialog = alert.create();
        dialog.show();
        // Looked up only after show(), because the dialog's content views exist only once it is
        // displayed.
        final Chronometer chronometer = dialog.findViewById(R.id.chronometer);
        if (chronometer != null) {
            chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    Log.d(TAG, "onChronometerTick() called with: chronometer = [" + chronometer.getText() + "]");
                }
            });
            final FloatingActionButton fabRecord = dialog.findViewById(R.id.fabRecord);
            if (fabRecord != null) {
                fabRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isRecording) {
                            chronometer.stop();
                            isRecording = false;
                            if (mediaRecorder != null) {
                                try {
                                    mediaRecorder.stop();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // saveFile makes another new AUDIO file and copies the recording into
                            // it, so the attachment points to the copy and not to the file the
                            // recorder wrote.
                            saveFile(new Uri[]{FileUtils.getUri(mainActivity, new File(filePath))}, AttachmentItem.Type.AUDIO);
                            dialog.dismiss();
                        } else {
                            // Resetting the base to the current elapsed time makes the chronometer
                            // count from 00:00 on every start.
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            chronometer.start();
                            isRecording = true;
                            fabRecord.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mainActivity, R.color.colorPrimary)));
                            fabRecord.setImageResource(R.drawable.ic_stop_white_24dp);
                            // MediaRecorder requires this order of calls: audio source, then
                            // output format, then encoder, then output file, and all of them
                            // before prepare.
                            if (mediaRecorder == null) {
                                mediaRecorder = new MediaRecorder();
                                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                                try {
                                    mediaRecorder.setOutputFile(createAttachmentFile(AttachmentItem.Type.AUDIO).getAbsolutePath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                mediaRecorder.prepare();
                                mediaRecorder.start();
                                Toaster.toast(mainActivity, "Recording...");
                            } catch (IllegalStateException | IOException e) {
                                e.printStackTrace();
                                // Nothing is recorded, so the dialog closes and frees the recorder.
                                Toaster.toast(mainActivity, "Cannot record audio");
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }
        }
        // Releases the recorder however the dialog closes, so the microphone is freed and the next
        // dialog builds a new recorder.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }

                isRecording = false;
            }
        });
    }


    // Resumes the action that asked for permission once it is granted. When permission is denied,
    // it shows a dialog whose Grant button asks again if the system still allows a rationale, and
    // otherwise points the user to settings.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "Permission callback called-------");
        switch (requestCode) {
            case RC_SD_PERM: {
                Log.d(TAG, "onRequestPermissionsResult: RC_SD_PERM");
                // Only WRITE_EXTERNAL_STORAGE was requested under this code, so index 0 holds its
                // result; an interrupted request gives none. isPickingImage decides between the
                // photo and the video picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "SD permission granted, isPickingImage: " + isPickingImage);
                    if (isPickingImage) pickPhoto();
                    else pickVideo();
                } else {
                    Log.d(TAG, "Some permissions are not granted ask again ");
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Alerter.show(mainActivity, "Permission required",
                                "You need to allow access to this permission in order to choose a photo. ",
                                "Grant", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        switch (which) {
                                            case Dialog.BUTTON_POSITIVE:
                                                requestSDPerms();
                                                break;

                                            case Dialog.BUTTON_NEGATIVE:
                                                Toaster.toast(mainActivity, "Permissions denied");
                                        }
                                    }
                                });
                    } else {
                        // permission is denied (and never ask again is checked)
                        //shouldShowRequestPermissionRationale will return false
                        Toaster.toast(mainActivity, "Go to settings and enable permissions");
                    }
                }

            }
            break;

            case RC_PERM_CAMERA_AND_SD: {
                // The defaults are PERMISSION_GRANTED, so a permission left out of this request
                // because it was already held counts as granted. Example: if only CAMERA was asked
                // for and granted, the storage entry stays granted and the photo or video capture
                // goes ahead.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {
                    // Fill with results
                    for (int i = 0; i < permissions.length; i++) perms.put(permissions[i], grantResults[i]);

                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                        Log.d(TAG, "Camera and SD services permission granted");
                        // isTakingImage, set by the sheet that started the request, chooses the
                        // photo or the video capture.
                        if (isTakingImage) takeNewPhoto();
                        else takeNewVideo();

                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity,
                                Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(mainActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Alerter.show(mainActivity, "Permission required",
                                    "You need to allow access to these permissions in order to take pictures. ",
                                    "Grant", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            switch (which) {
                                                case Dialog.BUTTON_POSITIVE:
                                                    requestCamSDPerms();
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            // permission is denied (and never ask again is checked)
                            //shouldShowRequestPermissionRationale will return false
                            Toaster.toast(mainActivity, "Go to settings and enable permissions");
                        }
                    }
                }
            }
            break;

            case RC_PERM_AUDIO_AND_SD: {
                // Same scheme as the camera case: a permission not in the request keeps its
                // default of PERMISSION_GRANTED and counts as granted, and a full grant reopens
                // the recording dialog.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {
                    // Fill with results
                    for (int i = 0; i < permissions.length; i++) perms.put(permissions[i], grantResults[i]);

                    if (perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                        Log.d(TAG, "Camera and SD services permission granted");
                        showAudioRecordDialog();

                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity,
                                Manifest.permission.RECORD_AUDIO)
                                || ActivityCompat.shouldShowRequestPermissionRationale(mainActivity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Alerter.show(mainActivity, "Permission required",
                                    "You need to allow access to these permissions in order to take pictures. ",
                                    "Grant", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            switch (which) {
                                                case Dialog.BUTTON_POSITIVE:
                                                    requestRecordAudioSDPerms();
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            // permission is denied (and never ask again is checked)
                            //shouldShowRequestPermissionRationale will return false
                            Toaster.toast(mainActivity, "Go to settings and enable permissions");
                        }
                    }
                }
            }
            break;
        }
    }

    // Copies each returned picture or video into app storage and adds it as an attachment.
    // Failures, including null result data, are caught and only printed, so a failed pick leaves
    // the note unchanged. The superclass is called last for every code.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "frag onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        switch (requestCode) {
            case RC_PICK_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // Multiple selection arrives as ClipData and a single pick as getData(); both
                    // cases end in saveFile with type IMAGE.
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {  // Multiple photos have been selected
                        try {
                            Log.d(TAG, "onActivityResult: multiple images selected: size: " + clipData.getItemCount());
                            Uri[] uris = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                uris[i] = clipData.getItemAt(i).getUri();
                            }
                            if (uris.length > 0) {
                                saveFile(uris, AttachmentItem.Type.IMAGE);
                            } else {
                                Toaster.toast(mainActivity, "Error loading files. Please try again.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (data.getData() != null) { // Single photo has been selected
                        try {
                            Uri selectedImageUri = data.getData();
                            Log.d(TAG, "onActivityResult: selectedImageUri:" + selectedImageUri);
                            saveFile(new Uri[]{selectedImageUri}, AttachmentItem.Type.IMAGE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toaster.toast(mainActivity, "Error loading file. Please try another.");
                    }
                }
                break;
            case RC_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The camera wrote to the file from takeNewPhoto, named by filePath;
                        // saveFile copies it once more into a new IMAGE file.
                        File file = new File(filePath);
                        saveFile(new Uri[]{FileUtils.getUri(mainActivity, file)}, AttachmentItem.Type.IMAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RC_PICK_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri selectedVideoUri = data.getData();
                        Log.d(TAG, "onActivityResult:selectedVideoUri: " + selectedVideoUri);
                        saveFile(new Uri[]{selectedVideoUri}, AttachmentItem.Type.VIDEO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case RC_TAKE_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri recordedVideoUri = data.getData();
                        Log.d(TAG, "onActivityResult: recordedVideoUri: " + recordedVideoUri);
                        saveFile(new Uri[]{recordedVideoUri}, AttachmentItem.Type.VIDEO);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case RC_DRAW_SKETCH:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        String sketchFilePath = data.getStringExtra("path");
                        Log.d(TAG, "onActivityResult:sketchFilePath: " + sketchFilePath);
                        // The sketch is attached from the path DrawActivity returned, without
                        // copying.
                        addAttachmentToAdapter(sketchFilePath, AttachmentItem.Type.SKETCH);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // For each Uri it creates a fresh destination file, copies the content resolver stream into it
    // and adds the result to the attachment list. An IOException skips only that Uri, and the rest
    // are still processed in order.
    private void saveFile(Uri[] uris, AttachmentItem.Type type) {
        Log.d(TAG, "saveFile() called with: uris = [" + Arrays.toString(uris) + "], type = [" + type + "]");
        for (Uri fileUri : uris) {
            try {
                String filePath = createAttachmentFile(type).getAbsolutePath();
                FileUtils.copyInputStreamToFile(mainActivity.getContentResolver().openInputStream(fileUri), filePath);
                addAttachmentToAdapter(filePath, type);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Stores the file Uri as a string; that string is what isAttachmentItemsListEqual later
    // compares.
    private void addAttachmentToAdapter(String filePath, AttachmentItem.Type type) {
        attachmentsRvAdapter.addAttachmentItem(new AttachmentItem(type, FileUtils.getUri(mainActivity, new File(filePath)).toString()));
    }

    // A new ReminderReceiver is made on every use, which is what lets setNoteReminder arm alarms
    // afterwards. With a stored reminder the user chooses Update or Delete; with none, the date
    // picker opens directly.
    private void updateReminder() {
        Log.d(TAG, "updateReminder() called with: note.getReminder(): " + note.getReminder());
        reminderReceiver = new ReminderReceiver();
        if (note.getReminder() != null) {
            AlertDialog.Builder reminderDialog = new AlertDialog.Builder(mainActivity);
            reminderDialog.setTitle("Reminder");
            ArrayAdapter<String> reminderAdapter = new ArrayAdapter<>(mainActivity,
                    android.R.layout.simple_list_item_1, new String[]{"Update", "Delete"});
            reminderDialog.setAdapter(reminderAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            showReminderTimeSetDialog();
                            break;
                        case 1:
                            // Delete cancels the alarm by note id and clears both the stored and
                            // the pending reminder before refreshing the label, and writes the note
                            // (saveNote skips unchanged text).
                            reminderReceiver.cancelAlarm(mainActivity, note.getId());
                            note.setReminder(null);
                            noteDao.update(note);
                            reminderCalendar = null;
                            updateReminderText();
                            break;
                    }

                }
            });
            reminderDialog.show();

        } else {
            showReminderTimeSetDialog();
        }
    }

    // Chains a date picker into a 12-hour time picker. Both open at the current date and time, and
    // the date picker cannot go below today. In edit mode the chosen moment is written to the note
    // and armed as an alarm; the label is refreshed in every case.
    void showReminderTimeSetDialog() {
        DatePickerDialog dpd = new DatePickerDialog(mainActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The calendar starts at the present moment, so until a time is chosen it carries
                // the current hour, minute, second and millisecond on the picked day.
                reminderCalendar = Calendar.getInstance();
                reminderCalendar.set(Calendar.YEAR, year);
                reminderCalendar.set(Calendar.MONTH, month);
                reminderCalendar.set(Calendar.DAY_OF_MONTH, day);
                reminderDate = new SimpleDateFormat("dd MMM yyyy, EEE", Locale.US).format(reminderCalendar.getTime());
                reminderTime = null;


                TimePickerDialog timePicker = new TimePickerDialog(mainActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hours, int minutes) {

                        Calendar startTime = Calendar.getInstance();
                        startTime.set(
                                reminderCalendar.get(Calendar.YEAR),
                                reminderCalendar.get(Calendar.MONTH),
                                reminderCalendar.get(Calendar.DAY_OF_MONTH),
                                hours, minutes);

                        // Converts the 24-hour picker value to a 12-hour display. Example: 0
                        // becomes 12 AM, 9 stays 9 AM, 12 stays 12 PM, and 15 becomes 3 PM.
                        // Minutes below 10 are padded, so 15:05 gives "3:05 PM" and reminderTime
                        // "15:05:00".
                        int displayH = hours;
                        String suffix;
                        if (hours > 12) {
                            displayH -= 12;
                            suffix = "PM";
                        } else if (hours == 0) {
                            displayH += 12;
                            suffix = "AM";
                        } else if (hours == 12) {
                            suffix = "PM";
                        } else {
                            suffix = "AM";
                        }

                        String m = "";
                        if (minutes < 10) {
                            m = "0" + minutes;
                        } else {
                            m = String.valueOf(minutes);
                        }
                        String displayTime = String.valueOf(displayH) + ":" + m + " " + suffix;
                        reminderTime = String.valueOf(hours) + ":" + m + ":00";

                        // This five-argument set leaves seconds and milliseconds as they were when
                        // the date was picked, so remindAtMillis is generally not on a whole
                        // minute.
                        reminderCalendar.set(
                                reminderCalendar.get(Calendar.YEAR),
                                reminderCalendar.get(Calendar.MONTH),
                                reminderCalendar.get(Calendar.DAY_OF_MONTH),
                                hours, minutes);
                        // An existing note stores the ReminderObject, writes it and arms the
                        // alarm here. A new note keeps the choice in reminderCalendar until
                        // saveNote inserts it.
                        if (isNoteEdit && note != null) {
                            storePickedReminder();
                            Log.d(TAG, "onTimeSet: reminder set to : " + reminderCalendar.getTime());

                            noteDao.update(note);
                            setNoteReminder();
                        }
                        updateReminderText();
                        Log.d(TAG, "onTimeSet: reminder : " + reminderDate + " " + reminderTime);
                    }
                }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), false);
                // This also runs after a successful pick, which is why it checks reminderTime.
                // reminderTime is cleared when a date is picked, so cancelling the time drops the
                // pending calendar and the label goes back to the stored reminder.
                timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d(TAG, "onDismiss() called with: dialog = [" + dialog + "]");
                        if (reminderTime == null) {
                            reminderCalendar = null;
                            updateReminderText();
                        }
                    }
                });
                timePicker.show();

            }
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Past days are blocked; times earlier today are still accepted by the time picker.
        dpd.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "onDismiss() called with: dialog = [" + dialog + "]");
                // Same check for the date step: reminderCalendar is dropped only if no date has
                // ever been picked.
                if (reminderDate == null) {
                    reminderCalendar = null;
                }
            }
        });
        dpd.show();
    }

    // Hides the label when there is neither a stored nor a pending reminder. Otherwise it shows
    // the pending calendar, or the stored millis, as day, month, year, weekday and a 12-hour time
    // with AM or PM in the US locale. The alarm icon is grey on light backgrounds and white
    // otherwise, while the text is always commercialGrey.
    void updateReminderText() {
        if (note.getReminder() == null && reminderCalendar == null) {
            tvReminder.setVisibility(View.GONE);
        } else {
            Calendar calendarToUse;
            if (reminderCalendar != null) {
                calendarToUse = reminderCalendar;
            } else {
                calendarToUse = Calendar.getInstance();
                calendarToUse.setTimeInMillis(note.getReminder().getRemindAtMillis());
            }
            tvReminder.setText(new SimpleDateFormat("dd MMM yyyy',' EEE hh:mm a", Locale.US).format(calendarToUse.getTime()));
            tvReminder.setCompoundDrawablesWithIntrinsicBounds(UIHelper.isLightBG(note.getColor())
                    ? R.drawable.ic_access_alarm_grey_12dp
                    : R.drawable.ic_access_alarm_white_12dp, 0, 0, 0);
            tvReminder.setVisibility(View.VISIBLE);
        }

        if (note != null) {
            tvReminder.setTextColor(ContextCompat.getColor(mainActivity, R.color.commercialGrey));
        }
    }

    // Puts the moment in reminderCalendar on the note as its ReminderObject; the caller writes it.
    private void storePickedReminder() {
        ReminderObject reminderObject = new ReminderObject();
        reminderObject.setRemindAtMillis(reminderCalendar.getTimeInMillis());
        note.setReminder(reminderObject);
    }

    // Arms the alarm under the note id only when a receiver exists and a time was picked in this
    // session; cancellation in updateReminder uses the same id.
    void setNoteReminder() {
        Log.d(TAG, "setNoteReminder() called");
        if (note != null && reminderReceiver != null && reminderCalendar != null) {
            reminderReceiver.setAlarm(mainActivity, note.getId(), reminderCalendar);
        }
    }

    // Runs on the main thread for BackPressedEvent and is also called directly with null by lock,
    // archive and trash. The back stack is popped even when saveNote declined to save, so the
    // screen always closes.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackPressed(BackPressedEvent backPressedEvent) {
        Log.d(TAG, "onBackPressed() called with: backPressedEvent = [" + backPressedEvent + "]");
        KeyboardUtil.hideKeyboard(tvTitle);
        saveNote();
        mainActivity.fragmentManager.popBackStack();
    }

}
