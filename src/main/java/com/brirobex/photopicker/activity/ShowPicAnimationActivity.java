/*
 * Shows a full-screen, swipeable viewer for remote images and lets the user save the current one
 * to local storage. The intent extras read in getExras decide one URL list, imageList, whose index
 * matches the pager page held in position. The image-loader listener records which URLs finished
 * loading, and refreshControls uses that record to decide whether the save button appears for the
 * current page. Saving runs in SaveImageTask off the main thread, after a storage permission check
 * whose asynchronous result resumes the save through pendingSavePath.
 */
package com.brirobex.photopicker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.photopicker.adapter.PhotoAniPagerAdapter;
import com.brirobex.photopicker.entity.ImageInfos;
import com.brirobex.photopicker.entity.MyImages;
import com.brirobex.photopicker.view.photoview.HackyViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.lanvavo.college.R;

import xtom.frame.XtomActivity;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtils;

/**
 * 查看大图，服务端高低清图
 */
public class ShowPicAnimationActivity extends XtomActivity {
    private int position;//当前图片的下标
    private ArrayList<String> imageList;//所有远程图片地址
    private ArrayList<MyImages> myImages;//所有图片信息
    private ArrayList<ImageInfos> imgPosList;//所有图片信息，带父控件的位置信息

    private boolean shouldAnimate = true;
    private boolean hasFirstLargeImg = false;//是否已经加载过高清图
    private boolean hasFirstSmallImg = false;//是否加载过低清图
    private boolean firstShowFlag = true; //第一次进入的标志
    private boolean showSave = true;
    private HackyViewPager galleryPager;
    private View saveButton, backButton, rootLayout;
    private TextView indexText;
    private ArrayList<String> loadedImages;
    private DisplayMetrics displayMetrics;
    private int[] imageSizes;

    /**
     * @param activity
     * @param pos      当前下标
     * @param images
     */
    public static void startAcvity(Activity activity, int pos, ArrayList<ImageInfos> images) {
        // Opens the viewer at page pos with a fade-in and no exit animation for the caller; only
        // the "imgposlist" extra gives pages here, so imageList is built from those entries.
        Intent intent = new Intent(activity, ShowPicAnimationActivity.class);
        intent.putExtra("position", pos);
        intent.putExtra("showlargeimg_flag", true);
        intent.putExtra("show_save", true);
        intent.putExtra("imgposlist", images);
        activity.startActivity(intent);
        activity.overridePendingTransition(xtom.frame.R.anim.alpha_in3,
                xtom.frame.R.anim.none);
    }

    @Override
    public void onCreate(Bundle arg0) {
        // The no-title request must come before setContentView, and the content view must be set
        // before super.onCreate, because the views that findView looks up are read right after
        // that call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_showlargepic);
        super.onCreate(arg0);
        displayMetrics = getResources().getDisplayMetrics();
        firstShowFlag = true;
        hasFirstLargeImg = mIntent.getBooleanExtra("has_first_large_img",
                false);
        hasFirstSmallImg = mIntent.getBooleanExtra("has_first_small_img",
                false);
        // backButton, galleryPager, imgPosList and position are filled by findView and getExras,
        // which nothing in this class calls, so this code relies on the base onCreate having run
        // them.
        backButton.setVisibility(View.VISIBLE);
        // Without a non-empty imgPosList the pager gets no adapter and nothing is shown apart from
        // the back button.
        if (imgPosList != null && imgPosList.size() > 0) { //需要加入动画
            imageSizes = new int[imgPosList.size()];
            galleryPager.setVisibility(View.VISIBLE);
            // The adapter gets imageLoadListener, so every page load reports back to this activity
            // and can update the controls.
            PhotoAniPagerAdapter adapter = new PhotoAniPagerAdapter(this, imgPosList, imageLoadListener, position);
            galleryPager.setAdapter(adapter);
            galleryPager.setCurrentItem(position);
        }


    }

