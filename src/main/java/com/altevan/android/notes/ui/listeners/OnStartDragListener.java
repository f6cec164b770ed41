package com.altevan.android.notes.ui.listeners;

import android.support.v7.widget.RecyclerView;

/**
 * Lets a view holder ask its owner to start a drag, for example from a drag handle.
 */
public interface OnStartDragListener {
  /**
   * Called when a view is requesting a start of a drag.
   *
   * @param viewHolder The holder of the view to drag.
   */
  void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
