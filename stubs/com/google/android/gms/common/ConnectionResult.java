/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), which no
 * registry serves: written for this project, with the members the app calls. The stand-in's
 * sign-in never fails and offers no resolution screen.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

  private final int errorCode;

  public ConnectionResult(int errorCode) {
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public boolean hasResolution() {
    return false;
  }

  /** With no resolution there is nothing to start, as in Play services. */
  public void startResolutionForResult(Activity activity, int requestCode)
      throws IntentSender.SendIntentException {
  }

  @Override
  public String toString() {
    return "ConnectionResult{errorCode=" + errorCode + "}";
  }
}