    @Override
    public void finish() {
        // The fade-out is applied after super.finish so that it replaces the default closing
        // transition; every close path here goes through finish.
        super.finish();
        overridePendingTransition(xtom.frame.R.anim.none, xtom.frame.R.anim.alpha_out3);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // Returning true tells the base class the back key is handled, so the activity closes only
        // through finish and its fade-out.
        backneedfinish();
        return true;
    }

    public void backneedfinish() {

        finish();
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        galleryPager = (HackyViewPager) this.findViewById(xtom.frame.R.id.gallery);
        saveButton = findViewById(R.id.save_btn);
        indexText = (TextView) findViewById(R.id.indextxt);
        backButton = findViewById(R.id.pic_back);
        rootLayout = findViewById(R.id.rootlay);
    }

    public void toogleTitle() {
        finish();
    }

    @Override
    protected void getExras() {
        // An explicit "imagelist" extra wins; if it is missing or empty, the URLs come from
        // "myimages" (large URLs) and then from "imgposlist". With no imagelist and three
        // imgPosList entries, imageList becomes their three URLs in the same order, so index 2 is
        // the third page.
        imageList = mIntent.getStringArrayListExtra("imagelist");
        position = mIntent.getIntExtra("position", 0);
        myImages = mIntent.getParcelableArrayListExtra("myimages");
        showSave = mIntent.getBooleanExtra("show_save", true);
        imgPosList = getIntent().getParcelableArrayListExtra("imgposlist");
        if (myImages != null && myImages.size() > 0) {
            if (imageList == null || imageList.size() == 0) {
                imageList = new ArrayList<>();
                for (int i = 0; i < myImages.size(); i++) {
                    String url = myImages.get(i).getImgUrlBig();
                    imageList.add(url);
                }
            }
        }
        if (imgPosList != null && imgPosList.size() > 0) {
            if (imageList == null || imageList.size() == 0) {
                imageList = new ArrayList<>();
                for (int i = 0; i < imgPosList.size(); i++) {
                    String url = imgPosList.get(i).getImgUrl();
                    imageList.add(url);
                }
            }
        }
    }


