/*
 * Builds a new WorksListRemoteViewsFactory for each request, using the application context and the
 * requesting intent.
 */
package org.lanvavo.college.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the works widget's list its rows: today's works, built by WorksListRemoteViewsFactory.
 */
public class WorksWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new WorksListRemoteViewsFactory(getApplicationContext(), intent);
	}
}
