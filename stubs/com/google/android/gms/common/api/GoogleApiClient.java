/*
 * Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), which no
 * registry serves: written for this project, with the members the app calls. There is no account
 * to sign in to: connect() always succeeds and reports onConnected on the main thread. The Drive
 * stand-in finds the app's folder through getContext().
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

  public interface ConnectionCallbacks {
    void onConnected(Bundle bundle);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult connectionResult);
  }

  public static class Builder {
    private final Context context;
    private ConnectionCallbacks connectionCallbacks;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder addApi(Api api) {
      return this;
    }

    public Builder addScope(Scope scope) {
      return this;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
      this.connectionCallbacks = connectionCallbacks;
      return this;
    }

    /** The stand-in's connect never fails, so the listener is never called. */
    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(context, connectionCallbacks);
    }
  }

  private final Context context;
  private final ConnectionCallbacks connectionCallbacks;
  private boolean connected;

  private GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks) {
    this.context = context;
    this.connectionCallbacks = connectionCallbacks;
  }

  public Context getContext() {
    return context;
  }

  public void connect() {
    if (connected) return;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        connected = true;
        connectionCallbacks.onConnected(null);
      }
    });
  }

  public void disconnect() {
    connected = false;
  }

  public boolean isConnected() {
    return connected;
  }
}
