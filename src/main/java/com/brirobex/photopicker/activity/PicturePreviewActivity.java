/*
 * Shows a swipeable, zoomable preview of picture items and lets the user mark each one for
 * sending, up to a maximum, and toggle an original-size option. The items list and the
 * selectedPaths list are shared by every handler. Each selection change sets the item's selected
 * flag, mirrors it into selectedPaths through updateSelection, and then refreshes the send button
 * and the size label. On a fresh start both lists are the PictureSelActivity holder lists; after
 * recreation they come from the saved bundle. Send finishes with RESULT_SEND and the chosen file
 * Uris, while back finishes with RESULT_OK and the current selection.
 */
package com.brirobex.photopicker.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.photopicker.activity.PictureSelActivity.PicItem;
import com.brirobex.photopicker.util.PhotoUtils;
import com.brirobex.photopicker.view.photoview.HackyViewPager;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import me.panpf.sketch.SketchImageView;

import org.lanvavo.college.BaseFloatActivity;
import org.lanvavo.college.R;

import xtom.frame.util.ToastUtils;

public class PicturePreviewActivity extends BaseFloatActivity {

	/**
	 * Result code for the send button only; the back button and the back key finish with
	 * RESULT_OK, so the caller can tell a send apart from a plain return.
	 */
	public final static int RESULT_SEND = 1;

	/**
	 * Every picture in the pager, indexed by page position; each item's selected flag is what
	 * countSelected and updateSendButton count.
	 */
	private ArrayList<PicItem> items;
	/**
	 * Paths of selected pictures in the order they were picked, kept in step with the items' flags
	 * by updateSelection and returned under "SelItemList".
	 */
	private ArrayList<String> selectedPaths;
	private int currentIndex;
	/**
	 * Integer.MAX_VALUE means no limit and also sets unlimited, which switches the send button to
	 * the count-only label.
	 */
	private int maxSelectNum;
	private boolean fromChat;
	private boolean takePic;
	private boolean unlimited = false;

	/**
	 * Flipped by tapping any page's image; while true both toolbars are hidden.
	 */
	private boolean fullscreen;

