/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api), which no registry
 * serves: written for this project. Names an API handed to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public class Api {

  private final String name;

  public Api(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
