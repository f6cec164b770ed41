/*
 * The parcel holds the type by its enum name and then the Uri string, and the parcel constructor
 * reads them back in that same order.
 */
package com.altevan.android.notes.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file attached to a note: its kind and its Uri string. Stored inside Note as Gson JSON and
 * passed to AttachmentViewerActivity as a Parcelable.
 */
public class AttachmentItem implements Parcelable
{
    public static final Creator<AttachmentItem> CREATOR = new Creator<AttachmentItem>()
    {
        @Override
        public AttachmentItem createFromParcel(Parcel in)
        {
            return new AttachmentItem(in);
        }

        @Override
        public AttachmentItem[] newArray(int size)
        {
            return new AttachmentItem[size];
        }
    };

    private Type type;
    private String fileUri;

    public AttachmentItem(Type type, String fileUri)
    {
        this.type = type;
        this.fileUri = fileUri;
    }

    private AttachmentItem(Parcel in)
    {
        // valueOf needs the exact constant name that writeToParcel wrote, and throws
        // IllegalArgumentException for any other string, so the two methods must stay in step.
        this.type = Type.valueOf(in.readString());
        this.fileUri = in.readString();
    }

    public Type getType()
    {
        return type;
    }

    public String getFileUri()
    {
        return fileUri;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written into the parcel, so there are no special contents to
        // flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(type.name());
        dest.writeString(fileUri);
    }

    @Override
    public String toString()
    {
        return "AttachmentItem{" +
                "type=" + type +
                ", fileUri='" + fileUri + '\'' +
                '}';
    }

    public enum Type
    {
        IMAGE,
        VIDEO,
        SKETCH,
        AUDIO
    }
}
