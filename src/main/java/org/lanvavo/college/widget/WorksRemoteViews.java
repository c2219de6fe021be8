/*
 * Wraps the widget layout as a RemoteViews that also knows where to send itself. The constructor
 * captures the context, the AppWidgetManager and the widget ids present at that moment. The
 * loading and empty-state setters change views and push the result to those ids right away. The
 * click and adapter setters only change this object and take effect once it is passed to
 * updateAppWidget, as onUpdate does.
 */
package org.lanvavo.college.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import org.lanvavo.college.R;

public class WorksRemoteViews extends RemoteViews {

	private Context mContext;
	private AppWidgetManager mAppWidgetManager;
	/**
	 * Snapshot taken at construction. Widgets added later are not reached by this instance's
	 * loading, loadComplete or empty-state setters.
	 */
	private int[] mAppWidgetIds;

	public WorksRemoteViews(Context context) {
		super(context.getPackageName(), R.layout.layout_widget_works_list);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mAppWidgetManager = AppWidgetManager.getInstance(mContext); 
		mAppWidgetIds = getAppWidgetIds();
	}

	private Class<? extends AppWidgetProvider> getAppWidgetProvider() {
		return WorksAppWidgetProvider.class;
	}

	@SuppressWarnings("unused")
	private Intent getProviderIntent() {
		return new Intent(mContext, getAppWidgetProvider());
	}

	public int[] getAppWidgetIds() {
		ComponentName componentName = new ComponentName(mContext, getAppWidgetProvider());
		return mAppWidgetManager.getAppWidgetIds(componentName);
	}
	
	public void loading() {
		this.setViewVisibility(R.id.widget_loading, View.VISIBLE);
		this.setViewVisibility(R.id.widget_refresh, View.GONE);
		mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
	}
	public void loadComplete() {
		this.setViewVisibility(R.id.widget_loading, View.GONE);
		this.setViewVisibility(R.id.widget_refresh, View.VISIBLE);
		mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
	}
	
	public void set_empty_notlogin(){
		// INVISIBLE rather than GONE keeps the hidden text's space in the layout. setEmptyView
		// then makes the list show this text whenever its adapter has no rows.
		this.setViewVisibility(R.id.nologintxt, View.VISIBLE);
		this.setViewVisibility(R.id.noworkemptytxt, View.INVISIBLE);
		this.setEmptyView(R.id.listView, R.id.nologintxt);
		mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
	}
	public void set_empty_nowork(){
		this.setViewVisibility(R.id.nologintxt, View.INVISIBLE);
		this.setViewVisibility(R.id.noworkemptytxt, View.VISIBLE);
		this.setEmptyView(R.id.listView, R.id.noworkemptytxt);
		mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
	}
 
	// 跳至应用 
	public void setOnLogoClickPendingIntent() {
		Intent intent = new Intent(mContext, TempService.class);
		intent.putExtra("action", WorksAppWidgetProvider.ACTION_JUMP_LOGO);

		// Each PendingIntent gets its own request code, 0 to 6 across this class, because these
		// intents differ only in extras, which Intent.filterEquals ignores. With a shared code the
		// system would hand back one PendingIntent, and every button would fire the same action.
		PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);
		this.setOnClickPendingIntent(R.id.widget_logo, pendingIntent);
	}

	// 刷新
	public void setOnRefreshClickPendingIntent() {
		Intent intent = new Intent(mContext, TempService.class);
		intent.putExtra("action", WorksAppWidgetProvider.ACTION_REFRESH_MANUAL);

		PendingIntent pendingIntent = PendingIntent.getService(mContext, 1, intent, 0);
		this.setOnClickPendingIntent(R.id.widget_refresh, pendingIntent);
	}

	// 工作类型——点击
	public void setOnWorkTypeClickPendingIntent() {
		Intent callIntent = new Intent(mContext, TempService.class);
		callIntent.putExtra("action", WorksAppWidgetProvider.ACTION_CREATE_CALL);
		PendingIntent callIntentPI = PendingIntent.getService(mContext, 2, callIntent, 0);
		this.setOnClickPendingIntent(R.id.calllay, callIntentPI);

		Intent newworkIntent = new Intent(mContext, TempService.class);
		newworkIntent.putExtra("action", WorksAppWidgetProvider.ACTION_CREATE_REPORT);
		PendingIntent newworkIntentPI = PendingIntent.getService(mContext, 3, newworkIntent, 0);
		this.setOnClickPendingIntent(R.id.reportlay, newworkIntentPI);

		Intent addtaskIntent = new Intent(mContext, TempService.class);
		addtaskIntent.putExtra("action", WorksAppWidgetProvider.ACTION_CREATE_TASK);
		PendingIntent addtaskIntentPI = PendingIntent.getService(mContext, 4, addtaskIntent, 0);
		this.setOnClickPendingIntent(R.id.tasklay, addtaskIntentPI);
		
		Intent signIntent = new Intent(mContext, TempService.class);
		signIntent.putExtra("action", WorksAppWidgetProvider.ACTION_CREATE_SIGN);
		PendingIntent signIntentPI = PendingIntent.getService(mContext, 5, signIntent, 0);
		this.setOnClickPendingIntent(R.id.signlay, signIntentPI);
	}
	
	public void bindListViewAdapter() {
		Intent intent = new Intent(mContext, WorksWidgetService.class);

		// RemoteViewsService looks up list factories by filterEquals, which ignores extras.
		// Setting the intent's own URI form as its data folds its contents into that comparison.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		this.setRemoteAdapter(R.id.listView, intent);
		
		//设置跳转
		Intent jumpIntent = new Intent(mContext, TempService.class);
		// The template supplies only the action. The row fields that onReceive reads, such as
		// category, id and creation time, must come from each row's fill-in intent, which the
		// system merges into this template on a tap.
		jumpIntent.putExtra("action", WorksAppWidgetProvider.ACTION_JUMP_LISTITEM);
		jumpIntent.putExtra("appWidgetId", R.id.listView);
        PendingIntent jumpintent = PendingIntent.getService(mContext, 6, jumpIntent, 0);
        this.setPendingIntentTemplate(R.id.listView, jumpintent);  
	}

	public void notifyAppWidgetViewDataChanged() {
		 // Re-queries the ids instead of using the snapshot, so widgets added since construction
		 // also reload their list rows.
		 int[] ids = getAppWidgetIds();
		 mAppWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.listView);
	}
}
