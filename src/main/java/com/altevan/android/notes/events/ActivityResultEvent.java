/*
 * Holds the three values of onActivityResult unchanged, so a subscriber can match on the request
 * code and then read the result code and its data.
 */
package com.altevan.android.notes.events;

import android.content.Intent;

/**
 * Carries an activity result, rebroadcast by SettingsActivity to its fragment.
 */
public class ActivityResultEvent
{
    private int requestCode;
    private int resultCode;
    private Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data)
    {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode()
    {
        return requestCode;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public Intent getData()
    {
        return data;
    }
}
