/*
 * Stand-in for Google Play services' Scope (com.google.android.gms.common.api), which no registry
 * serves: written for this project. Names an OAuth scope handed to GoogleApiClient.Builder.
 */
package com.google.android.gms.common.api;

public class Scope {

  private final String scopeUri;

  public Scope(String scopeUri) {
    this.scopeUri = scopeUri;
  }

  @Override
  public String toString() {
    return scopeUri;
  }
}
