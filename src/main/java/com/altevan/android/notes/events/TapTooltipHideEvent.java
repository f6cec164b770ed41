/*
 * Empty marker event; only its type carries the signal, no data.
 */
package com.altevan.android.notes.events;

public class TapTooltipHideEvent
{
}
