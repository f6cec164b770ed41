/*
 * Backs up the notes off the main thread into one zip file holding the database file and the app's
 * data folder with its attachments. doInBackground first flushes SQLite's write-ahead log through
 * the open session. It then writes the zip entries through addToZip, which walks folders
 * recursively. onPostExecute then tells the listener on the main thread whether the whole zip was
 * written, and any IOException ends the task with onError.
 */
package com.altevan.android.notes.async;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.altevan.android.notes.App;
import com.altevan.android.notes.ui.listeners.OnTaskCompleteListener;
import com.altevan.android.notes.utils.BackupHelper;
import com.altevan.android.notes.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackupTask extends AsyncTask<Void, Void, Boolean>
{

    private static final String TAG = BackupTask.class.getSimpleName();
    /**
     * Used for the database session, the database path and the data folder; the listener is only
     * called back on the main thread.
     */
    private Context context;

    private OnTaskCompleteListener taskCompleteListener;

    public BackupTask(Context context, OnTaskCompleteListener taskCompleteListener)
    {
        this.context = context;
        this.taskCompleteListener = taskCompleteListener;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        // Writes what SQLite still holds in its write-ahead log into the database file, so the
        // copied file has every saved note.
        Cursor cursor = ((App) context.getApplicationContext()).getDaoSession().getDatabase()
                .rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        cursor.moveToFirst();
        cursor.close();

        File zipFile = new File(BackupHelper.DB_BACKUP_ZIP_PATH);
        // Creates the backup folder if needed; if it still cannot be made, opening the stream
        // below throws and the task returns false.
        zipFile.getParentFile().mkdirs();
        try
        {
            ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
            try
            {
                // The database file sits at the zip root under BackupHelper.DB_NAME, and the data
                // folder's files sit under DATA_DIR_NAME and their own subfolder names.
                addToZip(zipOutputStream, context.getDatabasePath(BackupHelper.DB_NAME), BackupHelper.DB_NAME);
                addToZip(zipOutputStream, BackupHelper.getDataDir(context), BackupHelper.DATA_DIR_NAME);
            }
            finally
            {
                // Closing writes the zip's central directory; it runs even when an entry fails,
                // and an IOException from the close also makes the task return false.
                zipOutputStream.close();
            }
            return true;
        }
        catch (IOException e)
        {
            Log.e(TAG, "doInBackground: backup failed", e);
            return false;
        }
    }

    /**
     * Adds a file under the given entry name, or a folder's files under "name/...". A missing
     * file (no attachments yet) adds nothing.
     */
    private static void addToZip(ZipOutputStream zipOutputStream, File file, String name) throws IOException
    {
        if (file.isDirectory())
        {
            for (File child : file.listFiles())
            {
                // The entry name grows one level per call, e.g. name "d" with child folder
                // "sketch" gives "d/sketch", then its file "a.jpg" gives "d/sketch/a.jpg".
                addToZip(zipOutputStream, child, name + "/" + child.getName());
            }
        }
        else if (file.exists())
        {
            zipOutputStream.putNextEntry(new ZipEntry(name));
            InputStream inputStream = new FileInputStream(file);
            try
            {
                FileUtils.copy(inputStream, zipOutputStream);
            }
            finally
            {
                inputStream.close();
            }
            // Reached only after the whole file is copied; if copying throws, the caller's finally
            // still closes the stream.
            zipOutputStream.closeEntry();
        }
    }

    @Override
    protected void onPostExecute(Boolean isDone)
    {
        super.onPostExecute(isDone);
        // Unboxing is fine here because doInBackground returns only true or false, never null.
        if (isDone)
        {
            taskCompleteListener.onComplete();
        }
        else
        {
            taskCompleteListener.onError();
        }
    }
}
