/*
 * Small working replacement for Google Play services' Metadata (com.google.android.gms.drive),
 * which no registry serves: written for this project, with the members the app calls.
 */
package com.google.android.gms.drive;

import java.util.Date;

public class Metadata {

  private final String title;
  private final Date createdDate;
  private final DriveId driveId;

  Metadata(String title, Date createdDate, DriveId driveId) {
    this.title = title;
    this.createdDate = createdDate;
    this.driveId = driveId;
  }

  public String getTitle() {
    return title;
  }

  public Date getCreatedDate() {
    return createdDate;
  }

  public DriveId getDriveId() {
    return driveId;
  }
}
