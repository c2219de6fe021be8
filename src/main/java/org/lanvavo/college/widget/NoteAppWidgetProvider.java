/*
 * Home-screen widget provider that fills its widgets with a NoteRemoteViews layout on update. When
 * the click broadcast from that layout comes back carrying ACTION_CREATE_NOTE, it starts whichever
 * activity handles the note-dialog action. The remaining lifecycle callbacks only pass through to
 * the base class.
 */
package org.lanvavo.college.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NoteAppWidgetProvider extends AppWidgetProvider {
	/**
	 * NoteRemoteViews sets this action on the broadcast it attaches to the widget's text, and
	 * onReceive matches it here.
	 */
	public static final String ACTION_CREATE_NOTE = "org.lanvavo.college.action.APPWIDGET_CREATE_NOTE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_CREATE_NOTE.equals(intent.getAction())) {
			Intent insertIntent = new Intent("android.intent.action.newnotedialog");
			// The receiver's context is not an activity, so the activity must be started in a new
			// task.
			insertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(insertIntent);
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		super.onUpdate(context, manager, appWidgetIds);
		// On platform versions below this check, no views are pushed to the widget by this method.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			final NoteRemoteViews mViews = new NoteRemoteViews(context);
			mViews.setOnWorkTypeClickPendingIntent();
			manager.updateAppWidget(appWidgetIds, mViews);
			super.onUpdate(context, manager, appWidgetIds);
		}
	}

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * 当Widget在屏幕第一次添加时
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    /**
     * 当Widget被完全删除时
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }
}
