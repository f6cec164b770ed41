/*
 * Shows Snackbar messages attached to a given view, always with an action button and room for up
 * to nine lines of text. The short form fills in the platform OK label, a long duration and no
 * listener or callback, then calls the full form.
 */
package com.altevan.android.notes.utils;

import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.altevan.android.notes.R;

public class Snacker {

    private static final String TAG = "Snack";

    public static void show(View v, String message) {
        Log.d(TAG, "toast() called with: " + " message = [" + message + "]");
        // Does nothing when the view or its context is missing, since the OK label needs a
        // context.
        if (v != null && v.getContext() != null) {
            show(v, message, v.getContext().getString(android.R.string.ok), null, Snackbar.LENGTH_LONG, null);
        }
    }

    public static void show(View view, String message, String action, @Nullable View.OnClickListener actionClickListener, int duration, Snackbar.Callback callback) {
        Log.d(TAG, "toast() called with: " + "view = [" + view + "], message = [" + message + "], action = [" + action + "], actionClickListener = [" + actionClickListener + "], duration = [" + duration + "]");
        if (view != null) {
            Snackbar snackbar = Snackbar.make(view, message, duration);
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            // Lets long messages wrap up to nine lines instead of being cut at the default line
            // count.
            textView.setMaxLines(9);
            if (actionClickListener != null) {
                snackbar.setAction(action, actionClickListener);
            } else {
                // An empty listener still makes the action button appear, and tapping it only
                // closes the Snackbar.
                snackbar.setAction(action, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // dismiss
                    }
                });
            }
            if (callback != null) {
                snackbar.addCallback(callback);
            }
            snackbar.show();
        } else {
            Log.e(TAG, "toast: coordinator is null for message: " + message);
        }
    }

}
