/*
 * Small working replacement for Google Play services' DriveFolder (com.google.android.gms.drive),
 * which no registry serves: written for this project, with the members the app calls. Each file
 * is stored in the local folder as "<created time in ms>_<title>".
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DriveFolder {

  public static class DriveFileResult implements Result {
    private final Status status;

    DriveFileResult(Status status) {
      this.status = status;
    }

    @Override
    public Status getStatus() {
      return status;
    }
  }

  private final File folder;

  DriveFolder(File folder) {
    this.folder = folder;
  }

  /** The folder's files, newest first. */
  public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient googleApiClient) {
    // The client argument is ignored here too, and the listing comes from the local folder rather
    // than from Drive.
    List<Metadata> children = new ArrayList<>();
    File[] files = folder.listFiles();
    if (files != null) {
      for (File file : files) {
        String name = file.getName();
        int separator = name.indexOf('_');
        children.add(new Metadata(name.substring(separator + 1),
            new Date(Long.parseLong(name.substring(0, separator))), new DriveId(file)));
      }
    }
    Collections.sort(children, new Comparator<Metadata>() {
      @Override
      public int compare(Metadata m1, Metadata m2) {
        return m2.getCreatedDate().compareTo(m1.getCreatedDate());
      }
    });
    return new PendingResult<>(new DriveApi.MetadataBufferResult(new Status(Status.SUCCESS),
        new MetadataBuffer(children)));
  }

  /**
   * Here the client argument is ignored and the bytes are written to disk before this returns,
   * whereas Play services needs a connected client and finishes the call later through the
   * PendingResult.
   */
  public PendingResult<DriveFileResult> createFile(GoogleApiClient googleApiClient,
      MetadataChangeSet metadataChangeSet, DriveContents driveContents) {
    folder.mkdirs();
    File file = new File(folder, System.currentTimeMillis() + "_" + metadataChangeSet.getTitle());
    try {
      OutputStream outputStream = new FileOutputStream(file);
      try {
        outputStream.write(driveContents.getWrittenBytes());
      } finally {
        outputStream.close();
      }
    } catch (IOException e) {
      return new PendingResult<>(new DriveFileResult(new Status(Status.INTERNAL_ERROR)));
    }
    return new PendingResult<>(new DriveFileResult(new Status(Status.SUCCESS)));
  }
}
