/*
 * Copies nine views of an inflated note-detail layout into a NoteDetailFragment's fields, and
 * clears those fields again in unbind(). No listeners are attached, so unbind only has fields to
 * null. Each binding object serves one fragment and may be unbound once; a second unbind throws.
 */
package com.altevan.android.notes.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altevan.android.notes.R;

/**
 * Holds the views of one NoteDetailFragment from construction until unbind(). Every view is
 * required, so fragment_note_detail must contain all of these ids.
 */
public class NoteDetailFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; checked there to reject a second call.
   */
  private NoteDetailFragment target;

  @UiThread
  public NoteDetailFragment_ViewBinding(NoteDetailFragment target, View source) {
    this.target = target;

    // The lookups run in order. If one id is missing the constructor throws, and the fields set
    // before it stay assigned.
    target.cvTitle = Utils.findRequiredViewAsType(source, R.id.cvTitle, "field 'cvTitle'", CardView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.cvContent = Utils.findRequiredViewAsType(source, R.id.cvContent, "field 'cvContent'", CardView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.llParent = Utils.findRequiredViewAsType(source, R.id.llParent, "field 'llParent'", LinearLayout.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.tvReminder = Utils.findRequiredViewAsType(source, R.id.tvReminder, "field 'tvReminder'", TextView.class);
    target.rvChecklist = Utils.findRequiredViewAsType(source, R.id.rvChecklist, "field 'rvChecklist'", RecyclerView.class);
    target.rvAttachments = Utils.findRequiredViewAsType(source, R.id.rvAttachments, "field 'rvAttachments'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local first, so this.target can be cleared before the fields are.
    NoteDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment no longer refers to any view of the layout it was bound to.
    target.cvTitle = null;
    target.tvTitle = null;
    target.cvContent = null;
    target.tvContent = null;
    target.llParent = null;
    target.coordinatorLayout = null;
    target.tvReminder = null;
    target.rvChecklist = null;
    target.rvAttachments = null;
  }
}
