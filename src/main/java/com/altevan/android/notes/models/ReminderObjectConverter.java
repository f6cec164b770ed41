/*
 * Stores a ReminderObject in a text column as JSON through one Gson instance per converter, and
 * parses it back on read.
 */
package com.altevan.android.notes.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ReminderObjectConverter implements PropertyConverter<ReminderObject, String>
{
    private Gson gson;

    public ReminderObjectConverter()
    {
        gson = new GsonBuilder()
                .serializeNulls()
                .create();
    }

    @Override
    public ReminderObject convertToEntityProperty(String databaseValue)
    {
        // A null column yields a null reminder without calling Gson.
        return databaseValue == null ? null : gson.fromJson(databaseValue, ReminderObject.class);
    }

    @Override
    public String convertToDatabaseValue(ReminderObject reminderObject)
    {
        // A null reminder is written as the string "null", not a null column, and reads back as
        // null.
        return gson.toJson(reminderObject);
    }
}
