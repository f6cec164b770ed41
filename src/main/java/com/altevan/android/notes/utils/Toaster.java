/*
 * Shows one custom-layout toast at a time, cancelling the previous toast held in a static field
 * before showing the next.
 */
package com.altevan.android.notes.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.altevan.android.notes.R;

public class Toaster {

    private static Toast toaster;

    public static void toast(Context context, String message) {
        toast(context, message, Toast.LENGTH_LONG);
    }

    public static void toast(Context context, String message, int durationConst) {
        // Null or empty messages show nothing and leave any current toast alone.
        if (!TextUtils.isEmpty(message)) {
            if (toaster != null) {
                // Cancelling first stops toasts from queueing up, so a fast run of calls shows
                // only the newest message.
                toaster.cancel();
                toaster = null;
            }
            toaster = new Toast(context);
            toaster.setDuration(durationConst);
            View view = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null, false);
            TextView textView = view.findViewById(R.id.tvToast);
            textView.setText(message);
            toaster.setView(view);
            toaster.show();
        }
    }

}
