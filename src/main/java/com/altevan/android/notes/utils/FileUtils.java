package com.altevan.android.notes.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.altevan.android.notes.models.AttachmentItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Attachment files are handed out as content Uris of the app's FileProvider. Its single root is
 * the device root (res/xml/file_paths.xml), so a Uri's path is ROOT_NAME followed by the file's
 * absolute path, and the file can be found again without a Context.
 */
public class FileUtils {
    private static final String AUTHORITY = "com.altevan.android.notes.fileprovider";
    private static final String ROOT_NAME = "root";

    // Example: /storage/emulated/0/Android/data/<package>/files/data/images/<UUID>.jpg gives
    // content://com.altevan.android.notes.fileprovider/root/storage/emulated/0/.../<UUID>.jpg
    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }

    // Writes the whole stream to the file at path, replacing what it held, and closes both.
    public static void copyInputStreamToFile(InputStream inputStream, String path) throws IOException {
        OutputStream outputStream = new FileOutputStream(path);
        try {
            copy(inputStream, outputStream);
        } finally {
            outputStream.close();
            inputStream.close();
        }
    }

    // Copies what is left of inputStream to outputStream and closes neither.
    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }

    // A note without attachments passes null, and nothing is deleted.
    public static void deleteNoteAttachments(List<AttachmentItem> attachmentItems) {
        if (attachmentItems == null) return;
        for (AttachmentItem attachmentItem : attachmentItems) {
            getFile(attachmentItem.getFileUri()).delete();
        }
    }

    // Reverses getUri: drops the leading "/root" of the Uri's decoded path.
    private static File getFile(String fileUri) {
        return new File(Uri.parse(fileUri).getPath().substring(ROOT_NAME.length() + 1));
    }
}
