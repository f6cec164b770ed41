/*
 * Small working replacement for Google Play services' MetadataChangeSet
 * (com.google.android.gms.drive), which no registry serves: written for this project, with the
 * members the app calls. The local folder keeps files by title only; the MIME type is not stored.
 */
package com.google.android.gms.drive;

public class MetadataChangeSet {

  public static class Builder {
    private String title;

    public Builder setMimeType(String mimeType) {
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public MetadataChangeSet build() {
      return new MetadataChangeSet(title);
    }
  }

  private final String title;

  private MetadataChangeSet(String title) {
    this.title = title;
  }

  String getTitle() {
    return title;
  }
}
