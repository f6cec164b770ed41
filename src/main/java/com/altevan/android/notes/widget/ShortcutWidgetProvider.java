/*
 * Builds the shortcut widget: three buttons that open MainActivity with different actions, plus a
 * list of notes served by WidgetService. onUpdate and onEnabled both draw each widget id through
 * getRemoteView. Other code calls updateNotesList after notes change so that the list reloads.
 */
package com.altevan.android.notes.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.altevan.android.notes.R;
import com.altevan.android.notes.ui.activities.MainActivity;

public class ShortcutWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "ShortcutWidgetProvider";
    /**
     * The ACTION_ values below are set as the intent actions of the three button clicks.
     */
    public static final String ACTION_TYPE = "action_type";
    public static final String ACTION_ADD_NEW_NOTE = "addNewNote";
    public static final String ACTION_ADD_NEW_CHECKLIST = "addNewChecklist";
    public static final String ACTION_OPEN_APP = "openApp";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate() called with: context = [" + context + "], appWidgetManager = [" + appWidgetManager + "], appWidgetIds = [" + appWidgetIds + "]");
        // Each id gets its own views, so its list adapter intent carries that widget's id.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews rmViews = getRemoteView(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, rmViews);
        }
    }

    /**
     * Tells the host that the note list of every shortcut widget changed, so that
     * NoteViewsFactory.onDataSetChanged loads it again.
     */
    public static void updateNotesList(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, ShortcutWidgetProvider.class));
        // The view id passed here must be the one given to setRemoteAdapter in getRemoteView, or
        // the host has no collection to refresh.
        manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.llWidgetListItem);
    }

    private RemoteViews getRemoteView(Context context, int appWidgetId) {
        RemoteViews rmViews = new RemoteViews(context.getPackageName(), R.layout.shortcut_widget_layout);

        rmViews.setOnClickPendingIntent(R.id.ivImage, getOpenAppPendingIntent(context));
        rmViews.setOnClickPendingIntent(R.id.tvAddNote, getAddNotePendingIntent(context));
        rmViews.setOnClickPendingIntent(R.id.tvAddChecklist, getAddChecklistPendingIntent(context));

        Intent svcIntent = new Intent(context, WidgetService.class);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so the widget id is copied into the data URI too;
        // otherwise the host could treat every widget's adapter intent as the same one.
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

        rmViews.setRemoteAdapter(R.id.llWidgetListItem, svcIntent);
        Intent clickIntent = new Intent(context, MainActivity.class);
        // This is the template for list rows. Each row's fill-in intent from NoteViewsFactory adds
        // the note id, and FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but
        // refreshes its extras.
        PendingIntent clickPI = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rmViews.setPendingIntentTemplate(R.id.llWidgetListItem, clickPI);
        return rmViews;
    }

    @Override
    public void onEnabled(Context context) {
        // Perform this loop procedure for each App Widget that belongs to this provider
        super.onEnabled(context);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, ShortcutWidgetProvider.class));

        for (int appWidgetId : appWidgetIds) {
            manager.updateAppWidget(appWidgetId, getRemoteView(context, appWidgetId));
        }
    }

    private PendingIntent getOpenAppPendingIntent(Context context) {
        Intent openAppIntent = new Intent(context, MainActivity.class);
        openAppIntent.setAction(ACTION_OPEN_APP);
        // All three buttons use request code 0 and flags 0. Their different actions keep the
        // PendingIntents distinct, since actions count in intent equality.
        return PendingIntent.getActivity(context, 0, openAppIntent, 0);
    }

    private PendingIntent getAddNotePendingIntent(Context context) {
        Intent addNoteIntent = new Intent(context, MainActivity.class);
        addNoteIntent.setAction(ACTION_ADD_NEW_NOTE);
        return PendingIntent.getActivity(context, 0, addNoteIntent, 0);
    }

    private PendingIntent getAddChecklistPendingIntent(Context context) {
        Intent addChecklistIntent = new Intent(context, MainActivity.class);
        addChecklistIntent.setAction(ACTION_ADD_NEW_CHECKLIST);
        return PendingIntent.getActivity(context, 0, addChecklistIntent, 0);
    }

}
