/*
 * Turns a woken reminder broadcast into a notification for one note. The intent carries a note_id
 * extra; onHandleIntent reads it on the IntentService worker thread and builds a high-priority
 * notification whose sound and vibration come from PrefsHelper settings. Tapping the notification
 * opens MainActivity with the same id. The id, narrowed to int, keys both that PendingIntent and
 * the notification, and completeWakefulIntent is called last to release the wake lock taken when
 * the service was started.
 */
package com.altevan.android.notes.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.altevan.android.notes.R;
import com.altevan.android.notes.receivers.ReminderReceiver;
import com.altevan.android.notes.ui.activities.MainActivity;
import com.altevan.android.notes.utils.PrefsHelper;

public class ReminderService extends IntentService {

    private static final String TAG = "ReminderService";

    public ReminderService() {
        super("ReminderService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.d(TAG, "onHandleIntent() called with: intent = [" + intent + "]");
        if (intent != null) {
            // get the noteId from intent
            long noteId = intent.getLongExtra("note_id", 0);

            // fire the reminder notification
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

            notificationBuilder.setContentTitle("Reminder Alert!");
            notificationBuilder.setContentText("Click on the notification to see the note");
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            notificationBuilder.setAutoCancel(true);
            // With no stored tone, the default notification sound is used; the stored value is
            // read twice, once for the check and once to parse.
            notificationBuilder.setSound(PrefsHelper.getReminderToneUri(this) != null ? Uri.parse(PrefsHelper.getReminderToneUri(this)) :
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // The pattern waits 200 ms, vibrates for 2000 ms, then pauses 100 ms; null leaves
            // vibration off.
            notificationBuilder.setVibrate(PrefsHelper.isReminderVibrateEnabled(this) ? new long[]{200, 2000, 100} : null);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtra("note_id", noteId);
            // FLAG_UPDATE_CURRENT reuses the PendingIntent for this note's request code and
            // replaces its extras. The cast keeps only the low 32 bits of the id.
            PendingIntent contentIntent = PendingIntent.getActivity(this, (int) noteId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(contentIntent);
            // A later reminder for the same note id replaces this notification instead of adding a
            // second one.
            notificationManager.notify((int) noteId, notificationBuilder.build());
            ReminderReceiver.completeWakefulIntent(intent);
        }
    }

}
