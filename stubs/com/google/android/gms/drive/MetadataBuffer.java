/*
 * Small working replacement for Google Play services' MetadataBuffer
 * (com.google.android.gms.drive), which no registry serves: written for this project, with the
 * members the app calls. After release() it holds nothing.
 */
package com.google.android.gms.drive;

import java.util.List;

public class MetadataBuffer {

  private final List<Metadata> metadataList;

  MetadataBuffer(List<Metadata> metadataList) {
    this.metadataList = metadataList;
  }

  public int getCount() {
    return metadataList.size();
  }

  public Metadata get(int index) {
    return metadataList.get(index);
  }

  public void release() {
    metadataList.clear();
  }
}
