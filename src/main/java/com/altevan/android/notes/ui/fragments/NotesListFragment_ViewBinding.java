/*
 * Binds the views of a NotesListFragment layout to the fragment's fields, wires one click handler,
 * and later undoes both. The constructor looks up each view by id in the given source view, casts
 * it, and stores it on the target. unbind clears those fields and removes the listener, and it may
 * run only once per binding.
 */
package com.altevan.android.notes.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altevan.android.notes.R;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

public class NotesListFragment_ViewBinding implements Unbinder {
  private NotesListFragment target;

  /**
   * Kept so unbind can still remove the click listener from this view after the target's field has
   * been cleared.
   */
  private View rlFamBgView;

  @UiThread
  public NotesListFragment_ViewBinding(final NotesListFragment target, View source) {
    this.target = target;

    target.famAdd = Utils.findRequiredViewAsType(source, R.id.famAdd, "field 'famAdd'", FloatingActionsMenu.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    View view;
    // Looked up once and used both for the RelativeLayout field and as the click target. The
    // quoted text names both uses for the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.rlFamBg, "field 'rlFamBg' and method 'onRlFamBgClick'");
    target.rlFamBg = Utils.castView(view, R.id.rlFamBg, "field 'rlFamBg'", RelativeLayout.class);
    rlFamBgView = view;
    // A DebouncingOnClickListener drops a click that follows another too closely, so a quick
    // double tap calls onRlFamBgClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRlFamBgClick();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.tvNoNotes = Utils.findRequiredViewAsType(source, R.id.tvNoNotes, "field 'tvNoNotes'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotesListFragment target = this.target;
    // A second unbind finds the target already nulled and throws instead of touching the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.famAdd = null;
    target.coordinatorLayout = null;
    target.rlFamBg = null;
    target.recyclerView = null;
    target.tvNoNotes = null;

    rlFamBgView.setOnClickListener(null);
    rlFamBgView = null;
  }
}
