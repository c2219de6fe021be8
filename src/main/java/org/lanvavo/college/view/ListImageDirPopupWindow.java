/*
 * Focusable popup that lists image folders through ImageFolderAdapter and passes the clicked
 * Folder to OnImageDirSelected. convertView must contain a ListView with the id id_list_dir.
 */
package org.lanvavo.college.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.adapter.ImageFolderAdapter;
import org.lanvavo.college.entity.Folder;

/**
 * 选择图片文件夹的弹出列表，点中的文件夹交给OnImageDirSelected
 */
public class ListImageDirPopupWindow extends PopupWindow {

	private OnImageDirSelected onImageDirSelected;

	public ListImageDirPopupWindow(int width, int height, final List<Folder> datas, View convertView) {
		super(convertView, width, height, true);
		// Together with setOutsideTouchable, this background lets a touch outside the content
		// dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		ListView listView = (ListView) convertView.findViewById(R.id.id_list_dir);
		listView.setAdapter(new ImageFolderAdapter(convertView.getContext(), datas));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onImageDirSelected != null) {
					// position indexes the same datas list that the adapter shows, so the list
					// must not change apart from the adapter. The listener is read at click time,
					// so it can be set after construction.
					onImageDirSelected.selected(datas.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected onImageDirSelected) {
		this.onImageDirSelected = onImageDirSelected;
	}

	public interface OnImageDirSelected {
		void selected(Folder folder);
	}
}
