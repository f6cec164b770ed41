package com.altevan.android.notes.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

import java.io.Serializable;

@Entity(
        indexes = {
                @Index(value = "id ASC", unique = true)
        }
)
public class ReminderObject implements Serializable
{
    static final long serialVersionUID = 536871008L;

    @Id
    private Long id;

    private long remindAtMillis;

    @Generated(hash = 1872427810)
    public ReminderObject(Long id, long remindAtMillis) {
        this.id = id;
        this.remindAtMillis = remindAtMillis;
    }

    @Generated(hash = 17298816)
    public ReminderObject() {
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public long getRemindAtMillis()
    {
        return remindAtMillis;
    }

    public void setRemindAtMillis(long remindAtMillis)
    {
        this.remindAtMillis = remindAtMillis;
    }

    @Override
    public String toString()
    {
        return "ReminderObject{" +
                "id=" + id +
                ", remindAtMillis=" + remindAtMillis +
                '}';
    }
}