	private View wholeLayout;
	private View toolbarTop;
	private TextView indexText;
	private ImageView backButton;
	private Button sendButton;
	private HackyViewPager viewPager;
	private View toolbarBottom;
	private ToggleView originCheck;
	private ToggleView selectCheck;
	/**
	 * Optional text for the limit-reached toast; when empty, the formatted default string with
	 * maxSelectNum is shown instead.
	 */
	private String toastMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picprev_activity);

		// Must be read before the selection source is chosen below and before initViews, which
		// also checks it.
		takePic = getIntent().getBooleanExtra("takepic", false);

		// After recreation both lists come from the keys written by onSaveInstanceState; otherwise
		// the fields point at the same list objects as the holders, so edits here change those
		// lists in place.
		if (savedInstanceState != null) {
			this.items = savedInstanceState.getParcelableArrayList("ItemList");
			this.selectedPaths = savedInstanceState.getStringArrayList("SelItemList");
		} else {
			this.items = PictureSelActivity.PicItemHolder.itemList;
			// Camera mode starts with an empty selection, so only the captured picture, selected
			// at the end of onCreate, is returned.
			if (takePic) {
				this.selectedPaths = new ArrayList<String>();
			} else {
				this.selectedPaths = PictureSelActivity.SelItemHolder.itemList;
			}
		}
		// A missing extra gives Integer.MAX_VALUE, which the check just below turns into the
		// unlimited mode.
		this.maxSelectNum = getIntent().getIntExtra("maxselnum", Integer.MAX_VALUE);
		this.toastMsg = getIntent().getStringExtra("toastmsg");
		this.fromChat = getIntent().getBooleanExtra("isFromChat", false);
		if (this.maxSelectNum == Integer.MAX_VALUE) {
			unlimited = true;
		}

		// Must run before any view field is touched below, because initViews assigns all of them.
		initViews();

		originCheck.setChecked(getIntent().getBooleanExtra("sendOrigin", false));

		// The extra is a 0-based position and the label is 1-based: index 2 with 5 items shows
		// "3/5". The index must lie inside items, since items.get(currentIndex) is read below.
		currentIndex = getIntent().getIntExtra("index", 0);
		indexText.setText(String.format("%d/%d", currentIndex + 1, items.size()));

		// The layout is drawn under the status bar, and the bottom toolbar gets a bottom margin
		// equal to the smart bar height whenever that height is above 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			wholeLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			int smartBarHeight = getSmartBarHeight(this);
			if (smartBarHeight > 0) {
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) toolbarBottom.getLayoutParams();
				lParams.setMargins(0, 0, 0, smartBarHeight);
				toolbarBottom.setLayoutParams(lParams);
			}
		}

		// The status bar height is found by resource name and stays 0 when the platform has no
		// such dimen; the top toolbar is pushed down by it because the layout extends under the
		// status bar.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		int marginTop = 0;
		if(resourceId > 0) {
			marginTop = getResources().getDimensionPixelSize(resourceId);
		}
		
		// The new params copy only width and height from the old ones, so this top margin replaces
		// any margins set in the layout.
		RelativeLayout.LayoutParams lyp = new RelativeLayout.LayoutParams(toolbarTop.getLayoutParams());
		lyp.setMargins(0, marginTop, 0, 0);
		toolbarTop.setLayoutParams(lyp);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnResult();
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent picsIntent = new Intent();
				ArrayList<Uri> selectedItems = new ArrayList<Uri>();
				Iterator<PicItem> itr = items.iterator();
				LinkedHashMap<Uri, Integer> hashMap = new LinkedHashMap<Uri, Integer>();
				while (itr.hasNext()) {
					PicItem item = itr.next();
					if (item.selected) {
						selectedItems.add(Uri.parse("file://" + item.path));
						hashMap.put(Uri.parse("file://" + item.path), 1);
					}
				}
				// Nothing selected: send the picture currently shown
				if (hashMap.size() == 0) {
					selectCheck.setChecked(true);
					hashMap.put(Uri.parse("file://" + items.get(currentIndex).path), 1);
					selectedItems.add(Uri.parse("file://" + items.get(currentIndex).path));
				}
				// rein is the map as JSON text; a chat caller receives this string and other
				// callers receive the Uri list, both under EXTRA_RETURN_RESULT.
				String rein = new Gson().toJson(hashMap);
				picsIntent.putExtra("sendOrigin", originCheck.isChecked());
				picsIntent.putExtra(
						Intent.EXTRA_RETURN_RESULT,
						fromChat ? rein : selectedItems);
				picsIntent.putStringArrayListExtra("SelItemList", selectedPaths);
				setResult(RESULT_SEND, picsIntent);
				finish();
			}
		});
		// When the origin option is switched on with nothing selected, the current picture is
		// selected too. With a count of 0 the select toggle is off, so flipping it turns it on.
		originCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				originCheck.setChecked(!originCheck.isChecked());
				if (originCheck.isChecked()) {
					if (countSelected() == 0) {
						selectCheck.setChecked(!selectCheck.isChecked());
						items.get(currentIndex).selected = selectCheck.isChecked();
						items.get(currentIndex).selectTime = System.currentTimeMillis();
						updateSelection(items.get(currentIndex).path,
								selectCheck.isChecked());
						updateSendButton();
					}
				}
				// Recomputed on every tap, so switching the option off restores the plain label.
				updateOriginLabel();
			}
		});

		selectCheck.setTextRes(R.string.picprev_select);
		selectCheck.setChecked(items.get(currentIndex).selected);
		selectCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only adding is blocked at the limit, while unchecking always goes through. With
				// maxSelectNum 9 and 9 already selected, tapping an unselected picture only shows
				// the toast.
				if (!selectCheck.isChecked() && countSelected() == maxSelectNum) {
					if (TextUtils.isEmpty(toastMsg)) {
						String toast = String.format(getResources().getString(R.string.picsel_selected_max),
								maxSelectNum);
						ToastUtils.showLongToast(PicturePreviewActivity.this, toast);
					} else {
						ToastUtils.showLongToast(PicturePreviewActivity.this, toastMsg);
					}
				} else {
					// The order matters: flip the toggle, copy its state into the item, mirror it
					// into selectedPaths, then refresh the button and the size label, both of
					// which read that state.
					selectCheck.setChecked(!selectCheck.isChecked());
					items.get(currentIndex).selected = selectCheck.isChecked();
					items.get(currentIndex).selectTime = System.currentTimeMillis();
					updateSelection(items.get(currentIndex).path,
							selectCheck.isChecked());
					updateSendButton();
					updateOriginLabel();
				}
			}
		});

		// The pager starts on currentIndex, and each page change updates currentIndex, the
		// "n/total" label and the select toggle from that item's flag.
		viewPager.setAdapter(new PreviewPagerAdapter());
		viewPager.setCurrentItem(currentIndex);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixle) {

			}

			@Override
			public void onPageSelected(int position)
			{
				currentIndex = position;
				indexText.setText(String.format("%d/%d", position + 1, items.size()));
				boolean isSelect = items.get(position).selected;
				selectCheck.setChecked(isSelect);
			}
		});

		// Sets the initial button state from any selection carried in, before camera mode adds its
		// own.
		updateSendButton();
		// Camera mode hides the select toggle and forces the current picture into the selection,
		// so sending is possible at once.
		if (takePic) {
			toolbarBottom.setBackgroundColor(getResources().getColor(R.color.picsel_toolbar));
			findViewById(R.id.select_check).setVisibility(View.GONE);
			selectCheck.setChecked(true);
			items.get(currentIndex).selected = true;
			items.get(currentIndex).selectTime = System.currentTimeMillis();
			updateSelection(items.get(currentIndex).path, true);
			updateSendButton();
		}
		updateOriginLabel();
	}

	/**
	 * With the option on, adds up the lengths of the selected files that exist, skipping missing
	 * ones. A total of 0 falls back to the plain label; otherwise the text carries
	 * PhotoUtils.formatFileSize of the total.
	 */
	private void updateOriginLabel() {
		if (originCheck.isChecked()) {
			long size = 0;
			if (selectedPaths != null && selectedPaths.size() > 0) {
				for (String path : selectedPaths) {
					File file = new File(path);
					if (file.exists()) {
						size += file.length();
					}
				}
			}
			if (size > 0) {
				String sizeStr = PhotoUtils.formatFileSize(size);
				originCheck.setText("原图(共" + sizeStr + ")");
			} else {
				originCheck.setText("原图");
			}
		} else {
			originCheck.setText("原图");
		}
	}

	/**
	 * Scans for the first equal path. It appends only when the path is absent and removes only the
	 * found index, so this method never adds a duplicate and keeps the pick order.
	 */
	private void updateSelection(String path, boolean selected) {
		boolean have = false;
		int index = 0;
		for (int i = 0; i < selectedPaths.size(); i++) {
			if (selectedPaths.get(i).equals(path)) {
				have = true;
				index = i;
				break;
			}
		}
		if (selected) {
			if (!have) {
				selectedPaths.add(path);
			}
		} else {
			if (have) {
				selectedPaths.remove(index);
			}
		}
	}

	/**
	 * Overridden so the status bar styling is applied right after the layout is set, before
	 * onCreate looks up any views.
	 */
	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);
		initStatusBar();
	}

	/**
	 * Only on API 23 and up; since dark is false, getStatusBarFlags returns just LAYOUT_STABLE
	 * here.
	 */
	protected void initStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.picsel_toolbar));
			int uiOptions = PhotoUtils.getStatusBarFlags(this, View.SYSTEM_UI_FLAG_LAYOUT_STABLE, false);
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * Both toggles wrap a container view and share the same unchecked and checked drawables;
	 * camera mode also forces the origin container to be visible.
	 */
	private void initViews() {
		toolbarTop = findViewById(R.id.toolbar_top);
		indexText = (TextView) findViewById(R.id.index_total);
		backButton = (ImageView) findViewById(R.id.back);
		sendButton = (Button) findViewById(R.id.send);

		wholeLayout = findViewById(R.id.whole_layout);
		viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		toolbarBottom = findViewById(R.id.toolbar_bottom);
		originCheck = new ToggleView(findViewById(R.id.origin_check), R.drawable.pic_origin_check_nor,
				R.drawable.pic_origin_check_sel);
		selectCheck = new ToggleView(findViewById(R.id.select_check), R.drawable.pic_origin_check_nor,
				R.drawable.pic_origin_check_sel);
		if (takePic) {
			findViewById(R.id.origin_check).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The back key goes through returnResult, so the selection is handed back rather than the
	 * activity simply closing; other keys keep the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnResult();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Camera mode returns only the takepic flag, while other modes return the path list so the
	 * caller can sync its selection.
	 */
	private void returnResult() {
		Intent picsIntent = new Intent();
		picsIntent.putExtra("sendOrigin", originCheck.isChecked());
		if (takePic) {
			picsIntent.putExtra("takepic", takePic);
		} else {
			picsIntent.putStringArrayListExtra("SelItemList", selectedPaths);
		}
		setResult(RESULT_OK, picsIntent);
		finish();
	}

	/**
	 * Counts the items' selected flags, not selectedPaths, walking the whole list on every call.
	 */
	private int countSelected() {
		int selectCnt = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).selected) {
				selectCnt++;
			}
		}
		return selectCnt;
	}

	/**
	 * The first two branches give the same disabled state. Within the limit, unlimited mode shows
	 * only the count, and otherwise the count and the maximum, such as 3 of 9. If the count were
	 * above maxSelectNum, no branch runs and the button keeps its last state.
	 */
	private void updateSendButton() {
		int selectCnt = countSelected();

		if (items.size() == 1 && selectCnt == 0) {
			sendButton.setText(R.string.picsel_toolbar_send);
			sendButton.setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_disable));
			sendButton.setEnabled(false);
		} else if (selectCnt == 0) {
			sendButton.setText(R.string.picsel_toolbar_send);
			sendButton.setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_disable));
			sendButton.setEnabled(false);
		} else if (selectCnt <= maxSelectNum) {
			if (unlimited) {
				sendButton.setText(String.format(getResources().getString(R.string.picsel_toolbar_send_num2),
						selectCnt));
			} else {
				sendButton.setText(String.format(getResources().getString(R.string.picsel_toolbar_send_num),
						selectCnt, maxSelectNum));
			}

			sendButton.setTextColor(getResources().getColor(R.color.picsel_toolbar_send_text_normal));
			sendButton.setEnabled(true);
		}
	}

	// Reads the smart bar height from a hidden internal dimen; 0 when unavailable.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int getSmartBarHeight(Context context) {
		// Reflection reads an int resource id from a hidden internal dimen field and turns it into
		// pixels; any exception, such as a missing class or field, is logged and 0 is returned.
		int smartHeight = 0;
		try {
			Class c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("mz_action_button_min_height");
			int height = Integer.parseInt(field.get(obj).toString());
			smartHeight = context.getResources().getDimensionPixelSize(height);
			return smartHeight;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return smartHeight;
	}

	/**
	 * Saves both lists under the keys onCreate reads, but only when items is non-empty.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (items != null && items.size() > 0) {
			outState.putParcelableArrayList("ItemList", items);
			outState.putStringArrayList("SelItemList", selectedPaths);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds one zoomable image view per page on demand and removes it on destroy; the view itself
	 * is the page key, so isViewFromObject compares identity.
	 */
	private class PreviewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SketchImageView view = new SketchImageView(container.getContext());
			view.setZoomEnabled(true);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This flag is shared by all pages; INVISIBLE hides the toolbars but keeps
					// their layout space.
					fullscreen = !fullscreen;
					if (fullscreen) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
						} else {
							getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
						}
						toolbarTop.setVisibility(View.INVISIBLE);
						toolbarBottom.setVisibility(View.INVISIBLE);
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);
						} else {
							getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
						}
						toolbarTop.setVisibility(View.VISIBLE);
						toolbarBottom.setVisibility(View.VISIBLE);
					}
				}
			});
			// The view is attached at full size before the image for this position's path is
			// loaded into it.
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			view.displayImage(items.get(position).path);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Keeps the checked state in its own field rather than reading it from the views; the image
	 * and text are found by id inside root, and it starts unchecked.
	 */
	private class ToggleView {

		private View root;
		private ImageView image;
		private TextView text;
		private int checkedRes;
		private int uncheckedRes;
		private boolean checked = false;

		public ToggleView(View root, @DrawableRes int uncheckedRes, @DrawableRes int checkedRes) {
			this.root = root;
			image = (ImageView) root.findViewById(xtom.frame.R.id.image);
			text = (TextView) root.findViewById(xtom.frame.R.id.text);
			this.uncheckedRes = uncheckedRes;
			this.checkedRes = checkedRes;
			image.setImageResource(this.uncheckedRes);
		}

		/**
		 * Only swaps the drawable and text color; it does not call the click listener, so code can
		 * set the state without triggering it.
		 */
		public void setChecked(boolean checked) {
			this.checked = checked;
			image.setImageResource(this.checked ? this.checkedRes : this.uncheckedRes);
			if (this.checked) {
				text.setTextColor(0xFF2DC4B9);
			} else {
				text.setTextColor(0xFF999999);
			}
		}

		public boolean isChecked() {
			return this.checked;
		}

		public void setTextRes(int res) {
			text.setText(res);
		}

		public void setText(CharSequence str) {
			text.setText(str);
		}

		/**
		 * The listener is set on the root, so a tap on either the image or the text reaches it.
		 */
		public void setOnClickListener(@Nullable View.OnClickListener l) {
			root.setOnClickListener(l);
		}
	}
}
