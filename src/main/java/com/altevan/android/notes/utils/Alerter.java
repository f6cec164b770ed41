/*
 * Builds and shows Android AlertDialogs from optional parts. The full show method adds a title,
 * message, icon and up to three buttons, but only for the values that are given. The two shorter
 * methods fill in defaults and pass everything to it. A null context logs an error and shows
 * nothing.
 */
package com.altevan.android.notes.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.DrawableRes;
import android.util.Log;

public class Alerter {
  private static final String TAG = "Alerter";

  /**
   * A null or empty string, or an iconRes of 0, leaves that part out. One clickListener serves
   * every button, so it must tell them apart by its which argument, such as
   * DialogInterface.BUTTON_POSITIVE.
   */
  public static void show(final Context context, String title, String message, @DrawableRes int iconRes,
                          String btnPosText, String btnNegText, String btnNeuText,
                          DialogInterface.OnClickListener clickListener, boolean isCancelable) {

    Log.d(TAG, "toast() called with: context = [" + context + "], title = [" + title + "], message = [" + message + "], iconRes = [" + iconRes +
        "], btnPosText = [" + btnPosText + "], btnNegText = [" + btnNegText + "], btnNeuText = [" + btnNeuText + "], clickListener = [" + clickListener + "], isCancelable = [" + isCancelable + "]");

    if (context != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);

      if (title != null && !title.isEmpty())
        builder.setTitle(title);

      if (message != null && !message.isEmpty())
        builder.setMessage(message);

      if (iconRes != 0)
        builder.setIcon(iconRes);

      // The no-op listener still gives each button a handler. Clicking an AlertDialog button
      // closes the dialog either way.
      DialogInterface.OnClickListener defaultClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {}
      };

      if (btnPosText != null && !btnPosText.isEmpty()) {
        if (clickListener != null)
          builder.setPositiveButton(btnPosText, clickListener);
        else
          builder.setPositiveButton(btnPosText, defaultClickListener);
      }

      if (btnNegText != null && !btnNegText.isEmpty()) {
        if (clickListener != null)
          builder.setNegativeButton(btnNegText, clickListener);
        else
          builder.setNegativeButton(btnNegText, defaultClickListener);
      }

      if (btnNeuText != null && !btnNeuText.isEmpty()) {
        if (clickListener != null)
          builder.setNeutralButton(btnNeuText, clickListener);
        else
          builder.setNeutralButton(btnNeuText, defaultClickListener);
      }

      // When isCancelable is false, the back key and taps outside the dialog do not close it.
      builder.setCancelable(isCancelable);
      builder.show();
    } else
      Log.e(TAG, "toast: context is null for title: " + title + ", message: " + message);
  }

  /**
   * Shows a cancelable dialog with no icon and only a positive button. A null or empty btnPosText
   * gives a dialog with no buttons.
   */
  public static void show(Context context, String title, String message, String btnPosText,
                          DialogInterface.OnClickListener clickListener) {
    Log.d(TAG, "toast() called with: context = [" + context + "], title = [" + title + "], message = ["
        + message + "], btnPosText = [" + btnPosText + "], clickListener = [" + clickListener + "]");
    show(context, title, message, 0, btnPosText, null, null, clickListener, true);
  }

  public static void showOk(Context context, String title, String message, boolean isCancelable) {
    Log.d(TAG, "showOk() called with: context = [" + context + "], title = [" + title + "], message = [" + message + "], isCancelable = [" + isCancelable + "]");
    // The context is checked here as well, because it is needed to read the system OK label before
    // the call is passed on.
    if (context != null)
      show(context, title, message, 0, context.getString(android.R.string.ok), null, null, null, isCancelable);
    else
      Log.e(TAG, "showOk: context is null for title: " + title + ", message: " + message);
  }
}
