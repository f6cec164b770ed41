/*
 * Holds the checklist mark symbols and masks note text by turning word characters into asterisks.
 */
package com.altevan.android.notes.utils;

public class CharHelper {
  public static final String CHECKED_UNICODE = "\u2713";
  public static final String UNCHECKED_UNICODE = "\u25A1";

  public static String convertToStars(String content) {
    // Letters, digits, underscores, parentheses and dots become '*', while spaces and other
    // punctuation stay, so 'Buy milk!' becomes '*** ****!'.
    return content.replaceAll("[a-zA-Z_0-9().]", "*");
  }

}
