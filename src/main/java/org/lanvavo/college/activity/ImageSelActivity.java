/*
 * Shows the device's images in a selectable grid, grouped by folder, and returns the chosen file
 * paths to the caller. onCreate starts the LOADER_ALL query on MediaStore. On the first non-empty
 * result, onLoadFinished filters the rows, builds the folder list with an all-images entry at
 * index 0, attaches the grid adapter and builds the folder popup. Tapping the bottom bar opens the
 * popup, and picking a folder swaps the grid's data through selected. The selection toggles in
 * selresultList, which the adapter also holds, and the confirm button returns that list in the
 * result intent.
 */
package org.lanvavo.college.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.ImageGridViewAdapter;
import org.lanvavo.college.entity.Folder;
import org.lanvavo.college.view.ListImageDirPopupWindow;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class ImageSelActivity extends BaseActivity implements ListImageDirPopupWindow.OnImageDirSelected {
    private GridView                          mGirdView;
    private ImageGridViewAdapter              mImageAdapter;
    private RelativeLayout                    mBottomLy;
    private TextView                          mChooseDir;
    private TextView                          mImageCount;
    private int                               mScreenHeight;
    private ListImageDirPopupWindow           mListImageDirPopupWindow;
    private static final int                  LOADER_ALL      = 0;
    private static final int                  LOADER_CATEGORY = 1;
    private ArrayList<Folder>                 mResultFolder   = new ArrayList<Folder>();
    private ArrayList<String>                 selresultList   = new ArrayList<String>();
    /**
     * Turns true after any non-empty cursor, even when every row was filtered out, so later
     * deliveries of the cursor do not add the folders a second time.
     */
    private boolean                           hasFolderGened  = false;
    /**
     * Upper bound on selected images; getExras replaces it with the "maxnum" extra when that is
     * zero or more, and zero makes every selection attempt show the toast.
     */
    private int                               maxnum          = 4;
    private TextView title;
    private ImageButton back;
    private Button ensure;
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        // onLoadFinished reads columns by position in this array: 0 is the file path, 1 the date
        // added, 2 the MIME type, 3 the size and 4 the row id.
        private final String[] IMAGE_PROJECTION = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE, MediaStore.Files.FileColumns._ID};

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ALL) {
                // Matches JPEG and PNG rows and sorts them by date added, newest first.
                CursorLoader cursorLoader = new CursorLoader(mappContext
                        , MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, IMAGE_PROJECTION[3] + ">0 AND "
                        + IMAGE_PROJECTION[2] + "=? OR " + IMAGE_PROJECTION[2] + "=? ", new String[] {"image/jpeg",
                        "image/png"}, IMAGE_PROJECTION[1] + " DESC");
                return cursorLoader;
            } else if (id == LOADER_CATEGORY) {
                // args must be non-null and carry "path"; the path is matched as a substring, so
                // "/DCIM" matches both /sdcard/DCIM/a.jpg and /sdcard/DCIM/Camera/b.jpg.
                String path = args.getString("path");
                CursorLoader cursorLoader = new CursorLoader(mappContext,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, IMAGE_PROJECTION[3] + ">0 AND "
                        + IMAGE_PROJECTION[0] + " like ?", new String[] {"%" + path + "%"}, IMAGE_PROJECTION[1] + " DESC");
                return cursorLoader;
            }

            // Any other loader id yields no loader.
            return null;
        }

        // Returns false for a null or empty path without touching the file system.
        private boolean fileExist(String path) {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                return file.exists();
            }
            return false;

        }

        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null or empty cursor changes nothing, so the grid stays empty and no popup is
            // built.
            if (data != null && data.getCount() > 0) {
                List<String> images = new ArrayList<String>();
                data.moveToFirst();
                do {
                    String path = data.getString(0);
                    long filesize = data.getLong(3);
                    if (filesize >= 8000L) {//过滤掉8k以下的图片
                        // Only the all-images list depends on this check; the folder grouping
                        // below runs whether or not the file exists.
                        if (fileExist(path)) {//只保留文件确实存在的图片
                            images.add(path);
                        }
                        if (!hasFolderGened) {
                            File parentFile = new File(path).getParentFile();
                            if (parentFile != null && parentFile.exists()) {
                                String dirPath = parentFile.getAbsolutePath();
                                // Rows arrive newest first, so the first image seen in a directory
                                // becomes its cover: a.jpg then b.jpg in /sdcard/DCIM/Camera give
                                // one folder "Camera" with images [a, b] and cover a.
                                Folder mImageAll = getFolderByPath(dirPath);
                                if (mImageAll == null) {
                                    Folder mImageFolder = new Folder();
                                    mImageFolder.name = parentFile.getName();
                                    mImageFolder.path = dirPath;
                                    mImageFolder.cover = path;
                                    List<String> imglist = new ArrayList<String>();
                                    imglist.add(path);
                                    mImageFolder.images = imglist;
                                    mResultFolder.add(mImageFolder);
                                } else {
                                    mImageAll.images.add(path);
                                }
                            }
                        }
                    }
                } while (data.moveToNext());

                // The aggregate entry shares the same list that is given to the adapter, uses "/"
                // as its path and is placed at index 0 so the popup lists it first.
                if (!hasFolderGened && images.size() > 0) {
                    String all = images.get(0);
                    Folder mImageAll = new Folder();
                    mImageAll.name = "所有图片";
                    mImageAll.path = "/";
                    mImageAll.cover = all;
                    mImageAll.count = images.size();
                    mImageAll.images = images;
                    mResultFolder.add(0, mImageAll);
                }
                hasFolderGened = true;

                // The adapter is created only once, so a later load leaves the grid's data as it
                // is while the count label below still shows the new list size.
                if (mImageAdapter == null) {
                    mImageAdapter = new ImageGridViewAdapter(mContext, images);
                    mImageAdapter.setselImgListener(selimgClickListener);
                    mImageAdapter.setImgListener(imgClickListener);
                    mImageAdapter.setSeledImageList(selresultList);
                    mGirdView.setAdapter(mImageAdapter);
                }
                mImageCount.setText(images.size() + "张");
                // The popup is rebuilt on each non-empty load from the current mResultFolder.
                initListDirPopupWindw();
            }
        }

        public void onLoaderReset(Loader<Cursor> loader) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and ensure and mGirdView are used right after
        // it, so findView must have assigned them by then.
        setContentView(R.layout.activity_imagesel);
        super.onCreate(savedInstanceState);
        this.getLoaderManager().initLoader(LOADER_ALL, null, mLoaderCallback);
        ensure.setText("确定(0/" + maxnum + ")");
        // Pauses image loading while the grid scrolls and while it flings, and resumes it when the
        // grid stops.
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        mGirdView.setOnScrollListener(pauseOnScrollListener);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private View.OnClickListener selimgClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The tapped view carries the image path under R.id.TAG and the grid's ViewHolder as
            // its plain tag.
            String item = (String) v.getTag(R.id.TAG);
            ImageGridViewAdapter.ViewHolder holder = (ImageGridViewAdapter.ViewHolder) v.getTag();
            // Tapping a selected image removes it and restores its look; an unselected image is
            // added only below the limit, so with maxnum 4 and four chosen, a fifth tap only shows
            // the toast and the label stays at 4/4.
            if (selresultList.contains(item)) {
                selresultList.remove(item);
                holder.selimgbtn.setImageResource(R.drawable.picture_unselected);
                holder.image.setColorFilter(null);
                int cursize = selresultList.size();
                ensure.setText("确定(" + cursize + "/" + maxnum + ")");
            } else {
                int cursize = selresultList.size();
                if (cursize < maxnum) {
                    selresultList.add(item);
                    holder.selimgbtn.setImageResource(R.drawable.pictures_selected);
                    // A translucent black filter marks the image as selected; clearing the filter
                    // with null above removes the mark.
                    holder.image.setColorFilter(Color.parseColor("#77000000"));
                    cursize++;
                    ensure.setText("确定(" + cursize + "/" + maxnum + ")");
                } else {
                    ToastUtils.showLongToast(mappContext, "只能选择这么多图片，不能再选了!");
                }
            }
        }
    };
    private View.OnClickListener         imgClickListener    = new View.OnClickListener() {
        public void onClick(View v) {
            String item = (String) v.getTag(R.id.TAG);
            ArrayList<String> selectTup = new ArrayList<String>();
            String url = "file://"+item;
            selectTup.add(url);
            ArrayList<ImageInfos> selectdata = new ArrayList<ImageInfos>();
            selectdata.add(getImageInfos((ImageView)v, url, ""));
            startToShowPicAnimationActivity(0, selectdata, false);
        }
    };

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.text_title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        ensure = (Button) findViewById(R.id.confirm_btn);
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);
    }

    @Override
    protected void getExras() {
        // The default of -1 means that, without the extra, the field initialiser's limit of 4
        // stays in place.
        int maxImageNum = mIntent.getIntExtra("maxnum", -1);
        if (maxImageNum >= 0) {
            maxnum = maxImageNum;
        }

    }

    @Override
    protected void setListener() {
        title.setText("选择图片");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBottomLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup exists only after the first non-empty load, so before that the tap
                // does nothing.
                if (mListImageDirPopupWindow != null) {
                    mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                    mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
                    // 设置背景颜色变暗
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // Dims the whole window to 30% opacity while the popup is open; the dismiss
                    // listener sets it back to full.
                    lp.alpha = .3f;
                    getWindow().setAttributes(lp);
                }
            }
        });
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's own intent is reused to carry the selected paths back as
                // "selimgs".
                mIntent.putExtra("selimgs", selresultList);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
    }

    /**
     * 初始化展示文件夹的popupWindw
     */
    private void initListDirPopupWindw() {
        // Full width and 70% of the screen height, for example 1344 pixels on a 1920-pixel-tall
        // screen.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (mScreenHeight * 0.7), mResultFolder, LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.list_dir, null));

        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 恢复背景亮度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        // Folder picks come back through selected on this activity.
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    public void selected(Folder folder) {
        // With no adapter yet, one is created here with the same listeners and shared selection
        // list as in onLoadFinished.
        if (mImageAdapter == null) {
            mImageAdapter = new ImageGridViewAdapter(mContext, folder.images);
            mImageAdapter.setselImgListener(selimgClickListener);
            mImageAdapter.setImgListener(imgClickListener);
            mImageAdapter.setSeledImageList(selresultList);
            mGirdView.setAdapter(mImageAdapter);
        } else {
            // Only the image data is replaced; selresultList stays attached, so choices made in
            // one folder remain selected after switching.
            mImageAdapter.setImgData(folder.images);
            mImageAdapter.notifyDataSetChanged();
        }
        mImageCount.setText(folder.getcount() + "张");
        mChooseDir.setText(folder.name);
        mListImageDirPopupWindow.dismiss();
    }

    /**
     * Linear search that returns the first folder whose path equals the given one, or null when
     * none does; TextUtils.equals also treats two null paths as equal.
     */
    private Folder getFolderByPath(String path) {
        if (mResultFolder != null) {
            Iterator<Folder> iter = mResultFolder.iterator();
            while (iter.hasNext()) {
                Folder folder = iter.next();
                if (TextUtils.equals(folder.path, path)) {
                    return folder;
                }
            }
        }
        return null;
    }

}
