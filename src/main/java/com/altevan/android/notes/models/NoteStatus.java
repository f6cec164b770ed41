/*
 * Three lifecycle states of a note: live, archived or trashed.
 */
package com.altevan.android.notes.models;

public enum NoteStatus
{
    LIVE,
    ARCHIVED,
    TRASHED
}