    /**
     * Saves the image for the current page. If read access is missing, it asks for it with request
     * code 100 and keeps the path for onRequestPermissionsResult. It returns true in every case,
     * so the result says nothing about success.
     */
    private boolean copy() {
        if (imageList != null && imageList.size() > position) {
            String path = imageList.get(position);
            if (ContextCompat.checkSelfPermission(ShowPicAnimationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ShowPicAnimationActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                pendingSavePath = path;
            } else {
                new SaveImageTask().execute(new String[]{path});
            }
        }
        return true;

    }

    /**
     * Written in copy before the permission prompt is answered, and read once the result arrives.
     */
    private String pendingSavePath;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // An empty grantResults array, which can happen when the prompt is cancelled, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new SaveImageTask().execute(new String[]{pendingSavePath});
            } else {
                ToastUtils.showToast(mappContext, "图片保存失败!");
            }
        }
    }

    /**
     * Raw AsyncTask: doInBackground gets the one-element String array from execute and returns the
     * saved file path, or null.
     */
    private class SaveImageTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return cacheImageToFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSaveResult((String) result);
        }

        protected String cacheImageToFile(String... params) {
            String url = params[0];
            File imageFile = null;
            String imgFile = null;
            String fileName = null;
            // The first choice is a byte copy of the image loader's disk-cache file, which keeps
            // the downloaded bytes exactly as they are.
            imageFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());

            if (imageFile != null) {
                try {
                    InputStream is = new FileInputStream(imageFile);
                    // The file name is everything after the last slash, so a URL ending in
                    // "/p/123.png" is saved as "123.png"; a URL without a slash keeps its whole
                    // text as the name.
                    fileName = url.substring(url.lastIndexOf("/") + 1);
                    imgFile = FileUtil.getImageSaveDir(mappContext) + fileName;
                    FileOutputStream fos = new FileOutputStream(imgFile, false);
                    byte b[] = new byte[1024];
                    int j = 0;
                    // The file is copied in 1024-byte chunks until read returns -1.
                    while ((j = is.read(b)) > 0) {
                        fos.write(b, 0, j);
                    }
                    is.close();
                    fos.close();
                    return imgFile;
                } catch (Exception e) {

                }
            }
            try {
                FileOutputStream fos = null;
                fileName = url.substring(url.lastIndexOf("/") + 1);
                imgFile = FileUtil.getBitmapSaveDir(mappContext) + fileName;
                fos = new FileOutputStream(imgFile, false);
                // This blocking load is allowed only because it runs on the background thread; a
                // null bitmap throws inside the try and the result becomes null.
                Bitmap iniBitmap = ImageLoader.getInstance().loadImageSync(url);

                // The bitmap is re-encoded as JPEG at quality 100 in the bitmap save directory,
                // whatever the URL's extension was.
                iniBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                fos.flush();
                fos.close();
            } catch (Exception e) {
                imgFile = null;
            }

            return imgFile;
        }

        protected void showSaveResult(String result) {
            // When a path came back, the file is added to the media store under its file name and
            // a media-scan broadcast is sent so gallery apps can list it; a failure while
            // inserting is ignored, and the scan is still sent.
            if (!isNull(result)) {
                ToastUtils.showLongToast(mappContext, "图片已保存");
                try {
                    String str = result.substring(result.lastIndexOf("/") + 1);
                    MediaStore.Images.Media.insertImage(mContext
                            .getContentResolver(), result, str, null);
                } catch (Exception e) {

                }
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(
                        result))));
            } else {
                ToastUtils.showLongToast(mappContext, "保存失败!");
            }

        }

    }


    @Override
    protected void setListener() {
        galleryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // position is kept in step with the pager, so the save button and the index text
                // always refer to the visible page.
                position = pos;
                refreshControls();

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                copy();
            }
        });
    }

    @Override
    protected void addTokenManager() {

    }

    /**
     * The save button shows only when showSave is set and the current page's URL is among the URLs
     * reported as loaded, so nothing can be saved before its load finishes. The index text is
     * one-based: position 0 of 5 images shows "1/5".
     */
    private void refreshControls() {
        boolean flag = false;
        if (loadedImages != null && loadedImages.size() > 0 && imageList != null && imageList.size() > 0) {
            String str = imageList.get(position);
            flag = !isNull(str) && loadedImages.contains(str) ;
        }
        if (flag&&showSave){
            saveButton.setVisibility(View.VISIBLE);
        }else{
            saveButton.setVisibility(View.GONE);
        }
        if(imageList!=null&&imageList.size()>0){
        int p=position+1;
        int t=imageList.size();
        indexText.setText(p+"/"+t);
            indexText.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Expects each loaded view to carry its progress bar and error layout as tags under
     * R.id.progress and R.id.errorlay.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

        public void onLoadingStarted(String imageUri, View view) {

        }

        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ((ProgressBar) view.getTag(R.id.progress)).setVisibility(View.GONE);
            ((View) view.getTag(R.id.errorlay)).setVisibility(View.VISIBLE);
            refreshControls();
        }

        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImages == null) {
                loadedImages = new ArrayList<String>();
            }
            // Each URI is recorded once even if it loads again, and refreshControls matches it
            // against imageList by string equality.
            if (!loadedImages.contains(imageUri)) {
                loadedImages.add(imageUri);
            }
            ((ProgressBar) view.getTag(R.id.progress))
                    .setVisibility(View.GONE);
            Log.d("down", "下载大图完成" + imageUri);
            view.setVisibility(View.VISIBLE);
            refreshControls();

        }

        public void onLoadingCancelled(String imageUri, View view) {

        }
    };


    /**
     * No request is sent from this class, so the base class's HTTP callbacks are left empty.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    protected void callBackForGetDataSuccess(HttpRequest request, Object result) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void addFloatPlayView() {
    }



}
