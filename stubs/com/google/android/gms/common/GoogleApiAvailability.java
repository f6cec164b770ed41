/*
 * Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common), which
 * no registry serves: written for this project, with the members the app calls.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {

  private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

  public static GoogleApiAvailability getInstance() {
    return INSTANCE;
  }

  /** A plain dialog naming the error. */
  public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
    return new AlertDialog.Builder(activity)
        .setMessage("Google Play services error " + errorCode)
        .setPositiveButton(android.R.string.ok, null)
        .create();
  }
}
