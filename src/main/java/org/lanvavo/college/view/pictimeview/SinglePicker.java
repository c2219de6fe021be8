/*
 * Shows a list in one wheel, labelling each item by String.valueOf, and on confirm gives the
 * listener the chosen index and the item itself.
 */
package org.lanvavo.college.view.pictimeview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import com.brirobex.commonview.pictimeview.BasePicker;

import org.lanvavo.college.R;

/**
 * 单列选择器：列出各项（显示其toString()），确定时交回选中的序号和项
 */
public class SinglePicker<T> extends BasePicker {

	/**
	 * Read both when the body is built and on submit; changing the list in between shifts which
	 * item an index means.
	 */
	private final List<T> items;
	private int selectedIndex;
	private com.brirobex.commonview.pictimeview.WheelView wheelView;
	private OnItemPickListener<T> onItemPickListener;

	public SinglePicker(Activity activity, List<T> items) {
		super(activity);
		this.items = items;
	}

	/**
	 * Takes effect only if set before createBodyView builds the wheel.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public void setOnItemPickListener(OnItemPickListener<T> listener) {
		this.onItemPickListener = listener;
	}

	@Override
	protected View createBodyView() {
		List<String> names = new ArrayList<>();
		for (T item : items) {
			// String.valueOf shows a null item as "null" instead of failing.
			names.add(String.valueOf(item));
		}
		wheelView = newWheelView();
		wheelView.setId(R.id.wheel_single);
		wheelView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		wheelView.setItems(names, selectedIndex, "");
		return wheelView;
	}

	@Override
	protected void onSubmit() {
		int index = wheelView.getSelectedIndex();
		// An index outside the list, such as -1, produces no callback.
		if (onItemPickListener != null && index >= 0 && index < items.size()) {
			onItemPickListener.onItemPicked(index, items.get(index));
		}
	}

	public interface OnItemPickListener<T> {
		void onItemPicked(int index, T item);
	}
}
