/*
 * Small working replacement for Google Play services' DriveFile (com.google.android.gms.drive),
 * which no registry serves: written for this project, with the members the app calls. Opening
 * reads the stored file of the local app folder; deleting removes it.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DriveFile {

  public static final int MODE_READ_ONLY = 268435456;

  public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long bytesExpected);
  }

  private final File file;

  DriveFile(File file) {
    this.file = file;
  }

  /** The file is local, so it is whole at once: progress is reported a single time. */
  public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient googleApiClient, int mode,
      DownloadProgressListener listener) {
    DriveContents driveContents;
    try {
      driveContents = new DriveContents(new FileInputStream(file));
    } catch (FileNotFoundException e) {
      return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(Status.INTERNAL_ERROR), null));
    }
    listener.onProgress(file.length(), file.length());
    return new PendingResult<>(new DriveApi.DriveContentsResult(new Status(Status.SUCCESS), driveContents));
  }

  public PendingResult<Status> delete(GoogleApiClient googleApiClient) {
    return new PendingResult<>(new Status(file.delete() ? Status.SUCCESS : Status.INTERNAL_ERROR));
  }
}
