/*
 * Stand-in for Google Play services' Status (com.google.android.gms.common.api), which no registry
 * serves: written for this project, with the members the app calls. Codes of 0 or below are
 * successes, as in Play services.
 */
package com.google.android.gms.common.api;

public class Status implements Result {

  public static final int SUCCESS = 0;
  public static final int INTERNAL_ERROR = 8;

  private final int statusCode;

  public Status(int statusCode) {
    this.statusCode = statusCode;
  }

  @Override
  public Status getStatus() {
    return this;
  }

  public boolean isSuccess() {
    return statusCode <= 0;
  }

  public int getStatusCode() {
    return statusCode;
  }

  @Override
  public String toString() {
    return "Status{statusCode=" + statusCode + "}";
  }
}
