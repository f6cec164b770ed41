/*
 * Callback for the result of a task: one method for success and one for failure.
 */
package com.altevan.android.notes.ui.listeners;

public interface OnTaskCompleteListener {
  void onComplete();

  void onError();
}
