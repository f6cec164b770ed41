/*
 * Binds BackupActivity's toolbar, labels and buttons to its layout, and wires the two buttons to
 * backupClicked and restoreClicked. The button views are kept in fields of their own so unbind can
 * remove their click listeners. Unbind also clears every bound field and the target reference. The
 * one-argument constructor searches the window's decor view, and a required view that is missing
 * or of the wrong type fails at bind time.
 */
package com.altevan.android.notes.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altevan.android.notes.R;

public class BackupActivity_ViewBinding implements Unbinder {
  private BackupActivity target;

  private View btnBackupView;

  private View btnRestoreView;

  @UiThread
  public BackupActivity_ViewBinding(BackupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BackupActivity_ViewBinding(final BackupActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvCreatedTime = Utils.findRequiredViewAsType(source, R.id.tvCreatedTime, "field 'tvCreatedTime'", TextView.class);
    target.tvLastBackupLabel = Utils.findRequiredViewAsType(source, R.id.tvLastBackupLabel, "field 'tvLastBackupLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnBackup, "field 'btnBackup' and method 'backupClicked'");
    target.btnBackup = Utils.castView(view, R.id.btnBackup, "field 'btnBackup'", Button.class);
    btnBackupView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first
    // one, so a fast double tap does not open two confirmation dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backupClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRestore, "field 'btnRestore' and method 'restoreClicked'");
    // Cast to TextView to match the type the activity declares for this field.
    target.btnRestore = Utils.castView(view, R.id.btnRestore, "field 'btnRestore'", TextView.class);
    btnRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.restoreClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BackupActivity target = this.target;
    // A second unbind throws here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvCreatedTime = null;
    target.tvLastBackupLabel = null;
    target.btnBackup = null;
    target.btnRestore = null;

    // Removing the listeners stops these views from calling into the activity after unbinding.
    btnBackupView.setOnClickListener(null);
    btnBackupView = null;
    btnRestoreView.setOnClickListener(null);
    btnRestoreView = null;
  }
}
