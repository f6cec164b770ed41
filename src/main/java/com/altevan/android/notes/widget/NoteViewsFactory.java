/*
 * Feeds the shortcut widget's list with one row per live note, newest first. The constructor and
 * onDataSetChanged both run loadNotes, which fills the notes field from the database; getCount,
 * getViewAt and getItemId then read that list by position. Each row shows the note's colour,
 * title, time stamp and either its text or its checklist. It also carries a fill-in intent with
 * the note id, which completes the click template that ShortcutWidgetProvider sets on the list.
 */
package com.altevan.android.notes.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.altevan.android.notes.App;
import com.altevan.android.notes.R;
import com.altevan.android.notes.models.ChecklistItem;
import com.altevan.android.notes.models.Note;
import com.altevan.android.notes.models.NoteDao;
import com.altevan.android.notes.models.NoteStatus;
import com.altevan.android.notes.utils.CharHelper;
import com.altevan.android.notes.utils.UIHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.query.Query;

public class NoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final String TAG = "NoteViewsFactory";
    private Context context = null;
    private int appWidgetId;
    private NoteDao noteDao;
    /**
     * Stays null if no DAO was found, and is replaced whole on each reload, so positions always
     * refer to the latest query.
     */
    private List<Note> notes;

    NoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        noteDao = ((App) context.getApplicationContext()).getDaoSession().getNoteDao();
        loadNotes();
    }

    private void loadNotes() {
        if (noteDao != null) {
            // Only notes with status LIVE are shown; notes with any other status never reach the
            // widget.
            Query<Note> notesQuery = noteDao.queryBuilder().where(NoteDao.Properties.NoteStatus.eq(NoteStatus.LIVE)).build();
            notes = notesQuery.list();
            // Sorts by date in descending order, with n2 compared before n1, so a note dated today
            // comes before one dated yesterday.
            Collections.sort(notes, new Comparator<Note>() {
                @Override
                public int compare(Note n1, Note n2) {
                    return n2.getDate().compareTo(n1.getDate());
                }
            });

            Log.d(TAG, "NoteViewsFactory: notesList: " + TextUtils.join(",\n", notes));
        }
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate() called");
    }

    @Override
    public void onDataSetChanged() {
        // The host calls this after ShortcutWidgetProvider.updateNotesList notifies it, then asks
        // again for the count and the rows from the fresh list.
        loadNotes();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        Log.d(TAG, "getCount() called notes.size: " + notes.size());
        // Returns 0 when no list was loaded.
        return notes != null ? notes.size() : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Log.d(TAG, "getViewAt() called with: position = [" + position + "]");
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.rv_item_widget_list);
        Note note = notes.get(position);
        row.setTextViewText(R.id.tvTitle, note.getTitle());
        row.setTextViewText(R.id.tvTimeStamp, String.format("Updated at %s", note.getTimestampFromDate()));
        // A colour value of 0 is drawn as a white background.
        row.setInt(R.id.llWidgetListItem, "setBackgroundColor", note.getColor() == 0 ? Color.WHITE : note.getColor());

        boolean isLightBG = UIHelper.isLightBG(note.getColor());
        // One text colour is used for all three fields: the named grey on light backgrounds and
        // white on dark ones, as judged by UIHelper.isLightBG.
        int color = isLightBG ? ContextCompat.getColor(context, R.color.commercialGrey) : Color.WHITE;
        row.setTextColor(R.id.tvTitle, color);
        row.setTextColor(R.id.tvContent, color);
        row.setTextColor(R.id.tvTimeStamp, color);

        // Only TEXT and CHECKLIST set the content field; any other type leaves it as the layout
        // provides it.
        switch (note.getType()) {
            case TEXT:
                row.setTextViewText(R.id.tvContent, note.isLocked() ? CharHelper.convertToStars(note.getContent()) : note.getContent());
                break;
            case CHECKLIST:
                List<ChecklistItem> checklistItems = note.getChecklistItemsList();
                setChecklistContent(row, checklistItems, note.isLocked());
                break;
        }

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        // Only the note id is filled in here; ShortcutWidgetProvider's pending intent template
        // supplies the MainActivity target, and the host merges the two on click.
        extras.putLong("note_id", note.getId());
        intent.putExtras(extras);
        row.setOnClickFillInIntent(R.id.llWidgetListItem, intent);
        return (row);
    }

    /**
     * Builds one line per item and sets the result as the content text. A checked item gets a grey
     * tick, one space and grey struck-through text, while an unchecked item gets a box and three
     * spaces. For milk (unchecked) and eggs (checked) the text is "□   milk\n✓ eggs". When the
     * note is locked, each item is passed through CharHelper.convertToStars first.
     */
    private void setChecklistContent(RemoteViews row, List<ChecklistItem> checklistItems, boolean isLocked) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (ChecklistItem item : checklistItems) {
            String string = isLocked ? CharHelper.convertToStars(item.getItem()) : item.getItem();
            SpannableString spannableString = new SpannableString(string);
            if (item.isChecked()) {
                spannableString.setSpan(new StrikethroughSpan(), 0, string.length(), 0);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.darkGrey)), 0, string.length(), 0);
                SpannableString spannableCheckedUnicode = new SpannableString("✓");
                spannableCheckedUnicode.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.darkGrey)), 0, 1, 0);
                spannableStringBuilder.append(spannableCheckedUnicode);
                spannableStringBuilder.append(" ");
            } else {
                spannableStringBuilder.append("□");
                spannableStringBuilder.append("   ");
            }
            spannableStringBuilder.append(spannableString);
            // Adds no newline after the last item, so the text does not end with an empty line.
            if (checklistItems.indexOf(item) < checklistItems.size() - 1) {
                spannableStringBuilder.append("\n");
            }
        }
        row.setTextViewText(R.id.tvContent, spannableStringBuilder);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The note's id, so ids stay with the note when a reload reorders the list.
        return notes.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
