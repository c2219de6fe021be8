/*
 * Square grid of up to nine member images. setImagesData asks the adapter for one ImageView per
 * item and lets it load each image. onMeasure sizes square cells from the width, and onLayout
 * centres the rows vertically with the partial row on top. createBitmap renders the current view,
 * and createShareFile writes that bitmap as a PNG to the cache directory.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 群头像：最多九个成员头像拼成的方形宫格，可导出为图片
 */
public class GroupAvatarImage<T> extends ViewGroup {

	private static final int MAX = 9;
	private NineGridImageViewAdapter<T> adapter;
	private int gap;

	public GroupAvatarImage(Context context) {
		this(context, null);
	}

	public GroupAvatarImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The gap between cells and around the edges is 2 dp, converted to pixels.
		gap = (int) (2 * getResources().getDisplayMetrics().density);
		setBackgroundColor(0xFFE5E5E5);
	}

	public void setAdapter(NineGridImageViewAdapter<T> adapter) {
		this.adapter = adapter;
	}

	public void setImagesData(List<T> list) {
		// Old images are removed first, so a null adapter or list leaves an empty grid, and items
		// beyond nine are ignored.
		removeAllViews();
		if (adapter == null || list == null) {
			return;
		}
		for (int i = 0; i < list.size() && i < MAX; i++) {
			ImageView imageView = adapter.generateImageView(getContext());
			addView(imageView);
			adapter.onDisplayImage(getContext(), imageView, list.get(i));
		}
		requestLayout();
	}

	private int columns() {
		int n = getChildCount();
		// One image fills the view, two to four use a 2x2 grid, and five to nine use a 3x3 grid.
		return n <= 1 ? 1 : n <= 4 ? 2 : 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = MeasureSpec.getSize(widthMeasureSpec);
		int cols = columns();
		// The side length is the width, and cols + 1 gaps are removed from it. A 300 px width with
		// a 6 px gap and 3 columns gives cells of 92.
		int cell = (size - gap * (cols + 1)) / cols;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount(), cols = columns();
		int cell = (getWidth() - gap * (cols + 1)) / cols;
		int rows = (n + cols - 1) / cols;
		int top = (getHeight() - rows * cell - (rows - 1) * gap) / 2;
		for (int i = 0; i < n; i++) {
			// The first row holds the remainder and is centred, as in a group avatar.
			int first = n % cols == 0 ? cols : n % cols;
			boolean firstRow = i < first;
			int inRow = firstRow ? first : cols;
			int col = firstRow ? i : (i - first) % cols;
			int row = firstRow ? 0 : (i - first) / cols + 1;
			// With five images in a 300 px view, rows start at y 55 and 153. The top row holds 2
			// images at x 55 and 153, and the second row holds 3 images starting at x 6.
			int left = (getWidth() - inRow * cell - (inRow - 1) * gap) / 2 + col * (cell + gap);
			int y = top + row * (cell + gap);
			getChildAt(i).layout(left, y, left + cell, y + cell);
		}
	}

	/** 把当前宫格画成位图 */
	public Bitmap createBitmap() {
		int w = Math.max(getWidth(), 1), h = Math.max(getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 把宫格保存为缓存目录下的 name.png，返回文件路径，失败时返回null */
	public String createShareFile(String name) {
		// An existing file with the same name is overwritten.
		File file = new File(getContext().getCacheDir(), name + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			createBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}
}
