/*
 * Small working replacement for Google Play services' Drive entry point
 * (com.google.android.gms.drive), which no registry serves: written for this project. The Drive
 * app folder is a local folder of the app (see DriveApi.getAppFolder).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Drive {

  public static final Api API = new Api("Drive.API");

  public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

  public static final DriveApi DriveApi = new DriveApi();
}
