package com.altevan.android.notes.models;

/**
 * One row of a checklist note: its text and whether it is ticked. Stored inside Note as Gson JSON,
 * so the field names are the JSON keys.
 */
public class ChecklistItem
{
    private String item;
    private boolean checked;

    // A new row is blank, not null, so callers can test getItem().isEmpty() on it.
    public ChecklistItem()
    {
        this.item = "";
    }

    public String getItem()
    {
        return item;
    }

    public void setItem(String item)
    {
        this.item = item;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    @Override
    public String toString()
    {
        return "ChecklistItem{" +
                "item='" + item + '\'' +
                ", checked=" + checked +
                '}';
    }
}
