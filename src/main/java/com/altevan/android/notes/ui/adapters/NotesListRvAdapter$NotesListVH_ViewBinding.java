/*
 * Binds the seven view fields of one notes-list row holder to views from its layout, and clears
 * them again. The constructor looks up each view by id under the source view and stores it in the
 * matching holder field. unbind nulls the stored target and then each of those fields.
 */
package com.altevan.android.notes.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altevan.android.notes.R;

public class NotesListRvAdapter$NotesListVH_ViewBinding implements Unbinder {
  private NotesListRvAdapter.NotesListVH target;

  @UiThread
  public NotesListRvAdapter$NotesListVH_ViewBinding(NotesListRvAdapter.NotesListVH target, View source) {
    this.target = target;

    // Each lookup is required: it fails with a message naming the field when the id is absent or
    // the view has another type.
    target.ivReminder = Utils.findRequiredViewAsType(source, R.id.ivReminder, "field 'ivReminder'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.tvTimeStamp = Utils.findRequiredViewAsType(source, R.id.tvTimeStamp, "field 'tvTimeStamp'", TextView.class);
    target.cvNoteListItem = Utils.findRequiredViewAsType(source, R.id.cvNoteListItem, "field 'cvNoteListItem'", CardView.class);
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.ivLock, "field 'ivLock'", ImageView.class);
    target.ivAttachments = Utils.findRequiredViewAsType(source, R.id.ivAttachments, "field 'ivAttachments'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotesListRvAdapter.NotesListVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so the null check above makes any second unbind throw.
    this.target = null;

    target.ivReminder = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.tvTimeStamp = null;
    target.cvNoteListItem = null;
    target.ivLock = null;
    target.ivAttachments = null;
  }
}
