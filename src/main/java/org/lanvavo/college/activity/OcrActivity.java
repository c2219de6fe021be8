/*
 * Shows a camera preview behind a viewfinder frame, takes a business-card photo, crops it to that
 * frame and sends the saved JPEG to a remote name-card detection service. onResume gets the camera
 * through the permission helper, and setStartPreview attaches it to the surface and posts
 * initCamera, which picks the preview and picture sizes and starts the preview. The capture button
 * fires mPictureCallback. It writes the JPEG to a temp path kept in the static mFilePath, shows
 * the cropped bitmap and switches to the confirm layout. "Use" runs TestTask, and a response whose
 * first result has code 0 is passed to CRMActivity before the activity finishes. onPause and
 * surfaceDestroyed release the camera, and retake reopens it.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qcloud.image.ImageClient;
import com.qcloud.image.exception.AbstractImageException;
import com.qcloud.image.request.NamecardDetectRequest;
import com.zxing.camera.CameraManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.crm.CRMActivity;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.interface2.PermissionResult;
import org.lanvavo.college.util.PermissionReq;
import org.lanvavo.college.view.VerticalTextView;
import org.lanvavo.college.view.ViewfinderView_new;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtils;

public class OcrActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String appId = "YOUR_APP_ID";
    private static final String secretId = "YOUR_SECRET_ID";
    private static final String secretKey = "YOUR_SECRET_KEY";
    private static final String bucketName = "mybucket";
    private static VerticalTextView verticalTextView;

    private ViewfinderView_new viewfinderView;
    public final static int RESULTCODE = 10001;
    /**
     * Preview size chosen by initCamera, in camera (landscape) orientation. The picture callback
     * also uses it as the size it scales the photo to before cropping.
     */
    private int PreviewWidth = 0;
    private int PreviewHeight = 0;
    /**
     * Picture size chosen by initCamera and passed to setPictureSize.
     */
    private int PicWidth = 0;
    private int PicHeight = 0;
    private SurfaceView suface;
    private SurfaceHolder mHolder;
    private Camera camera;
    private static ImageClient imageClient;
    private String logs = "";
    private int cameraPosition = 0; // 0代表后置镜头,1代表前置镜头
    private ImageView iv_capture;

    private RelativeLayout flayout1;
    /**
     * Static, so the static ocrNameCard can read the path that the picture callback last wrote.
     */
    private static String mFilePath;
    private RelativeLayout rl_main;//预览界面

    int top_height;
    int bottom_height;
    private ImageView iv_center; //中间的图片
    /**
     * Static, and updated from TestTask.onPreExecute to show progress.
     */
    private static VerticalTextView mVerticaltext2; //底部提示文字
    private Toolbar toolbar;
    private int img_want_w;
    private int img_want_h;
    private TextView mTvCp;
    private TextView mTvUse;
    private TestTask task;
    private RelativeLayout mRlBottom;
    private Group companyinfo;
    private String categroy;
    // True from getCamera's permission request until onRequestPermissionsResult answers it.
    private boolean asking;

    /**
     * Handles three buttons. Retake switches back to the preview layout, then releases and reopens
     * the default camera with Camera.open() directly rather than through getCamera. Use starts the
     * upload, and retake stays unclickable until TestTask.onPostExecute re-enables it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_capture:
                camera.takePicture(null, null, mPictureCallback);
                break;
            case R.id.tv_cp://重拍
                rl_main.setVisibility(View.VISIBLE);
                flayout1.setVisibility(View.GONE);
                releaseCamera();
                camera = Camera.open();
                setStartPreview(camera, mHolder);
                break;
            case R.id.tv_use: //使用
                task = new TestTask(this);
                task.execute();
                mTvCp.setClickable(false);
                break;
        }
    }

    /**
     * Builds the shared static ImageClient that TestTask's background step uses. It is created
     * again on every onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer_capture);
        super.onCreate(savedInstanceState);
        CameraManager.init(getApplication());
        imageClient = new ImageClient(appId, secretId, secretKey, "service.image.myqcloud.com");
    }


    /**
     * Sends the one file at mFilePath as a NamecardDetectRequest to the given bucket and returns
     * the service's raw response text. If it throws AbstractImageException it returns "", which
     * fails JSON parsing in onPostExecute and shows the failure toast. This must run after a
     * capture, because it reads the path that the picture callback set.
     */
    private static String ocrNameCard(ImageClient imageClient, String bucketName) {
        String result = "";

        System.out.println("====================================================");
        File[] files = new File[1];
        files[0] = new File(mFilePath);

        NamecardDetectRequest request = new NamecardDetectRequest(bucketName, files, 0);
        try {
            result = imageClient.namecardDetect(request);
        } catch (AbstractImageException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inner class, so it reads the activity's fields (imageClient, mContext, companyinfo,
     * categroy) directly. The request runs on a worker thread and the response is read on the main
     * thread.
     */
    class TestTask extends AsyncTask<String, Integer, String> {

        private WeakReference<Activity> weakAty;

        public TestTask(Activity aty) {
            super();
            weakAty = new WeakReference<Activity>(aty);
        }

        @Override
        protected String doInBackground(String... params) {
            return ocrNameCard(imageClient, bucketName);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mVerticaltext2.setText("正在识别中...");
        }

        /**
         * Succeeds only when the response has result_list and the first entry's code is 0. The
         * whole raw response is then forwarded to CRMActivity with the group, the category and the
         * count_before extra (default 1). An empty result_list makes getJSONObject(0) throw
         * JSONException, which shows the same failure toast.
         */
        @Override
        protected void onPostExecute(String result) {
            mTvCp.setClickable(true);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.has("result_list")) {
                    ToastUtils.showLongToast(mContext, "名片识别失败");
                    return;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("result_list");
                int errCode = jsonArray.getJSONObject(0).getInt("code");
                if (errCode == 0) {
                    CRMActivity.startAction(mContext, companyinfo, getResources().getString(R.string.add_customer), "scan", "1", categroy, "", result, getIntent().getIntExtra("count_before", 1));
                    finish();
                } else {
                    ToastUtils.showLongToast(mContext, "名片识别失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showLongToast(mContext, "名片识别失败");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Scales width and height separately, so the aspect ratio can change. For example, 4000x3000
     * to 1920x1080 uses factors 0.48 and 0.36.
     */
    public Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        return resizedBitmap;
    }

    /**
     * Runs after takePicture with the JPEG bytes. It replaces any earlier file at the fixed temp
     * path, writes the bytes, then decodes them back to a Bitmap. If decoding returns null it
     * returns early and the preview layout stays visible.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap b = null;

            mFilePath = getTempFile_time(mContext);
            File file = new File(mFilePath);
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                FileInputStream fis = new FileInputStream(file.getAbsolutePath());
                b = BitmapFactory.decodeStream(fis);

                if (b == null)
                    return;

                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //因为图片会放生旋转，因此我们先将图片进行一下旋转


            int width = PreviewWidth;
            // Scaling to the preview size puts the photo in the same pixel space as the on-screen
            // preview, and the crop coordinates below are measured in that space.
            int height = PreviewHeight;
            Bitmap nb = resizeBitmap(b, width, height);
            Matrix matrix = new Matrix();
            // Matches the 90-degree display orientation set in initCamera, so the crop comes out
            // upright like the viewfinder.
            matrix.postRotate(90);


            Log.d("height", b.getHeight() + "====" + b.getWidth() + "=====" + viewfinderView.getHeight() + "=====" + viewfinderView.getWidth());

            // 按取景框的位置和大小裁剪
            nb = Bitmap.createBitmap(nb, ((View) viewfinderView.getParent()).getTop() + toolbar.getHeight() + getStatusBarHeight(),
                    suface.getWidth() - viewfinderView.getRight(), viewfinderView.getHeight(), viewfinderView.getWidth(),
                    matrix, false);
            // The ImageView gets exactly the viewfinder's size, so the cropped bitmap fills it
            // without further scaling.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_center.getLayoutParams();
            layoutParams.width = viewfinderView.getWidth();
            layoutParams.height = viewfinderView.getHeight();
            iv_center.setLayoutParams(layoutParams);
            iv_center.setImageBitmap(nb);

            // Switches to the confirm layout with its retake and use buttons.
            flayout1.setVisibility(View.VISIBLE);
            rl_main.setVisibility(View.GONE);
        }

    };

    /**
     * Picks a preview size through a chain of stages, and each stage runs only while PreviewWidth
     * is still 0. Camera sizes are landscape, so screen height is compared with size.width and
     * screen width with size.height. It then picks a picture size the same way, applies both, sets
     * focus and format, and starts the preview.
     */
    private void initCamera() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        int pwidth = outMetrics.widthPixels;                                        // 屏幕宽度（像素）
        int pheight = outMetrics.heightPixels;                                        // 屏幕高度（像素）
        PicWidth = 0;
        PicHeight = 0;
        PreviewWidth = 0;
        PreviewHeight = 0;

        // 设置预览图像
        logs = "----initCamera  pwidth =" + pwidth + ", pheight =" + pheight + ",img_want_w=" + img_want_w + ", img_want_h=" + img_want_h + " -- previewsize :";
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();

        for (Camera.Size size : previewSizeList) {
            logs += " pre.width =" + size.width + ", pre.height=" + size.height;
        }
        logs += "--- picsize :";

        // - 任务1：优先选屏幕分辨率，如果有，则用屏幕分辨率;
        for (Camera.Size s1 : previewSizeList) {
            // Exact screen match. A 1080x1920 portrait screen matches a 1920x1080 preview size.
            if (pheight == s1.width && pwidth == s1.height) {
                PreviewWidth = s1.width;
                PreviewHeight = s1.height;
                break;
            }
        }

        // - 任务2：优先选择与屏幕比例一致的，不仅仅要比例一致，还必须宽高度比较大
        float screenratio = (float) pwidth / (float) pheight;                                        // 屏幕的宽高比
        if (PreviewWidth == 0) {
            for (Camera.Size s1 : previewSizeList) {
                // 选择跟屏幕比例一致，如果多个比例一致的，则选取最宽的
                if (abs((float) s1.height / (float) s1.width, screenratio) < 0.02 && s1.width > PreviewWidth) {
                    PreviewWidth = s1.width;
                    PreviewHeight = s1.height;
                }
            }
        }

        // - 任务3：选择跟屏幕比例最接近的，且宽高不小于屏幕的一半;
        if (PreviewWidth == 0) {
            // 先找最接近宽高比例的
            float mindiffratio = 1.0f;

            // Sizes smaller than half the screen in either direction are skipped. For 1080x1920
            // that means width at least 960 and height at least 540. mindiffratio starts at 1.0,
            // so a size needs a ratio difference below 1.0 to be picked.
            int pwidth_thre = pheight / 2;
            int pheight_thre = pwidth / 2;
            for (Camera.Size size : previewSizeList) {
                if (size.width < pwidth_thre || size.height < pheight_thre) {
                    continue;
                }

                float ratio = (float) size.height / (float) size.width;
                if (abs(ratio, screenratio) < mindiffratio) {
                    mindiffratio = abs(ratio, screenratio);
                    PreviewWidth = size.width;
                    PreviewHeight = size.height;
                } else if (abs(ratio, screenratio) == mindiffratio) {
                    // - 任务4：比例差别相同的，则选取最宽的
                    if (size.width > PreviewWidth) {
                        PreviewWidth = size.width;
                        PreviewHeight = size.height;
                    }
                }
            }
        }

        //- 任务5：最后如果真还没有，则选择最大的
        if (PreviewWidth == 0) {
            // Last resort: takes the size with the greatest width, and later entries win ties.
            // Height is not compared, because the inner check runs only after height has already
            // been assigned.
            for (Camera.Size size : previewSizeList) {
                if (PreviewWidth == 0) {                                        // 初始化
                    PreviewWidth = size.width;
                    PreviewHeight = size.height;
                } else {
                    if (size.width >= PreviewWidth) {
                        PreviewWidth = size.width;
                        PreviewHeight = size.height;
                        if (size.height >= PreviewHeight) {                        // 都变大
                            PreviewWidth = size.width;
                            PreviewHeight = size.height;
                        }
                    }
                }
            }
        }

        float previewinratio = (float) PreviewHeight / (float) PreviewWidth;                            // 预览的高宽比例

        // 设置拍照大图的形状参数
        List<Camera.Size> picturelist = parameters.getSupportedPictureSizes();

        for (Camera.Size size : picturelist) {
            logs += " pic.width =" + size.width + ", pic.height=" + size.height;
        }

        // 任务1：找分辨率相同的
        boolean piccheck1 = false;
        // Picture stages: first an exact screen match, then a size equal to the chosen preview.
        for (Camera.Size size : picturelist) {
            if (pheight == size.width && pwidth == size.height) {
                piccheck1 = true;
                PicWidth = size.width;
                PicHeight = size.height;
                break;
            }
        }

        // 任务2：找与预览图一样的
        if (piccheck1 == false) {
            for (Camera.Size size : picturelist) {
                if (PreviewWidth == size.width && PreviewHeight == size.height) {
                    PicWidth = size.width;
                    PicHeight = size.height;
                    piccheck1 = true;
                    break;
                }
            }
        }

        // When the screen is taller than the preview, the minimum picture size becomes the preview
        // size. For example, with a 1080x2340 screen and a 1920x1080 preview, the thresholds
        // become 1920 and 1080.
        if (pheight > PreviewWidth) { // 如果屏幕的分辨率大于预览尺寸
            pheight = PreviewWidth;
            pwidth = PreviewHeight;
        }

        // Takes the smallest width that meets both thresholds and has a ratio within 0.02 of the
        // preview's. The next block loosens this to 0.03 only if nothing matched.
        if (piccheck1 == false) {
            for (Camera.Size size : picturelist) {
                // 选择宽/高完全大些且比例与预览一致的，其中取最小的Size
                if (size.width >= pheight && size.height >= pwidth && abs(((float) size.height / (float) size.width), previewinratio) < 0.02) {
                    if (PicWidth == 0) {
                        PicWidth = size.width;
                        PicHeight = size.height;
                    } else if (size.width < PicWidth) {
                        PicWidth = size.width;
                        PicHeight = size.height;
                    }
                }
            }
        }

        if (PicWidth == 0) { // 如果还没有找到合适的拍照分辨率，那么放宽宽高比的约束
            for (Camera.Size size : picturelist) {
                // 选择宽/高完全大些且比例与预览接近的，其中取最小的Size
                if (size.width >= pheight && size.height >= pwidth && abs(((float) size.height / (float) size.width), previewinratio) < 0.03) {
                    if (PicWidth == 0) {
                        PicWidth = size.width;
                        PicHeight = size.height;
                    } else if (size.width < PicWidth) {
                        PicWidth = size.width;
                        PicHeight = size.height;
                    }
                }
            }
        }

        logs += "set PreviewWidth =" + PreviewWidth + ", PreviewHeight=" + PreviewHeight + ",PicWidth=" + PicWidth + ",PicHeight=" + PicHeight;
        // Sizes are applied only when a preview size was found. Otherwise the camera keeps its own
        // defaults.
        if (PreviewWidth > 0) {
            parameters.setPreviewSize(PreviewWidth, PreviewHeight);
            Log.d("height", suface.getHeight() + "");
            parameters.setPictureSize(PicWidth, PicHeight);
        }

        // Continuous-picture focus is used only if the device lists it, and the default focus mode
        // stays otherwise.
        List<String> mList = parameters.getSupportedFocusModes();
        if (mList != null && mList.size() > 0) {
            boolean focusmode = false;
            for (String str : mList) {
                if (str.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    focusmode = true;
                    break;
                }
            }

            if (focusmode) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                logs += " focusmode = FOCUS_MODE_CONTINUOUS_PICTURE";
            }
        }
        parameters.setPictureFormat(ImageFormat.JPEG);
        setCameraParamenters(parameters, previewSizeList, picturelist);

        camera.startPreview();
        // The 90-degree turn shows the landscape sensor image upright on a portrait screen. The
        // picture callback rotates the captured photo by the same amount.
        camera.setDisplayOrientation(90);
        camera.cancelAutoFocus();                                        // 停止对焦
    }

    /**
     * Absolute difference of two floats, used for the ratio comparisons.
     */
    private float abs(float a, float b) {
        return (a > b) ? (a - b) : (b - a);
    }

    /**
     * If the device rejects the parameters with a RuntimeException, it retries with the last entry
     * of each supported list. The retry's setParameters is not inside the try, so a second
     * rejection is thrown to the caller.
     */
    private void setCameraParamenters(Camera.Parameters parameters, List<Camera.Size> previewSizeList, List<Camera.Size> picturelist) {
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException Ex) {
            PreviewWidth = previewSizeList.get(previewSizeList.size() - 1).width;
            PreviewHeight = previewSizeList.get(previewSizeList.size() - 1).height;

            PicWidth = picturelist.get(picturelist.size() - 1).width;
            PicHeight = picturelist.get(picturelist.size() - 1).height;

            parameters.setPreviewSize(PreviewWidth, PreviewHeight);
            parameters.setPictureSize(PicWidth, PicHeight);
            camera.setParameters(parameters);

            logs += ", Exception e = " + Ex;
        }
    }

    /**
     * Finishes the activity when there is no camera or surface, except while the camera
     * permission is being asked for. Size selection is posted to the main looper, so it runs
     * after the current callback returns.
     */
    private void setStartPreview(Camera camera, SurfaceHolder holder) {
        try {
            if (camera == null) {
                if (asking) {
                    return;
                }
                ToastUtils.showLongToastRes(mContext, R.string.disable_camera);
                finish();
                return;
            }
            if (holder == null) {
                ToastUtils.showLongToastRes(mContext, R.string.disable_camera);
                finish();
                return;
            }
            // If setPreviewDisplay throws IOException, the exception is only logged and initCamera
            // is never posted, so no preview starts.
            camera.setPreviewDisplay(holder);

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    initCamera();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (camera == null) {
            camera = getCamera();

            if (mHolder != null) {
                setStartPreview(camera, mHolder);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        releaseCamera();
    }

    /**
     * Returns the camera field as it stands after request() returns. It is non-null only if
     * onGranted ran before then; otherwise it keeps its earlier value. onDenied sets asking, which
     * makes setStartPreview return quietly on a null camera. Any exception, including one from
     * Camera.open inside onGranted, leaves the field null.
     */
    private Camera getCamera() {
        try {
            // 在对应的权限下进行逻辑
            PermissionReq.with(this)
                    .permissions(Manifest.permission.CAMERA)
                    .result(new PermissionResult() {
                        @Override
                        public void onGranted() {
                            camera = Camera.open();
                            Camera.Parameters parameters = camera.getParameters();
                            camera.setParameters(parameters);
                        }

                        @Override
                        public void onDenied() {
                            asking = true;
                        }
                    }).request();
        } catch (Exception e) {
            camera = null;
            e.printStackTrace();
        }
        return camera;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The preview held back while the request was open starts now; a refusal finishes.
        asking = false;
        // On a grant, getCamera runs the helper again, and with the permission now held onGranted
        // opens the camera.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            camera = getCamera();
        }
        setStartPreview(camera, mHolder);
    }

    /**
     * Does nothing when no camera is held, so surfaceDestroyed running after onPause has no
     * effect.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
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
        iv_capture = (ImageView) findViewById(R.id.iv_capture);
        iv_capture.setOnClickListener(this);
        verticalTextView = (VerticalTextView) findViewById(R.id.verticaltext);
        viewfinderView = (ViewfinderView_new) findViewById(R.id.viewfinder_view);
        suface = (SurfaceView) findViewById(R.id.preview_view);
        flayout1 = (RelativeLayout) findViewById(R.id.flayout1);
        iv_center = (ImageView) findViewById(R.id.iv_center);
        rl_main = (RelativeLayout) findViewById(R.id.rv_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mVerticaltext2 = (VerticalTextView) findViewById(R.id.verticaltext2);
        mTvCp = (TextView) findViewById(R.id.tv_cp);
        mTvCp.setOnClickListener(this);
        mTvUse = (TextView) findViewById(R.id.tv_use);
        mTvUse.setOnClickListener(this);
        mRlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        mHolder = suface.getHolder();
        mHolder.addCallback(this);
        suface.setFocusable(true);
    }

    @Override
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.BLACK);
            int oldFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            int newFlag = setStatusBarDarkFont(oldFlag, false);
            getWindow().getDecorView().setSystemUiVisibility(newFlag);
        }
    }

    @Override
    protected void getExras() {
        categroy = mIntent.getStringExtra("category");
        companyinfo = mIntent.getParcelableExtra("groupinfo");
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Uses the field, not the argument. If the camera is still null here and no permission
        // request is open, the activity finishes.
        setStartPreview(camera, mHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }


    /**
     * Returns the same file name on every call, so each capture overwrites the last one. The name
     * is added by plain string concatenation, so the path falls inside the temp directory only if
     * getTempDirPath ends with a separator.
     */
    private String getTempFile_time(Context context) {
        String tempPath = FileUtil.getTempDirPath(context);
        File file = new File(tempPath);

        // if the directory does not exist, create it.
        if (!file.exists()) {
            file.mkdirs();
            Log.d(TAG, "Created directory");
        }

        return tempPath + "temp2.jpeg";
    }

    /**
     * Reads the platform's status_bar_height dimension and returns 0 if the resource is not found.
     * The crop uses it to turn the viewfinder's window offset into a screen offset.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
