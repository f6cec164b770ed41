/*
 * Draws widgets that each show one note, found through a table that maps widget ids to note ids.
 * getWidgetView turns a note into views. onUpdate redraws the ids the system asks for, and
 * updateWidget redraws every placed widget, either when called from elsewhere or from onEnabled. A
 * widget whose mapping or note can't be loaded is left as it is.
 */
package com.altevan.android.notes.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.altevan.android.notes.App;
import com.altevan.android.notes.R;
import com.altevan.android.notes.models.Note;
import com.altevan.android.notes.models.NoteDao;
import com.altevan.android.notes.models.SingleNoteWidgetNoteId;
import com.altevan.android.notes.models.SingleNoteWidgetNoteIdDao;
import com.altevan.android.notes.ui.activities.MainActivity;
import com.altevan.android.notes.utils.CharHelper;
import com.altevan.android.notes.utils.NotesHelper;
import com.altevan.android.notes.utils.UIHelper;

public class SingleNoteWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "SingleNoteWidgetProvide";
    public static final String ACTION_TYPE = "action_type";

    public static RemoteViews getWidgetView(Context context, Note note) {
        // Returns null when there is no note; the callers in this class only pass notes they have
        // already checked.
        if (note == null) return null;
        RemoteViews rView = new RemoteViews(context.getPackageName(), R.layout.single_note_widget_layout);

        //clicking the widget opens the note in MainActivity
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("note_id", note.getId());
        // Using the note id as request code keeps each note's PendingIntent apart, since extras do
        // not count in intent equality; with flags 0 a matching existing one is reused as is.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, note.getId().intValue(), intent, 0);
        rView.setOnClickPendingIntent(R.id.llWidgetItem, pendingIntent);

        rView.setTextViewText(R.id.tvTitle, note.getTitle());
        rView.setTextViewText(R.id.tvTimeStamp, String.format("Updated at %s", note.getTimestampFromDate()));
        // A colour value of 0 is drawn as a white background.
        rView.setInt(R.id.llWidgetItem, "setBackgroundColor", note.getColor() == 0 ? Color.WHITE : note.getColor());

        boolean isLightBG = UIHelper.isLightBG(note.getColor());
        // Uses the same colour rule as the list widget rows: the named grey on light backgrounds,
        // white otherwise.
        int color = isLightBG ? ContextCompat.getColor(context, R.color.commercialGrey) : Color.WHITE;
        rView.setTextColor(R.id.tvTitle, color);
        rView.setTextColor(R.id.tvContent, color);
        rView.setTextColor(R.id.tvTimeStamp, color);

        switch (note.getType()) {
            case TEXT:
                rView.setTextViewText(R.id.tvContent, note.isLocked() ? CharHelper.convertToStars(note.getContent()) : note.getContent());
                break;
            case CHECKLIST:
                // Here the checklist text comes from NotesHelper, whereas the list widget builds
                // its own.
                CharSequence checklistContent = NotesHelper.getChecklistContent(context, note.getChecklistItemsList(), note.isLocked());
                rView.setTextViewText(R.id.tvContent, checklistContent);
                break;
        }
        return rView;
    }

    public static void updateWidget(Context context) {
        Log.d(TAG, "updateWidget() called with: context = [" + context + "]");
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, SingleNoteWidgetProvider.class));

        for (int appWidgetId : appWidgetIds) {
            try {
                SingleNoteWidgetNoteIdDao singleNoteWidgetNoteIdDao = ((App) context.getApplicationContext()).getDaoSession().getSingleNoteWidgetNoteIdDao();
                NoteDao noteDao = ((App) context.getApplicationContext()).getDaoSession().getNoteDao();
                // The row key is the widget id widened to long.
                SingleNoteWidgetNoteId singleNoteWidgetNoteId = singleNoteWidgetNoteIdDao.load((long) appWidgetId);
                Note note = noteDao.load(singleNoteWidgetNoteId.getNoteId());
                if (note == null) {
                    continue;
                }
                manager.updateAppWidget(appWidgetId, getWidgetView(context, note));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate() called with: context = [" + context + "], appWidgetManager = [" + appWidgetManager + "], appWidgetIds = [" + appWidgetIds + "]");
        for (int appWidgetId : appWidgetIds) {
            SingleNoteWidgetNoteIdDao singleNoteWidgetNoteIdDao = ((App) context.getApplicationContext()).getDaoSession().getSingleNoteWidgetNoteIdDao();
            NoteDao noteDao = ((App) context.getApplicationContext()).getDaoSession().getNoteDao();
            SingleNoteWidgetNoteId singleNoteWidgetNoteId = singleNoteWidgetNoteIdDao.load((long) appWidgetId);
            // A widget without a mapping row, or whose note is gone, is not updated.
            if (singleNoteWidgetNoteId != null) {
                Note note = noteDao.load(singleNoteWidgetNoteId.getNoteId());
                if (note != null) {
                    appWidgetManager.updateAppWidget(appWidgetId, getWidgetView(context, note));
                }
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Redraws all existing widgets of this provider when the first one is enabled.
        updateWidget(context);
    }

}
