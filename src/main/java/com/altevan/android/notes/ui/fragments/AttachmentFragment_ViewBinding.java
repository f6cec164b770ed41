/*
 * Connects an AttachmentFragment to its inflated page. The constructor fills the fragment's image
 * and Play button fields by id, and attaches click listeners that call onPlayClick and
 * onPageClick. unbind() undoes all of it once; a second call throws.
 */
package com.altevan.android.notes.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altevan.android.notes.R;

/**
 * Holds the views of one AttachmentFragment page and the click listeners on the page and on its
 * Play button.
 */
public class AttachmentFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private AttachmentFragment target;

  /**
   * The page root has no field on the fragment; it is kept only so unbind can remove its listener.
   */
  private View flAttachmentView;

  private View btnPlayView;

  @UiThread
  public AttachmentFragment_ViewBinding(final AttachmentFragment target, View source) {
    this.target = target;

    View view;
    // The quoted text names the member in the error raised when the id is missing or the view has
    // another type.
    target.ivAttachment = Utils.findRequiredViewAsType(source, R.id.ivAttachment, "field 'ivAttachment'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'onPlayClick'");
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", Button.class);
    btnPlayView = view;
    // The debouncing listener ignores clicks that arrive before the previous one's posted reset
    // runs, so a double tap calls onPlayClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClick();
      }
    });
    // Only the click is bound here; there is no field to fill.
    view = Utils.findRequiredView(source, R.id.flAttachment, "method 'onPageClick'");
    flAttachmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AttachmentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAttachment = null;
    target.btnPlay = null;

    // Both anonymous listeners capture the fragment, so they are removed to drop that reference
    // from the views.
    btnPlayView.setOnClickListener(null);
    btnPlayView = null;
    flAttachmentView.setOnClickListener(null);
    flAttachmentView = null;
  }
}
