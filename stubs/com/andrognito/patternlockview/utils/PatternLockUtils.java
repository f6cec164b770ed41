/*
 * Stand-in for the PatternLockView library's utilities (com.andrognito.patternlockview), which no
 * registry serves: written for this project, with the one method the app calls.
 */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

  /**
   * One character per dot, the digit of its id: the top row left to right gives "012".
   */
  public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
    StringBuilder builder = new StringBuilder();
    for (PatternLockView.Dot dot : pattern) {
      builder.append(dot.getId());
    }
    return builder.toString();
  }
}

