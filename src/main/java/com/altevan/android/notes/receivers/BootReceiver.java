package com.altevan.android.notes.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.altevan.android.notes.App;
import com.altevan.android.notes.models.Note;

import java.util.Calendar;

/**
 * Alarms do not survive a reboot, so after boot this arms again every stored reminder still to
 * come. ReminderReceiver enables it when an alarm is set; a cancelled one is skipped here, as its
 * note no longer holds a reminder.
 */
public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");
        ReminderReceiver reminderReceiver = new ReminderReceiver();
        long now = System.currentTimeMillis();
        for (Note note : ((App) context.getApplicationContext()).getDaoSession().getNoteDao().loadAll()) {
            if (note.getReminder() != null && note.getReminder().getRemindAtMillis() > now) {
                Calendar reminderCalendar = Calendar.getInstance();
                reminderCalendar.setTimeInMillis(note.getReminder().getRemindAtMillis());
                reminderReceiver.setAlarm(context, note.getId(), reminderCalendar);
            }
        }
    }
}
