/*
 * Stand-in for the ringtone picker library's listener (com.kevalpatel.ringtonepicker), which no
 * registry serves: written for this project, with the callback the app implements.
 */
package com.kevalpatel.ringtonepicker;

import android.net.Uri;

public interface RingtonePickerListener {

  void OnRingtoneSelected(String ringtoneName, Uri ringtoneUri);
}
