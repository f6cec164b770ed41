/*
 * Sets the holder's image and label fields from the row view it is given; unbind nulls them again
 * and throws if it is called a second time.
 */
package com.altevan.android.notes.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altevan.android.notes.R;

/**
 * View binding for an attachment row holder; both views are required.
 */
public class AttachmentsRvAdapter$AttachmentVH_ViewBinding implements Unbinder {
  private AttachmentsRvAdapter.AttachmentVH target;

  @UiThread
  public AttachmentsRvAdapter$AttachmentVH_ViewBinding(AttachmentsRvAdapter.AttachmentVH target, View source) {
    this.target = target;

    // Lookups search only the row view passed in, so both ids must be inside that row's layout,
    // and a view of another type fails at once.
    target.ivAttachment = Utils.findRequiredViewAsType(source, R.id.ivAttachment, "field 'ivAttachment'", ImageView.class);
    target.tvAttachmentType = Utils.findRequiredViewAsType(source, R.id.tvAttachmentType, "field 'tvAttachmentType'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttachmentsRvAdapter.AttachmentVH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAttachment = null;
    target.tvAttachmentType = null;
  }
}
