package io.rong.imkit.emoticon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/** Part of the IM cloud replacement (io.rong is not served): a tab of the emoticon panel. */
public interface IEmoticonTab {
	Drawable obtainTabDrawable(Context context);

	View obtainTabPager(Context context);

	void onTableSelected(int position);
}
