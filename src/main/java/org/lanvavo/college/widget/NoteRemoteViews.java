/*
 * Widget layout for creating a note, with one clickable text view that sends a broadcast back to
 * NoteAppWidgetProvider. The constructor stores the context, which setOnWorkTypeClickPendingIntent
 * then uses to build the explicit intent.
 */
package org.lanvavo.college.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.lanvavo.college.R;

public class NoteRemoteViews extends RemoteViews {

    /**
     * Set once in the constructor; both intent building and the PendingIntent lookup depend on it.
     */
    private Context mContext;
    public NoteRemoteViews(Context context) {
        super(context.getPackageName(), R.layout.layout_widget_note_create);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    private Class<? extends AppWidgetProvider> getAppWidgetProvider() {
        return NoteAppWidgetProvider.class;
    }
    private Intent getProviderIntent()
    {

        // 意图，点击Widget控件触发的Action
        return new Intent(mContext,getAppWidgetProvider());
    }

    /**
     * 设置点击Widget控件中的工作类型图标触发的意图动作
     */
    public void setOnWorkTypeClickPendingIntent() {
        Intent intent = getProviderIntent();
        intent.setAction(NoteAppWidgetProvider.ACTION_CREATE_NOTE);
        // Request code 0 and flags 0 mean that a matching existing PendingIntent is returned as it
        // is and is not replaced.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        setOnClickPendingIntent(R.id.create_note_tx, pendingIntent);
    }

}
