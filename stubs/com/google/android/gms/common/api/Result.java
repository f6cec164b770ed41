/*
 * Stand-in for Google Play services' Result (com.google.android.gms.common.api), which no registry
 * serves: written for this project. Every result of a call carries its Status.
 */
package com.google.android.gms.common.api;

public interface Result {

  Status getStatus();
}
