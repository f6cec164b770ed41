/*
 * Event carrying a back stack count set at construction and read through getBackStackCount.
 */
package com.altevan.android.notes.events;

public class BackPressedEvent
{
    private int backStackCount;

    public BackPressedEvent(int backStackCount)
    {
        this.backStackCount = backStackCount;
    }

    public int getBackStackCount()
    {
        return backStackCount;
    }
}
