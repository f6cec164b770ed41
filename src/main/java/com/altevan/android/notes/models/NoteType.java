/*
 * Two kinds of note: plain text or checklist.
 */
package com.altevan.android.notes.models;

public enum NoteType
{
    TEXT,
    CHECKLIST
}
