/*
 * Event carrying a boxed note id fixed at construction; no setter.
 */
package com.altevan.android.notes.events;

public class UpdateNoteEvent
{
    private Long id;

    public UpdateNoteEvent(Long id)
    {
        this.id = id;
    }

    public Long getId()
    {
        return id;
    }
}
