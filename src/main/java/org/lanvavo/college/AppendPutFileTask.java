/*
 * Uploads a growing local file to OSS by appending only the bytes added since the last successful
 * append. It does this once per UPLOAD_INTERVAL and once more when stop() is called. uploaded_size
 * holds the append offset, taken from the server's next position. buping marks an append in
 * flight, and bwaituping records a stop() that arrived during one. The intended order is
 * setVoiceInfo, start, stop(finalLength), then destroy, which cancels pending runs.
 */
package org.lanvavo.college;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.brirobex.filemanager.OssManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import xtom.frame.util.FileUtil;

/**
 * 以追加的方式上传文件
 * <p>
 * 在该类中实现约定的1分钟上传一次， 和退出时调用一次上传。
 *
 */
public class AppendPutFileTask {

    //1分钟
    public final int UPLOAD_INTERVAL = 1 * 60 * 1000;

    /**
     * total_size stays 0 until stop(), and 0 means the file may still grow.
     */
    private long uploaded_size = 0, total_size = 0;

    private Context mContext;
    private Handler handler;
    private String object_key = null;
    private boolean buping = false;
    private boolean bwaituping = false;

    private String voiceFilePath;

    private UploadListener muploadListener;

    public AppendPutFileTask(Context context) {
        this.mContext = context;
        // uploadRunnable runs on the looper of the thread that constructs this task.
        this.handler = new Handler();
        init();
    }

    /**
     * Resets state only and leaves any already-posted uploadRunnable in the handler queue.
     */
    public void init() {
        uploaded_size = 0;
        total_size = 0;
        object_key = null;
        buping = false;
        bwaituping = false;
        voiceFilePath = null;
    }

    public void setVoiceInfo(String key, String filepath) {
        object_key = key;
        voiceFilePath = filepath;
    }

    public void start() {
        // The first append runs after a full interval, not immediately.
        handler.postDelayed(uploadRunnable, UPLOAD_INTERVAL);
    }

    public void stop(long totalSize) {
        total_size = totalSize;
        // If an append is in flight, the final upload is deferred; onSuccess posts it once the
        // current append finishes.
        if (buping) {
            bwaituping = true;
        } else {
            handler.post(uploadRunnable);
        }
    }

    public void destroy() {
        mContext = null;
        if (handler != null) {
            // Removes every pending uploadRunnable. The OSS callbacks check handler for null, so a
            // late completion posts nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            long length = 0;
            try {
                // If the previous append has not completed, skip this turn and try again one
                // interval later.
                if (buping) {
                    handler.postDelayed(uploadRunnable, UPLOAD_INTERVAL);
                    return;
                }
                buping = true;
                OssManager ossManager = OssManager.getInstance(mContext);

                File file = new File(voiceFilePath);
                length = file.length();

                // This reads only the new tail. For example, with a 5000-byte file and
                // uploaded_size 3000, it reads 2000 bytes starting at offset 3000.
                byte[] bytes = FileUtil.readBytesRange(new FileInputStream(file), (int) (length - uploaded_size), uploaded_size);
                // An OSS append must start at the object's current length, so the offset sent is
                // the last server-reported position.
                ossManager.appendObjectAsync(bytes, object_key, uploaded_size, new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>() {
                    @Override
                    public void onSuccess(AppendObjectRequest request, AppendObjectResult result) {
                        Log.d("AppendObject", "AppendSuccess");
                        Log.d("NextPosition", result.getNextPosition() + "");
                        // The server's next position, not the local file length, becomes the next
                        // offset.
                        uploaded_size = result.getNextPosition();
                        buping = false;

                        // Runs the final upload that stop() deferred while this append was in
                        // flight.
                        if (bwaituping && handler != null) {
                            bwaituping = false;
                            handler.post(uploadRunnable);
                        }

                        //已经全部上传了
                        if (uploaded_size >= total_size && total_size > 0 && handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }

                        if (muploadListener != null) {
                            muploadListener.onUploadSuccess(request.getObjectKey());
                        }
                    }

                    @Override
                    public void onFailure(AppendObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // uploaded_size is unchanged, so the next run resends the same range along
                        // with any newly written bytes.
                        buping = false;
                        if (muploadListener != null) {
                            muploadListener.onUploadFail();
                        }
                    }
                });
            } catch (IOException e) {
                buping = false;
                if (muploadListener != null) {
                    muploadListener.onUploadFail();
                }
            }
            /**
             * 没有上传全部，继续上传
             */
            if (total_size == 0 || total_size > length) {
                handler.postDelayed(uploadRunnable, UPLOAD_INTERVAL);
            }
        }
    };



    /**
     * On success, the object key is taken from the request that completed.
     */
    public static interface UploadListener {
        void onUploadSuccess(String objectKey);
        void onUploadFail();
    }

    public UploadListener getUploadListener() {
        return muploadListener;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.muploadListener = uploadListener;
    }
}
