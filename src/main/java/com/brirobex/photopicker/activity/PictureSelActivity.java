/*
 * Lets the user pick images from the device's media store, newest first, or take a new photo, and
 * returns the chosen file paths. The image list and the selected paths live in the static lists
 * PicItemHolder.itemList and SelItemHolder.itemList. onCreate resets or restores them, and the
 * preview activity reads and changes them too, so this screen redraws from them after each
 * preview. A send from either screen ends this activity with RESULT_OK.
 */
package com.brirobex.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.lanvavo.college.BaseFloatActivity;
import org.lanvavo.college.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtils;

/**
 * 图片选择: 按时间倒序列出手机中的图片, 点图片预览, 点角标选择 (最多 maxselnum 张), 也可拍照。
 * 发送时以 Intent.EXTRA_RETURN_RESULT 返回所选图片的 file:// 地址列表 (来自聊天时为地址的 JSON 表) 和
 * sendOrigin。预览页与这里共用 PicItemHolder 和 SelItemHolder 中的列表。
 */
public class PictureSelActivity extends BaseFloatActivity {
	/**
	 * Request codes that tell onActivityResult which screen returned.
	 */
	public static final int REQUEST_PREVIEW = 0;
	public static final int REQUEST_CAMERA = 1;

	/**
	 * Read from the "maxselnum" extra. Integer.MAX_VALUE means no limit and changes the send
	 * button's text.
	 */
	private int maxSelectNum;
	private String toastMsg;
	private boolean fromChat;
	/**
	 * Set only from the preview's result, then passed into the next preview and into the send
	 * result.
	 */
	private boolean sendOrigin;
	/**
	 * The file URI the camera was told to write to; it is kept so the result handler can add that
	 * file to the list.
	 */
	private Uri cameraUri;
	private Button sendButton;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picsel_activity);
		maxSelectNum = getIntent().getIntExtra("maxselnum", Integer.MAX_VALUE);
		toastMsg = getIntent().getStringExtra("toastmsg");
		fromChat = getIntent().getBooleanExtra("isFromChat", false);
		// When restored, both lists come from the bundle written in onSaveInstanceState instead of
		// a new query, so the selection survives.
		if (savedInstanceState != null) {
			PicItemHolder.itemList = savedInstanceState.getParcelableArrayList("ItemList");
			SelItemHolder.itemList = savedInstanceState.getStringArrayList("SelItemList");
		} else {
			PicItemHolder.itemList = loadPictures();
			// A fresh start clears any selection left in the static list by an earlier run.
			SelItemHolder.itemList = new ArrayList<String>();
		}
		sendButton = (Button) findViewById(R.id.send);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is named by the current time in milliseconds, under the photo
				// directory.
				String filename = System.currentTimeMillis() + ".jpg";
				cameraUri = Uri.fromFile(new File(FileUtil.getPhotoDir(PictureSelActivity.this), filename));
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Uri> uris = new ArrayList<Uri>();
				LinkedHashMap<Uri, Integer> map = new LinkedHashMap<Uri, Integer>();
				for (String path : SelItemHolder.itemList) {
					uris.add(Uri.parse("file://" + path));
					map.put(Uri.parse("file://" + path), 1);
				}
				Intent result = new Intent();
				result.putExtra("sendOrigin", sendOrigin);
				if (fromChat) {
					// Chat callers get the map as a Gson JSON string; other callers get the URI
					// list as a parcelable extra.
					result.putExtra(Intent.EXTRA_RETURN_RESULT, new Gson().toJson(map));
				} else {
					result.putExtra(Intent.EXTRA_RETURN_RESULT, uris);
				}
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});
		GridView grid = (GridView) findViewById(R.id.gridlist);
		adapter = new GridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the picture opens the preview at that position; only the corner badge
				// selects.
				openPreview(position, false);
			}
		});
		updateSendButton();
	}

	/**
	 * Passes the current limits and sendOrigin so the preview can select and send on its own.
	 * takePic marks a preview opened right after the camera.
	 */
	private void openPreview(int index, boolean takePic) {
		Intent intent = new Intent(this, PicturePreviewActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("maxselnum", maxSelectNum);
		intent.putExtra("toastmsg", toastMsg);
		intent.putExtra("isFromChat", fromChat);
		intent.putExtra("sendOrigin", sendOrigin);
		intent.putExtra("takepic", takePic);
		startActivityForResult(intent, REQUEST_PREVIEW);
	}

	/** 选中或取消一张图片; 已达上限时不再选中, 并提示。 */
	void toggle(PicItem item) {
		// Deselecting is always allowed. Selecting is refused at the limit, with toastmsg if one
		// was given, otherwise with the formatted default text.
		if (!item.selected && SelItemHolder.itemList.size() >= maxSelectNum) {
			ToastUtils.showLongToast(this, TextUtils.isEmpty(toastMsg)
					? String.format(getString(R.string.picsel_selected_max), maxSelectNum) : toastMsg);
			return;
		}
		item.selected = !item.selected;
		// selectTime is stamped on both select and deselect.
		item.selectTime = System.currentTimeMillis();
		if (item.selected) {
			// Keeps SelItemHolder in step with the item's flag; remove takes out the first equal
			// path string.
			SelItemHolder.itemList.add(item.path);
		} else {
			SelItemHolder.itemList.remove(item.path);
		}
		adapter.notifyDataSetChanged();
		updateSendButton();
	}

	private void updateSendButton() {
		int n = SelItemHolder.itemList.size();
		// The button is disabled when nothing is selected. With a limit, the text shows the count
		// and the limit (for example 3 and 9); without a limit, only the count.
		sendButton.setEnabled(n > 0);
		if (n == 0) {
			sendButton.setText(R.string.picsel_toolbar_send);
		} else if (maxSelectNum == Integer.MAX_VALUE) {
			sendButton.setText(String.format(getString(R.string.picsel_toolbar_send_num2), n));
		} else {
			sendButton.setText(String.format(getString(R.string.picsel_toolbar_send_num), n, maxSelectNum));
		}
	}

	private ArrayList<PicItem> loadPictures() {
		ArrayList<PicItem> items = new ArrayList<PicItem>();
		// Only the DATA column, the file path, is read, newest added first; a null cursor gives an
		// empty list.
		Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				PicItem item = new PicItem();
				item.path = cur.getString(0);
				items.add(item);
			}
			cur.close();
		}
		return items;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The new photo goes in at index 0, unselected, and the preview opens on it with takePic
		// set.
		if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && cameraUri != null) {
			PicItem item = new PicItem();
			item.path = cameraUri.getPath();
			PicItemHolder.itemList.add(0, item);
			adapter.notifyDataSetChanged();
			openPreview(0, true);
		} else if (requestCode == REQUEST_PREVIEW && data != null) {
			// A send from the preview is passed on as this activity's own result, with the
			// preview's extras unchanged.
			if (resultCode == PicturePreviewActivity.RESULT_SEND) {
				setResult(Activity.RESULT_OK, data);
				finish();
				return;
			}
			// Otherwise the preview's sendOrigin choice is adopted, and the grid is redrawn from
			// the shared lists the preview may have changed.
			sendOrigin = data.getBooleanExtra("sendOrigin", false);
			if (data.getBooleanExtra("takepic", false)) {
				// the photo just taken was not sent: it stays in the list unselected
				PicItemHolder.itemList.get(0).selected = false;
			}
			adapter.notifyDataSetChanged();
			updateSendButton();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves both shared static lists so onCreate can restore them.
		outState.putParcelableArrayList("ItemList", PicItemHolder.itemList);
		outState.putStringArrayList("SelItemList", SelItemHolder.itemList);
		super.onSaveInstanceState(outState);
	}

	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return PicItemHolder.itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return PicItemHolder.itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.picsel_grid_item, parent, false);
			}
			// item is final, so the badge listener toggles this row's item; the listener is set
			// again on every bind, so a recycled view never acts on its old item.
			final PicItem item = PicItemHolder.itemList.get(position);
			ImageLoader.getInstance().displayImage("file://" + item.path, (ImageView) view.findViewById(R.id.image));
			TextView check = (TextView) view.findViewById(R.id.select_check);
			check.setBackgroundResource(item.selected ? R.drawable.pictures_selected : R.drawable.picture_unselected);
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(item);
				}
			});
			return view;
		}
	}

	/** 一张图片: 路径、是否选中、选中的时间。 */
	public static class PicItem implements Parcelable {
		/**
		 * The absolute file path from the media store or the camera; it is also the value kept in
		 * SelItemHolder.
		 */
		public String path;
		public boolean selected;
		public long selectTime;

		public PicItem() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Written as path, then the flag as an int, then the time; createFromParcel reads them
			// in the same order.
			dest.writeString(path);
			dest.writeInt(selected ? 1 : 0);
			dest.writeLong(selectTime);
		}

		public static final Creator<PicItem> CREATOR = new Creator<PicItem>() {
			@Override
			public PicItem createFromParcel(Parcel in) {
				PicItem item = new PicItem();
				item.path = in.readString();
				item.selected = in.readInt() == 1;
				item.selectTime = in.readLong();
				return item;
			}

			@Override
			public PicItem[] newArray(int size) {
				return new PicItem[size];
			}
		};
	}

	/** 选择页与预览页共用的图片列表。 */
	public static class PicItemHolder {
		/**
		 * Static, so its contents outlive this activity and are shared with the preview; onCreate
		 * always reassigns it.
		 */
		public static ArrayList<PicItem> itemList = new ArrayList<PicItem>();
	}

	/** 选择页与预览页共用的已选路径。 */
	public static class SelItemHolder {
		/**
		 * Holds paths, not PicItems, in selection order, and that order becomes the order of the
		 * result.
		 */
		public static ArrayList<String> itemList = new ArrayList<String>();
	}
}
