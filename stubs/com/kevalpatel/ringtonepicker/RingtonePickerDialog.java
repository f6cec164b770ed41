/*
 * Stand-in for the ringtone picker library (com.kevalpatel.ringtonepicker), which no registry
 * serves: a small working replacement written for this project, with only what the app calls.
 * It lists the default tone and the tones the device's RingtoneManager offers for the added
 * types, with the current one selected, and hands the chosen name and Uri to the listener.
 */
package com.kevalpatel.ringtonepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class RingtonePickerDialog extends DialogFragment {

  private static final String TAG = "RingtonePickerDialog";

  private String title;
  private String positiveButtonText;
  private String cancelButtonText;
  private RingtonePickerListener listener;
  private final List<String> names = new ArrayList<>();
  private final List<Uri> uris = new ArrayList<>();
  private int checkedItem;

  public RingtonePickerDialog() {
    // The builder's choices are kept when the activity is recreated.
    setRetainInstance(true);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new AlertDialog.Builder(getActivity())
        .setTitle(title)
        .setSingleChoiceItems(names.toArray(new String[0]), checkedItem, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            checkedItem = which;
          }
        })
        .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (listener != null)
              listener.OnRingtoneSelected(names.get(checkedItem), uris.get(checkedItem));
          }
        })
        .setNegativeButton(cancelButtonText, null)
        .create();
  }

  public static class Builder {
    private final Context context;
    private final FragmentManager fragmentManager;
    private final List<Integer> ringtoneTypes = new ArrayList<>();
    private String title;
    private String positiveButtonText;
    private String cancelButtonText;
    private RingtonePickerListener listener;
    private Uri currentRingtoneUri;

    public Builder(Context context, FragmentManager fragmentManager) {
      this.context = context;
      this.fragmentManager = fragmentManager;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    /**
     * One of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
     */
    public Builder addRingtoneType(int ringtoneType) {
      ringtoneTypes.add(ringtoneType);
      return this;
    }

    public Builder setPositiveButtonText(String positiveButtonText) {
      this.positiveButtonText = positiveButtonText;
      return this;
    }

    public Builder setCancelButtonText(String cancelButtonText) {
      this.cancelButtonText = cancelButtonText;
      return this;
    }

    public Builder setListener(RingtonePickerListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder setCurrentRingtoneUri(Uri currentRingtoneUri) {
      this.currentRingtoneUri = currentRingtoneUri;
      return this;
    }

    /**
     * Reads the tones of each added type, the type's default first, and shows the dialog with
     * the current tone checked (the first default when there is none or it is not listed).
     */
    public void show() {
      RingtonePickerDialog dialog = new RingtonePickerDialog();
      dialog.title = title;
      dialog.positiveButtonText = positiveButtonText;
      dialog.cancelButtonText = cancelButtonText;
      dialog.listener = listener;
      for (int type : ringtoneTypes) {
        dialog.names.add(type == RingtoneManager.TYPE_RINGTONE ? "Default ringtone"
            : type == RingtoneManager.TYPE_ALARM ? "Default alarm sound" : "Default notification sound");
        dialog.uris.add(RingtoneManager.getDefaultUri(type));
        RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(type);
        Cursor cursor = ringtoneManager.getCursor();
        while (cursor.moveToNext()) {
          dialog.names.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
          dialog.uris.add(ringtoneManager.getRingtoneUri(cursor.getPosition()));
        }
      }
      if (currentRingtoneUri != null && dialog.uris.contains(currentRingtoneUri))
        dialog.checkedItem = dialog.uris.indexOf(currentRingtoneUri);
      dialog.show(fragmentManager, TAG);
    }
  }
}
