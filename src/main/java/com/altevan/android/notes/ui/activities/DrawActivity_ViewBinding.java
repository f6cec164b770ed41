/*
 * Looks up the toolbar and drawing view by id in the given view and assigns them to the activity's
 * fields, and unbind sets them back to null. Each lookup is required, so a missing id or a view of
 * another type fails at once with the field named in the message.
 */
package com.altevan.android.notes.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altevan.android.notes.R;
import com.altevan.android.notes.ui.DrawingView;

public class DrawActivity_ViewBinding implements Unbinder {
  private DrawActivity target;

  @UiThread
  public DrawActivity_ViewBinding(DrawActivity target) {
    // Binds against the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DrawActivity_ViewBinding(DrawActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.drawingView = Utils.findRequiredViewAsType(source, R.id.drawingView, "field 'drawingView'", DrawingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DrawActivity target = this.target;
    // A second call to unbind throws instead of passing silently, since the target is forgotten on
    // the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.drawingView = null;
  }
}
