/*
 * Small working replacement for Google Play services' DriveId (com.google.android.gms.drive), which
 * no registry serves: written for this project. Identifies a stored file of the local app folder.
 */
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {

  private final File file;

  DriveId(File file) {
    this.file = file;
  }

  public DriveFile asDriveFile() {
    return new DriveFile(file);
  }
}
