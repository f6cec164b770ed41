package com.altevan.android.notes;

import android.app.Application;

import com.altevan.android.notes.models.DaoMaster;
import com.altevan.android.notes.models.DaoSession;

/**
 * The Application: opens the greenDAO database "notes-db" once and holds its session, which the
 * screens, widgets and services reach through getApplicationContext().
 */
public class App extends Application
{
    private static final String DB_NAME = "notes-db";

    private DaoSession daoSession;

    @Override
    public void onCreate()
    {
        super.onCreate();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession()
    {
        return daoSession;
    }
}
