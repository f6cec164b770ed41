/*
 * Event carrying the boxed id of an added note, possibly null.
 */
package com.altevan.android.notes.events;

public class NoteAddedEvent
{
    private Long id;

    public NoteAddedEvent(Long id)
    {
        this.id = id;
    }

    public Long getId()
    {
        return id;
    }
}
