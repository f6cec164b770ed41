package com.altevan.android.notes.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

@Entity(
        indexes = {
                @Index(value = "id ASC", unique = true)
        }
)
public class SingleNoteWidgetNoteId
{
    @Id
    private Long id;
    private Long noteId;

    @Generated(hash = 1916831171)
    public SingleNoteWidgetNoteId(Long id, Long noteId) {
        this.id = id;
        this.noteId = noteId;
    }

    @Generated(hash = 682974487)
    public SingleNoteWidgetNoteId() {
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    @Override
    public String toString()
    {
        return "SingleNoteWidgetNoteId{" +
                "id=" + id +
                '}';
    }

    public Long getNoteId() {
        return this.noteId;
    }

    public void setNoteId(Long noteId) {
        this.noteId = noteId;
    }
}
