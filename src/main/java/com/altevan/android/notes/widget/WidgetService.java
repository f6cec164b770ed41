/*
 * Gives the widget host a NoteViewsFactory for each adapter request, built from the application
 * context and the request intent.
 */
package com.altevan.android.notes.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new NoteViewsFactory(this.getApplicationContext(),
                intent));
    }
}
