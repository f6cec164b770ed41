package com.altevan.android.notes.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.altevan.android.notes.App;
import com.altevan.android.notes.models.DaoSession;
import com.altevan.android.notes.ui.listeners.OnTaskCompleteListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.MetadataBuffer;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The backup is one zip on external storage holding the database file (entry "notes-db") and the
 * attachments folder <external files>/data (entries "data/..."). A restore unpacks it into the
 * external files dir and copies the unpacked database's rows into the open database.
 */
public class BackupHelper {

    private static final String TAG = "BackupHelper";

    public static final String DB_BACKUP_ZIP_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/NotesBackup/notes-db.zip";

    /**
     * The database's file name, also its entry name in the zip.
     */
    public static final String DB_NAME = "notes-db";

    /**
     * The attachments folder's name under the external files dir, also its prefix in the zip.
     */
    public static final String DATA_DIR_NAME = "data";

    public static File getDataDir(Context context) {
        return new File(context.getExternalFilesDir(null), DATA_DIR_NAME);
    }

    /**
     * The time the backup zip was written, or 0 when there is none.
     */
    public static long getBackupFileCreatedTime(Context context) {
        return new File(DB_BACKUP_ZIP_PATH).lastModified();
    }

    public static byte[] file2Bytes(File file) {
        byte[] bytes = new byte[(int) file.length()];
        try {
            DataInputStream inputStream = new DataInputStream(new FileInputStream(file));
            try {
                inputStream.readFully(bytes);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "file2Bytes: ", e);
        }
        return bytes;
    }

    /**
     * Writes a downloaded backup over the local zip, then reports on the calling thread.
     */
    public static void saveBackupZipFromInputStream(InputStream inputStream,
                                                    OnTaskCompleteListener taskCompleteListener) {
        try {
            new File(DB_BACKUP_ZIP_PATH).getParentFile().mkdirs();
            FileUtils.copyInputStreamToFile(inputStream, DB_BACKUP_ZIP_PATH);
        } catch (IOException e) {
            Log.e(TAG, "saveBackupZipFromInputStream: ", e);
            taskCompleteListener.onError();
            return;
        }
        taskCompleteListener.onComplete();
    }

    /**
     * The Drive app folder's other files made no later than the first one listed are earlier
     * backups, which the first one replaces; they are deleted.
     */
    public static void deleteEarlierDriveBackups(MetadataBuffer metadataBuffer, GoogleApiClient googleApiClient) {
        for (int i = 1; i < metadataBuffer.getCount(); i++) {
            if (!metadataBuffer.get(i).getCreatedDate().after(metadataBuffer.get(0).getCreatedDate())) {
                metadataBuffer.get(i).getDriveId().asDriveFile().delete(googleApiClient);
            }
        }
    }

    public static void deleteDataDir(Context context) {
        deleteRecursive(getDataDir(context));
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Unpacks every entry of the zip under the external files dir.
     */
    public static void unzipBackup(Context context) {
        File targetDir = context.getExternalFilesDir(null);
        try {
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(DB_BACKUP_ZIP_PATH));
            try {
                ZipEntry entry;
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    File file = new File(targetDir, entry.getName());
                    file.getParentFile().mkdirs();
                    OutputStream outputStream = new FileOutputStream(file);
                    try {
                        FileUtils.copy(zipInputStream, outputStream);
                    } finally {
                        outputStream.close();
                    }
                }
            } finally {
                zipInputStream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "unzipBackup: ", e);
        }
    }

    /**
     * Replaces the rows of every table of the open database with those of the unpacked one, so
     * the running app and the DAOs it holds read the restored notes at once.
     */
    public static void restoreDatabase(Context context) {
        File restoredDb = new File(context.getExternalFilesDir(null), DB_NAME);
        DaoSession daoSession = ((App) context.getApplicationContext()).getDaoSession();
        Database db = daoSession.getDatabase();
        db.execSQL("ATTACH DATABASE ? AS backup", new Object[]{restoredDb.getAbsolutePath()});
        try {
            db.beginTransaction();
            try {
                for (AbstractDao<?, ?> dao : daoSession.getAllDaos()) {
                    String table = "\"" + dao.getTablename() + "\"";
                    db.execSQL("DELETE FROM main." + table);
                    db.execSQL("INSERT INTO main." + table + " SELECT * FROM backup." + table);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.execSQL("DETACH DATABASE backup");
        }
        // Entities cached by the session would otherwise still show the replaced rows.
        daoSession.clear();
        restoredDb.delete();
    }
}
