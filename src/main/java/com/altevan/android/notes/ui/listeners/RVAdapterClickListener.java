/*
 * Callback for taps and long presses on list items, given by adapter position.
 */
package com.altevan.android.notes.ui.listeners;

public interface RVAdapterClickListener {
  void onItemClick(int position);

  void onLongItemClick(int position);
}
