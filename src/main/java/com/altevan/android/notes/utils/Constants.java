/*
 * Fixed path names for audio, image, video and sketch media, shared as constants.
 */
package com.altevan.android.notes.utils;

public class Constants {
  public static final String AUDIO_PATH = "audio";
  public static final String IMAGES_PATH = "images";
  public static final String VIDEO_PATH = "videos";
  public static final String SKETCH_PATH = "sketch";
}
