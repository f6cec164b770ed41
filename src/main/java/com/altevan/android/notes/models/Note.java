package com.altevan.android.notes.models;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.Property;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Entity(
        indexes = {
                @Index(value = "id ASC", unique = true)
        }
)
public class Note implements Serializable
{
    public static final String ARG_NOTE_ID = "note_id";
    public static final String ARG_IS_LOCKED = "isLocked";
    static final long serialVersionUID = 536871008L;
    private static final String TAG = Note.class.getSimpleName();
    @Id
    private Long id;
    private String title;
    private String content;
    @Property(nameInDb = "checklistItems")
    private String checklistItems;
    @Property(nameInDb = "comment")
    private String comment;
    @Property(nameInDb = "date")
    private Date date;
    private NoteType type;
    @Convert(converter = NoteStatusConverter.class, columnType = String.class)
    private NoteStatus noteStatus;
    private int color;

   private String searchTerm;

    private String attachmentItems;

    @Convert(converter = ReminderObjectConverter.class, columnType = String.class)
    private ReminderObject reminder;
    private boolean isLocked;

    @Generated(hash = 1354167540)
    public Note(Long id, String title, String content, String comment,
            String checklistItems, String attachmentItems, Date date,
            NoteType type, NoteStatus noteStatus, int color,
            ReminderObject reminder, boolean isLocked) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.comment = comment;
        this.checklistItems = checklistItems;
        this.attachmentItems = attachmentItems;
        this.date = date;
        this.type = type;
        this.noteStatus = noteStatus;
        this.color = color;
        this.reminder = reminder;
        this.isLocked = isLocked;
    }

    @Generated(hash = 1272611929)
    public Note() {
    }

    public static String getTAG()
    {
        return TAG;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public String getTimestampFromDate()
    {
        SimpleDateFormat stringDate = new SimpleDateFormat("dd-MM-yyyy 'at' hh:mm a", Locale
                .getDefault());
        return stringDate.format(this.date);
    }

    public NoteType getType()
    {
        return type;
    }

    public void setType(NoteType type)
    {
        this.type = type;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public NoteStatus getNoteStatus()
    {
        return noteStatus;
    }

    public void setNoteStatus(NoteStatus noteStatus)
    {
        this.noteStatus = noteStatus;
    }

    public int getColor()
    {
        return color;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public String getSearchTerm()
    {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm)
    {
        this.searchTerm = searchTerm;
    }

    public ReminderObject getReminder()
    {
        return reminder;
    }

    public void setReminder(ReminderObject reminder)
    {
        this.reminder = reminder;
    }

    public boolean isLocked()
    {
        return isLocked;
    }

    public void setLocked(boolean locked)
    {
        isLocked = locked;
    }

    @Override
    public String toString()
    {
        return "Note{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", comment='" + comment + '\'' +
                ", checklistItems='" + checklistItems + '\'' +
                ", attachmentItems='" + attachmentItems + '\'' +
                ", date=" + date +
                ", type=" + type +
                ", noteStatus=" + noteStatus +
                ", color=" + color +
                ", searchTerm='" + searchTerm + '\'' +
                ", reminder=" + reminder +
                '}';
    }

    public List<ChecklistItem> getChecklistItemsList()
    {
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();

        TypeToken<List<ChecklistItem>> typeToken = new TypeToken<List<ChecklistItem>>()
        {
        };

        return gson.fromJson
                (
                        checklistItems,
                        typeToken.getType()
                );
    }

    public void setChecklistItemsList(List<ChecklistItem> checklistItems)
    {
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();

        setChecklistItems(gson.toJson(checklistItems));
    }

    public String getChecklistItems()
    {
        return checklistItems;
    }

    void setChecklistItems(String checklistItems)
    {
        this.checklistItems = checklistItems;
    }

    public List<AttachmentItem> getAttachmentItemsList()
    {
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();

        TypeToken<List<AttachmentItem>> typeToken = new TypeToken<List<AttachmentItem>>()
        {
        };

        String attachmentItemsListJson = this.attachmentItems;

        if (attachmentItemsListJson == null || attachmentItemsListJson.isEmpty())
        {
            return null;
        }

        return gson.fromJson
                (
                        attachmentItemsListJson,
                        typeToken.getType()
                );
    }

    public void setAttachmentItemsList(List<AttachmentItem> attachmentItemsList)
    {
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();

        setAttachmentItems(gson.toJson(attachmentItemsList));
    }

    String getAttachmentItems()
    {
        return attachmentItems;
    }

    void setAttachmentItems(String attachmentItems)
    {
        this.attachmentItems = attachmentItems;
    }

    public boolean isEqualAsTextNote(String title, String content, NoteStatus noteStatus)
    {
        Log.d(TAG, "isEqualAsTextNote() called with: title = [" + title + "], content = [" + content + "], " +
                "noteStatus = [" + noteStatus + "]");

        boolean titleEqual = true;
        boolean contentEqual = true;
        boolean noteStatusEqual = true;

        if (title != null)
        {
            titleEqual = this.title.equals(title);
        }

        if (content != null)
        {
            contentEqual = this.content.equals(content);
        }

        if (noteStatus != null)
        {
            noteStatusEqual = this.noteStatus == noteStatus;
        }

        return titleEqual && contentEqual && noteStatusEqual;
    }

    public boolean isEqualAsChecklistNote(String title, List<ChecklistItem>
            checklistItemList, NoteStatus noteStatus)
    {

        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();

        boolean titleEqual = true;
        boolean checklistItemsEqual = true;
        boolean noteStatusEqual = true;

        if (title != null)
        {
            titleEqual = this.title.equals(title);
        }

        if (checklistItemList != null)
        {
            if (this.checklistItems != null || !checklistItemList.isEmpty())
            {
                checklistItemsEqual = gson.toJson(checklistItemList).equals(this.checklistItems);
            }
        }

        if (noteStatus != null)
        {
            noteStatusEqual = this.noteStatus == noteStatus;
        }

        return titleEqual && checklistItemsEqual && noteStatusEqual;
    }

    public boolean getIsLocked() {
        return this.isLocked;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

}
