/*
 * Stand-in for Google Play services' ResultCallbacks (com.google.android.gms.common.api), which no
 * registry serves: written for this project. Splits a result by its status into onSuccess and
 * onFailure.
 */
package com.google.android.gms.common.api;

public abstract class ResultCallbacks<R extends Result> implements ResultCallback<R> {

  public abstract void onSuccess(R result);

  public abstract void onFailure(Status status);

  @Override
  public final void onResult(R result) {
    if (result.getStatus().isSuccess()) {
      onSuccess(result);
    } else {
      onFailure(result.getStatus());
    }
  }
}
