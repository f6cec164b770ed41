package com.altevan.android.notes.utils;

import android.graphics.Color;

/**
 * Colour helpers for choosing readable text and icons on note cards.
 */
public class UIHelper {

  /**
   * Colour 0 means the note has no colour and is drawn white, so it counts as light. Otherwise the
   * perceived brightness (ITU-R BT.601 weights) decides: above half is light.
   */
  public static boolean isLightBG(int color) {
    if (color == 0) {
      return true;
    }
    double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    return brightness > 0.5;
  }
}
