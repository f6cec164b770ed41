/*
 * Stores a NoteStatus as its constant name, e.g. ARCHIVED as "ARCHIVED".
 */
package com.altevan.android.notes.models;

import org.greenrobot.greendao.converter.PropertyConverter;

public class NoteStatusConverter implements PropertyConverter<NoteStatus, String>
{
    @Override
    public NoteStatus convertToEntityProperty(String databaseValue)
    {
        // valueOf throws on null or any unknown name.
        return NoteStatus.valueOf(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(NoteStatus entityProperty)
    {
        return entityProperty.name();
    }
}
