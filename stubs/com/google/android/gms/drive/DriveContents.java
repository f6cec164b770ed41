/*
 * Small working replacement for Google Play services' DriveContents
 * (com.google.android.gms.drive), which no registry serves: written for this project. New
 * contents are written to memory; opened contents are read from the stored file.
 */
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {

  private ByteArrayOutputStream outputStream;
  private InputStream inputStream;

  DriveContents(ByteArrayOutputStream outputStream) {
    this.outputStream = outputStream;
  }

  DriveContents(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  public OutputStream getOutputStream() {
    return outputStream;
  }

  public InputStream getInputStream() {
    return inputStream;
  }

  byte[] getWrittenBytes() {
    return outputStream.toByteArray();
  }
}
