/*
 * Restores app data off the UI thread: in the background it clears the data directory, unzips the
 * backup and restores the database through BackupHelper, then notifies the listener on the main
 * thread.
 */
package com.altevan.android.notes.async;

import android.content.Context;
import android.os.AsyncTask;

import com.altevan.android.notes.ui.listeners.OnTaskCompleteListener;
import com.altevan.android.notes.utils.BackupHelper;

public class RestoreTask extends AsyncTask<Void, Void, Void>
{

    private static final String TAG = RestoreTask.class.getSimpleName();
    private Context context;

    private OnTaskCompleteListener taskCompleteListener;

    public RestoreTask(Context context, OnTaskCompleteListener taskCompleteListener)
    {
        this.context = context;
        this.taskCompleteListener = taskCompleteListener;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        // The three steps run strictly in this order, so restoreDatabase starts only after
        // unzipBackup returns.
        BackupHelper.deleteDataDir(context);

        BackupHelper.unzipBackup(context);

        BackupHelper.restoreDatabase(context);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
        // The listener is called with no null check, so callers must pass a non-null one.
        taskCompleteListener.onComplete();
    }
}
