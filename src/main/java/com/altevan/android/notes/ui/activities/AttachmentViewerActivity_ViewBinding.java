/*
 * Binds AttachmentViewerActivity's counter and pager fields to views of its layout, and clears
 * them again on unbind. The one-argument constructor searches the window's decor view, and a view
 * that is missing or of the wrong type fails at bind time with the field name in the message.
 */
package com.altevan.android.notes.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altevan.android.notes.R;

public class AttachmentViewerActivity_ViewBinding implements Unbinder {
  private AttachmentViewerActivity target;

  @UiThread
  public AttachmentViewerActivity_ViewBinding(AttachmentViewerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttachmentViewerActivity_ViewBinding(AttachmentViewerActivity target, View source) {
    this.target = target;

    target.tvCounter = Utils.findRequiredViewAsType(source, R.id.tvCounter, "field 'tvCounter'", TextView.class);
    target.vpAttachments = Utils.findRequiredViewAsType(source, R.id.vpAttachments, "field 'vpAttachments'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttachmentViewerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of running twice.
    this.target = null;

    target.tvCounter = null;
    target.vpAttachments = null;
  }
}
