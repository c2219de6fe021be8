/*
 * Binds a list of FileInfoEx records to rows of a ListView-style adapter, showing each file's
 * name, formatted size, type icon or picture thumbnail, selection check box and an optional
 * time-and-person line. getView inflates a row only once and keeps its child views in a ViewHolder
 * stored under the R.id.TAG tag, and setData refills that row for each position. Selection state
 * lives on the FileInfoEx items themselves. Each check box carries its position in a tag, so the
 * default listener can flip the matching item and redraw. The list, hide flag, listeners and note
 * names are supplied through setters.
 */
package org.lanvavo.college.rongIM.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.utils.FileTypeUtils;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.rongIM.utils.FileInfoEx;
import org.lanvavo.college.rongIM.utils.FileUtils;

import xtom.frame.BaseListAdapter;

public class FileManagerAdapter extends BaseListAdapter {
	private ArrayList<FileInfoEx> filesList;
	/**
	 * Read only when a row is inflated, so a change affects rows created afterwards, not rows
	 * already recycled.
	 */
	private Boolean hideSelImg = false;
	private CompoundButton.OnCheckedChangeListener checkChangeListener;
	/**
	 * Default check listener, used when no checkChangeListener is set: it reads the row position
	 * that setData stored on the box under R.id.TAG, saves the new state on that item, and redraws
	 * so every row reflects the model.
	 */
	private CompoundButton.OnCheckedChangeListener selImgListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			int pos = (Integer) view.getTag(R.id.TAG);
			getItem(pos).setChecked(isChecked);
			notifyDataSetChanged();
		};
	};
	private View.OnClickListener itemClickListener;
	/**
	 * Optional list of note names; when an entry's uid matches a row's user id, its note name
	 * replaces the nickname.
	 */
	private ArrayList<NoteName> note_names;

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}
	/**
	 * When true, check boxes only mirror each item's checked flag: they are disabled, not
	 * clickable and get no listener.
	 */
	private boolean single_choose;



	public void setsingle_choose(boolean single_choose) {
		this.single_choose = single_choose;
	}
	public FileManagerAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be shown before setFilesList is called.
		return filesList == null ? 0 : filesList.size();
	}

	@Override
	public FileInfoEx getItem(int position) {
		return filesList == null ? null : filesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; later binds reuse the holder
		// from the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_file_choose, null);
			ViewHolder holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
		}
		setData(convertView, position);
		return convertView;
	}

	private void setData(View convertView, int position) {
		final ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);
		// Lets the item click listener find which position the tapped row shows.
		convertView.setTag(R.id.index, position);
		FileInfoEx fileInfo = getItem(position);
		if (fileInfo != null) {
			String fileName = fileInfo.getFileName();
			holder.fileNameTx.setText(fileName);
			holder.fileSizeTx.setText(new FileTypeUtils()
					.formatFileSize(fileInfo.getFileSize()));
			// Picture files get a loaded thumbnail; every other type gets its static type icon.
			final int resID = FileUtils.fileTypeImageId(fileInfo.getFileName());
			if (resID == R.drawable.rc_file_icon_picture) {
				// Reload the thumbnail only when the view was bound to another position or file
				if (holder.typeImg.getTag(R.id.index) == null
						|| (Integer) holder.typeImg.getTag(R.id.index) != position
						|| holder.typeImg.getTag(R.id.TAG) == null
						|| !((String) holder.typeImg.getTag(R.id.TAG))
						.equals(fileInfo.getFilePath())) {
					// Thumbnails have corners rounded with a 6-pixel radius and are cached in
					// memory and on disk.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.displayer(new RoundedBitmapDisplayer(6))
							.cacheInMemory(true).cacheOnDisk(true).build();
					if (fileInfo.getFilePath() != null) {
						ImageLoader.getInstance().displayImage("file://" + fileInfo.getFilePath(), holder.typeImg, options, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {

									}
									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										ImageView imageView = (ImageView) view;
										imageView.setImageResource(resID);
									}
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

									}
									@Override
									public void onLoadingCancelled(String imageUri, View view) {

									}
								}, null);
					} else {
						// With no local path, the image comes from a URL built by placing the web
						// path between a fixed host prefix and a processing-style query; a failure
						// again falls back to the type icon.
						ImageLoader.getInstance().displayImage("http://files.example/" + fileInfo.getWebPath() + "?x-oss-process=style/workgroup_file",
								holder.typeImg, options, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {

									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										ImageView imageView = (ImageView) view;
										imageView.setImageResource(resID);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {

									}
								});
					}

					// Records what this view now shows, so a later bind of the same position and
					// path skips the reload. For remote files the stored path is null, so the
					// check above sends them through loading again on every bind.
					holder.typeImg.setTag(R.id.index, position);
					holder.typeImg.setTag(R.id.TAG, fileInfo.getFilePath());
				}
			} else {
				holder.typeImg.setImageResource(resID);
				// Clears the markers so that any picture later bound to this recycled view is
				// loaded.
				holder.typeImg.setTag(R.id.index, null);
				holder.typeImg.setTag(R.id.TAG, null);
			}
			// Detaches the listener before setting the state; otherwise setChecked on a recycled
			// box would fire the listener and write into the item it was last bound to.
			holder.fileSelectCheck.setOnCheckedChangeListener(null);
			holder.fileSelectCheck.setChecked(fileInfo.isChecked());
			if (single_choose) {
				holder.fileSelectCheck.setEnabled(false);
				holder.fileSelectCheck.setClickable(false);
			} else {
				// A caller-supplied listener replaces the default one and must read the position
				// from the R.id.TAG tag itself.
				holder.fileSelectCheck
						.setOnCheckedChangeListener(checkChangeListener == null ? selImgListener
								: checkChangeListener);
				holder.fileSelectCheck.setTag(R.id.TAG, position);
			}

			if (itemClickListener != null)
				convertView.setOnClickListener(itemClickListener);
			// The info line shows only for items with a nickname and is hidden otherwise, so a
			// recycled row does not keep another file's text.
			if (fileInfo.getNickname() != null) {
				String name = fileInfo.getNickname();
                final String userId = fileInfo.getUserId();
                if (note_names != null && note_names.size() > 0)
                    for (NoteName note_name : note_names) {
                        // The first matching note name wins.
                        if (note_name.getuid().equals(userId)) {
                            name = note_name.getnote_name();
                            break;
                        }
                    }
				// Send type 1 reads as "from" the person; any other value reads as "sent to" them.
				holder.fileInfoTx
						.setText(getTimeStr(fileInfo.getUpload_time())
								+ (fileInfo.getSendtype() == 1 ? " 来自" : " 发送给") + name);
				holder.fileInfoTx.setVisibility(View.VISIBLE);
			} else
				holder.fileInfoTx.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the text before the first space, so "A B" gives "A"; a value without a space is
	 * returned whole.
	 */
	private String getTimeStr(String upload_time) {
		String time;
		if (upload_time.contains(" "))
			time = upload_time.substring(0, upload_time.indexOf(" "));
		else
			time = upload_time;
		return time;
	}

	private void findView(ViewHolder holder, View view) {
		holder.fileInfoTx = (TextView) view.findViewById(R.id.file_info_tx);
		holder.fileNameTx = (TextView) view.findViewById(R.id.file_name_tx);
		holder.fileSizeTx = (TextView) view.findViewById(R.id.file_size_tx);
		holder.fileSelectCheck = (CheckBox) view.findViewById(R.id.sel_img);
		holder.typeImg = (ImageView) view.findViewById(R.id.file_type_img);
		// Visibility is fixed here at inflation, from the hideSelImg value at that moment.
		holder.fileSelectCheck.setVisibility(hideSelImg ? View.GONE
				: View.VISIBLE);
	}

	static class ViewHolder {
		TextView fileNameTx;
		TextView fileSizeTx;
		TextView fileInfoTx;
		ImageView typeImg;
		CheckBox fileSelectCheck;
	}

	/**
	 * Replaces the backing list without notifying; the caller must call notifyDataSetChanged to
	 * redraw.
	 */
	public void setFilesList(ArrayList<FileInfoEx> filesList) {
		this.filesList = filesList;
	}

	public void setHideSelImg(Boolean hideSelImg) {
		this.hideSelImg = hideSelImg;
	}

	public void setCheckChangeListener(
			CompoundButton.OnCheckedChangeListener checkChangeListener) {
		this.checkChangeListener = checkChangeListener;
	}

	public void setOnListItemClickListener(View.OnClickListener l) {
		itemClickListener = l;
	}
}
