/*
 * Small working replacement for Google Play services' DriveApi (com.google.android.gms.drive),
 * which no registry serves: written for this project, with the members the app calls. The app
 * folder is the folder "drive_app_folder" in the app's internal files dir, outside the attachments
 * folder that a restore empties.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class DriveApi {

  public static class MetadataBufferResult implements Result {
    private final Status status;
    private final MetadataBuffer metadataBuffer;

    MetadataBufferResult(Status status, MetadataBuffer metadataBuffer) {
      this.status = status;
      this.metadataBuffer = metadataBuffer;
    }

    @Override
    public Status getStatus() {
      return status;
    }

    public MetadataBuffer getMetadataBuffer() {
      return metadataBuffer;
    }
  }

  public static class DriveContentsResult implements Result {
    private final Status status;
    private final DriveContents driveContents;

    DriveContentsResult(Status status, DriveContents driveContents) {
      this.status = status;
      this.driveContents = driveContents;
    }

    @Override
    public Status getStatus() {
      return status;
    }

    public DriveContents getDriveContents() {
      return driveContents;
    }
  }

  /** The local folder is always in step with itself. */
  public PendingResult<Status> requestSync(GoogleApiClient googleApiClient) {
    return new PendingResult<>(new Status(Status.SUCCESS));
  }

  public DriveFolder getAppFolder(GoogleApiClient googleApiClient) {
    return new DriveFolder(new File(googleApiClient.getContext().getFilesDir(), "drive_app_folder"));
  }

  /** Empty contents to write into, kept in memory until DriveFolder.createFile stores them. */
  public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient googleApiClient) {
    return new PendingResult<>(new DriveContentsResult(new Status(Status.SUCCESS),
        new DriveContents(new ByteArrayOutputStream())));
  }
}
