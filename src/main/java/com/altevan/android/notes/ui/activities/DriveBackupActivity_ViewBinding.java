/*
 * Connects a DriveBackupActivity to its layout. The constructor looks up each view by id, stores
 * it in the activity's fields and routes clicks on the three buttons to the activity's handler
 * methods; unbind undoes all of this. The one-argument constructor searches the activity window's
 * decor view, so the content view must already be set. The binding keeps its own references to the
 * button views so it can still detach their listeners after the activity's fields are cleared, and
 * unbind works only once.
 */
package com.altevan.android.notes.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altevan.android.notes.R;

public class DriveBackupActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null on unbind, which is how a second unbind call is detected and rejected.
   */
  private DriveBackupActivity target;

  /**
   * The button views are held apart from the activity's fields so that unbind can still reach them
   * to remove their listeners after those fields are nulled.
   */
  private View btnBackupView;

  private View btnRestoreView;

  private View btnConnectDriveView;

  @UiThread
  public DriveBackupActivity_ViewBinding(DriveBackupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DriveBackupActivity_ViewBinding(final DriveBackupActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvConnectedAccount = Utils.findRequiredViewAsType(source, R.id.tvConnectedAccount, "field 'tvConnectedAccount'", TextView.class);
    target.tvConnectedAccountLabel = Utils.findRequiredViewAsType(source, R.id.tvConnectedAccountLabel, "field 'tvConnectedAccountLabel'", TextView.class);
    target.tvCreatedTime = Utils.findRequiredViewAsType(source, R.id.tvCreatedTime, "field 'tvCreatedTime'", TextView.class);
    target.tvLastBackupLabel = Utils.findRequiredViewAsType(source, R.id.tvLastBackupLabel, "field 'tvLastBackupLabel'", TextView.class);
    // One lookup serves both the field and the click handler, so the description names both uses
    // if the view is absent; the same view is then cast for the field and given the listener.
    view = Utils.findRequiredView(source, R.id.btnBackup, "field 'btnBackup' and method 'onBackupClicked'");
    target.btnBackup = Utils.castView(view, R.id.btnBackup, "field 'btnBackup'", Button.class);
    btnBackupView = view;
    // ButterKnife's debouncing listener drops clicks that arrive while an earlier click is still
    // being handled, so one burst of taps runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackupClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRestore, "field 'btnRestore' and method 'restoreClicked'");
    target.btnRestore = Utils.castView(view, R.id.btnRestore, "field 'btnRestore'", Button.class);
    btnRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.restoreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnConnectDrive, "field 'btnConnectDrive' and method 'connectClicked'");
    target.btnConnectDrive = Utils.castView(view, R.id.btnConnectDrive, "field 'btnConnectDrive'", Button.class);
    btnConnectDriveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connectClicked();
      }
    });
    target.cvContent = Utils.findRequiredViewAsType(source, R.id.cvContent, "field 'cvContent'", CardView.class);
    target.llConnect = Utils.findRequiredViewAsType(source, R.id.llConnect, "field 'llConnect'", LinearLayout.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DriveBackupActivity target = this.target;
    // The target reference is cleared before the activity's fields are nulled, so a repeated call
    // fails here instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvConnectedAccount = null;
    target.tvConnectedAccountLabel = null;
    target.tvCreatedTime = null;
    target.tvLastBackupLabel = null;
    target.btnBackup = null;
    target.btnRestore = null;
    target.btnConnectDrive = null;
    target.cvContent = null;
    target.llConnect = null;
    target.llContent = null;
    target.progressBar = null;

    // The anonymous listeners capture the activity through the final target parameter, so removing
    // them stops the views from keeping the activity reachable.
    btnBackupView.setOnClickListener(null);
    btnBackupView = null;
    btnRestoreView.setOnClickListener(null);
    btnRestoreView = null;
    btnConnectDriveView.setOnClickListener(null);
    btnConnectDriveView = null;
  }
}
