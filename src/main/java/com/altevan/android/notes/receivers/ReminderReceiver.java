package com.altevan.android.notes.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.altevan.android.notes.services.ReminderService;

import java.util.Calendar;

public class ReminderReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "ReminderReceiver";
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");

        // start the service
        ComponentName comp = new ComponentName(context.getPackageName(), ReminderService.class.getName());
        // The wakeful start holds a wake lock until ReminderService calls completeWakefulIntent
        // with this same intent.
        startWakefulService(context, intent.setComponent(comp));
    }

    /**
     * Method to set a alarm for specific note
     */
    public void setAlarm(Context context, long noteId, Calendar reminderCalendar) {
        Log.d(TAG, "setAlarm() called with: noteId = [" + noteId + "], reminderCalendar = [" + reminderCalendar.toString() + "]");
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("note_id", noteId);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code is the note id cast to int, so each note gets its own PendingIntent and
        // setting the same note again replaces its alarm; ids that differ only above 32 bits
        // collide.
        alarmIntent = PendingIntent.getBroadcast(context, (int) noteId, intent, PendingIntent.FLAG_ONE_SHOT);

        // RTC_WAKEUP uses wall-clock time and wakes the device, so the reminder fires at the
        // calendar's moment even while asleep.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, reminderCalendar.getTimeInMillis(), alarmIntent);

        // Enable {@code BootReceiver} to automatically restart the alarm when the
        // device is rebooted.
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Method to cancel a alarm set for any note
     */
    public void cancelAlarm(Context context, long noteId) {
        Log.d(TAG, "cancelAlarm() called with: context = [" + context + "], noteId = [" + noteId + "]");
        // If the alarm has been set, cancel it.
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra("note_id", noteId);
        // Must rebuild the same receiver, request code and flag as setAlarm so the system matches
        // the stored PendingIntent and cancel removes it.
        alarmIntent = PendingIntent.getBroadcast(context, (int) noteId, intent, PendingIntent.FLAG_ONE_SHOT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
        // BootReceiver stays enabled: after a reboot it arms again only the reminders still stored.
    }

}
