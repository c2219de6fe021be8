/*
 * Shows one remote file and lets the user download it, then hand it to another app to open it. On
 * start, intent extras fill the fields and the views are bound. Once read permission is granted,
 * checkLocalFile looks for an existing copy, first at the given local path and then in the
 * FileRecordStore by web path. It then either marks the file complete, resumes an unfinished
 * download, or waits for the button. The int field state drives both the button handling in
 * onClick and the view setup in updateProgress. The okdownload listener moves state on as the task
 * progresses, saves the finished record, adds the file to FileIndexer and may send a local
 * broadcast.
 */
package com.brirobex.filemanager.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.filemanager.FileCategory;
import com.brirobex.filemanager.FileIndexer;
import com.brirobex.filemanager.FileUtils2;
import xtom.frame.util.MimeUtil;
import com.brirobex.filemanager.R;
import com.brirobex.filemanager.db.FileRecordStore;
import com.brirobex.filemanager.model.FileRecord;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xtom.frame.util.ToastUtils;

public class DdFileInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView fileNameView;
    private ImageView fileTypeImage;
    private Button downloadButton;
    private ProgressBar progressBar;
    private TextView hintView;
    /**
     * Remote URL of the file; it is the key for FileRecordStore lookups and the source URL of
     * every download task.
     */
    private String webPath;
    /**
     * Where the file sits on disk; checkLocalFile and startDownload overwrite it, and it is the
     * path openFile receives once state is 1 or 6.
     */
    private String localPath;
    private String fileName;
    private long fileSize;
    private String fileSizeText;
    private String uid;

    private ImageButton backButton;
    private TextView titleView;
    /**
     * When true, a completed or already present download sends a local broadcast even without a
     * message extra.
     */
    private boolean needCompleteBroadcast = false;
    /**
     * Optional parcelable from the caller, put back into the success broadcast so the receiver can
     * match it.
     */
    private Parcelable message;

    /**
     * Kept so finish can cancel a running download.
     */
    private DownloadTask downloadTask;
    /**
     * View state read by onClick and updateProgress: 0 not yet downloaded, 1 complete, 2 in
     * progress, 3 download error.
     */
    private int state;

    private int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_activity_fileinfo);

        readIntentExtras();
        bindViews();
        bindListeners();
        showFileInfo();

        // Request code 101 separates this startup request from the button's request 100;
        // checkLocalFile only runs once the permission is held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        } else {
            checkLocalFile();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void readIntentExtras() {
        webPath = getIntent().getStringExtra("web_path");
        localPath = getIntent().getStringExtra("local_path");
        fileName = getIntent().getStringExtra("file_name");
        fileSize = getIntent().getLongExtra("file_size", 0);
        fileSizeText = getIntent().getStringExtra("file_size_str");
        uid = getIntent().getStringExtra("myuid");
        message = getIntent().getParcelableExtra("message");
        needCompleteBroadcast = getIntent().getBooleanExtra("need_complete_broadcast", false);
        // Builds the size label from the byte count when the caller sent none; with neither, the
        // button label shows "null".
        if (TextUtils.isEmpty(fileSizeText) && fileSize > 0) {
            fileSizeText = FileUtils2.formatFileSize(fileSize);
        }
    }

    protected void bindViews() {
        fileTypeImage = (ImageView) findViewById(R.id.rc_ac_iv_file_type_image);
        fileNameView = (TextView) findViewById(R.id.rc_ac_tv_file_name);
        hintView = (TextView) findViewById(R.id.rc_ac_hint);
        downloadButton = (Button) findViewById(R.id.rc_ac_btn_download_button);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        backButton = (ImageButton) findViewById(R.id.button_title_left);
        titleView = (TextView) findViewById(R.id.text_title);
    }

    protected void bindListeners() {
        downloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void showFileInfo() {
        // The icon comes from the file's category, so an empty or missing name falls back to the
        // generic icon as far as FileCategory allows.
        int fileTypeImageId = fileTypeImageId(fileName);
        fileTypeImage.setImageResource(fileTypeImageId);
        fileNameView.setText(fileName);
        titleView.setText(fileName);

    }

    @Override
    protected void setupStatusBar() {
        // From API 23 the status bar gets a near-white background, with dark icons set through the
        // base helper so they stay visible.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(0xfffdfdfd);
            int option = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
            getWindow().getDecorView().setSystemUiVisibility(option);
        }
    }

    private void checkLocalFile() {
        if (!TextUtils.isEmpty(localPath)) {
            if (localPath.startsWith("file://")) {
                localPath = localPath.substring(7);
            }

            File f = new File(localPath);
            if (f.exists()) {
                state = 1;
                updateProgress(0);
                return;
            }
        }
        // find local file in info database
        FileRecord record = FileRecordStore.getInstance(getApplicationContext()).findByWebPath(webPath);
        if (record != null) {
            // Status 1 counts as finished, but the file must also still exist on disk; a finished
            // record whose file was deleted falls through to the not-found state.
            if (record.getStatus() == 1) {
                File f = new File(record.getLocalPath());
                if (f.exists()) {
                    state = 1;
                    localPath = f.getAbsolutePath();
                    updateProgress(0);
                    // Callers that want a completion notice get it here too, since the file is
                    // already present and taskEnd will not run.
                    if (message != null || needCompleteBroadcast) {
                        broadcastDownloadSuccess(localPath);
                    }
                    return;
                }
            }
            // resume an unfinished download
            if (record.getStatus() == 0) {
                record.markDownloading();
                localPath = record.getLocalPath();
                state = 2;

                String fileDir = FileUtils2.getParentDir(localPath);
                String fileName = FileUtils2.getFileName(localPath) + ".temp";
                File file = new File(fileDir);
                downloadTask = new DownloadTask.Builder(webPath, file)
                        .setFilename(fileName).setMinIntervalMillisCallbackProcess(30).setPassIfAlreadyCompleted(false).build();
                downloadTask.enqueue(downloadListener);

                return;
            }
        }
        // local file not found
        state = 0;
        updateProgress(0);
    }


    private void requestDownload() {
        startDownload();
    }

    private void startDownload() {

        String path = FileUtils2.getDownloadDir(this, uid);
        // With no name given, the last URL path segment becomes the name, e.g.
        // ".../docs/report.pdf" gives "report.pdf".
        if (TextUtils.isEmpty(fileName)) {
            int n = webPath.lastIndexOf("/");
            fileName = webPath.substring(n + 1);
        }

        // getName drops any directory part of the name, so the file always lands directly in the
        // download directory.
        String baseName = new File(fileName).getName();
        String finalName = baseName;
        String extFileName = FileUtils2.getExtension(baseName);
        String extUrl = FileUtils2.getExtension(webPath);
        // When the name's extension differs from the URL's, the URL extension is appended so the
        // saved file still has the type of the served file.
        if (!extFileName.equals(extUrl)) {
            // file name has no extension name
            // attach extension from url
            finalName += extUrl;
        }

        File targetFile = new File(path, finalName);
        if (targetFile.exists()) {
            // append index due to file with same name exists
            String pureName;
            String fileExt;
            // Splits at the last dot, but only when it is not the first character, so a name like
            // ".profile" is kept whole as the base name.
            int n = baseName.lastIndexOf('.');
            if (n > 0) {
                pureName = baseName.substring(0, n);
                fileExt = baseName.substring(n);
            } else {
                pureName = baseName;
                fileExt = "";
            }
            if (!fileExt.equals(extUrl)) {
                fileExt += extUrl;
            }

            // Looks for the first free numbered name, e.g. "report.pdf" existing gives
            // "report(1).pdf", then "report(2).pdf"; if indices 1 to 9999 are all taken,
            // targetFile keeps the original name.
            for (int i = 1; i < 10000; i++) {
                File candidate = new File(path, pureName + "(" + i + ")" + fileExt);
                if (!candidate.exists()) {
                    targetFile = candidate;
                    break;
                }
            }
        }

        String localPath = targetFile.getAbsolutePath();
        String fileDir = FileUtils2.getParentDir(localPath);
        // The task writes to "<name>.temp", and taskEnd renames it on completion, so a
        // half-written file never takes the final name.
        String fileName = FileUtils2.getFileName(localPath) + ".temp";
        File file = new File(fileDir);
        downloadTask = new DownloadTask.Builder(webPath, file)
                .setFilename(fileName).setMinIntervalMillisCallbackProcess(30).setPassIfAlreadyCompleted(false).build();
        downloadTask.enqueue(downloadListener);
        state = 2;
        this.localPath = localPath;

        // Stores the download as unfinished right away, so checkLocalFile can resume it if the
        // screen is reopened before it ends.
        FileRecord record = new FileRecord(webPath, localPath, 0, this.fileName, "",
                uid, 1, "", 0, 0, 0);
        FileRecordStore.getInstance(getApplicationContext()).save(record);
    }

    @Override
    public void onClick(View v) {
        if (v == downloadButton) {
            // A missing permission is requested with code 100; onRequestPermissionsResult then
            // repeats this same state switch.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                return;
            }

            // Every state apart from 1 and 6 hides the button, shows the bar and starts a
            // download; 1 and 6 open the stored local path instead.
            switch (state) {
                case 0:
                case 3:
                case 4:
                case 5:
                case 2: // in progress
                    downloadButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    requestDownload();
                    break;
                case 1: // complete
                case 6:
                    openFile(localPath);
                    break;
            }
        } else if (v == backButton) {
            finish();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 comes from the download button, so a grant continues the click that asked for
        // it, and a denial only shows a toast.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (state) {
                    case 0:
                    case 3:
                    case 4:
                    case 5:
                    case 2: // in progress
                        downloadButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        requestDownload();
                        break;
                    case 1: // complete
                    case 6:
                        openFile(localPath);
                        break;
                }
            } else {
                ToastUtils.showToast(this, "您现在禁止了云盒的文件读取权限，请在安全设置中开启!");
            }
        } else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkLocalFile();
            } else {
                ToastUtils.showToast(this, "您现在禁止了云盒的文件读取权限，请在安全设置中开启!");
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Callbacks for every download task started here. They read and write the activity's fields
     * and update its views.
     */
    private DownloadListener4WithSpeed downloadListener = new DownloadListener4WithSpeed() {
        private long totalBytes;
        private String sizeText;

        @Override public void taskStart(@NonNull DownloadTask task) {}

        @Override
        public void infoReady(@NonNull DownloadTask task,
                              @NonNull BreakpointInfo info,
                              boolean fromBreakpoint,
                              @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            // The total length arrives before progress callbacks and is kept for the percentage
            // and a readable size label.
            totalBytes = info.getTotalLength();
            sizeText = Util.humanReadableBytes(totalBytes, true);
        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex,
                                 @NonNull Map<String, List<String>> requestHeaderFields) {}

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode,
                               @NonNull Map<String, List<String>> responseHeaderFields) {}

        @Override
        public void progressBlock(@NonNull DownloadTask task, int blockIndex,
                                  long currentBlockOffset,
                                  @NonNull SpeedCalculator blockInfo) {}

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator info) {
            // Percent of the total, worked in long to avoid overflow, e.g. 512 of 2048 bytes gives
            // 100*512/2048 = 25; with an unknown total of 0 it stays 0.
            int progress = totalBytes > 0 ? (int)(100L*currentOffset/totalBytes) : 0;
            Log.w("mlp", "progress currentOffset =" +
                    currentOffset + ", totalBytes =" + totalBytes);
            updateProgress(progress);
        }

        @Override
        public void blockEnd(@NonNull DownloadTask task, int blockIndex,
                             BlockInfo info,
                             @NonNull SpeedCalculator blockInfo) {}

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                            @Nullable Exception realCause, @NonNull SpeedCalculator taskInfo) {

            // Only COMPLETED and ERROR are handled; other end causes, such as a cancel from
            // finish, leave state and views unchanged.
            if (cause == EndCause.COMPLETED) {
                state = 1;

                File file = task.getFile();
                // The size is read before the rename, from the file object the task wrote.
                long fileSize = file.length();
                String filePath = file.getAbsolutePath();
                if (filePath.endsWith(".temp")) {
                    // Removes the 5-character ".temp" suffix, e.g. "a.pdf.temp" becomes "a.pdf".
                    String realName = filePath.substring(0, filePath.length() - 5);
                    file.renameTo(new File(realName));
                    filePath = realName;
                }

                Log.w("mlp", "taskEnd  rp=" + filePath);

                // Saved after the rename so the stored path is the final one; the last argument is
                // 1 here, against 0 when the download began.
                FileRecord record = new FileRecord(webPath, filePath, fileSize, fileName, "",
                        uid, 1, "", 0, 0, 1);
                FileRecordStore.getInstance(getApplicationContext()).save(record);

                updateProgress(100);

                //add complete file to FileIndexer
                FileIndexer indexer = FileIndexer.getInstance(getApplicationContext());
                ArrayList<String> filesArray = new ArrayList<String>();
                // This is the name of the file after the rename.
                filesArray.add(new File(filePath).getName());
                indexer.addFiles(filesArray, uid);

                if (message != null || needCompleteBroadcast) {
                    // Passes the task file's original path; broadcastDownloadSuccess removes any
                    // ".temp" suffix, so receivers get the renamed path.
                    broadcastDownloadSuccess(file.getAbsolutePath());
                }

            } else if (cause == EndCause.ERROR) {
                ToastUtils.showLongToast(DdFileInfoActivity.this, "下载出错!");
                // Error state shows the download button again, so a tap starts a new download.
                state = 3;
                updateProgress(0);
            }
        }
    };

    /**
     * Maps FileCategory numbers to icons: 7 video, 6 audio, 1 word, 2 excel, 4 pdf, 3 ppt, 8 text;
     * any other category gets the generic icon.
     */
    public static int fileTypeImageId(String fileName) {
        if (FileCategory.getCategory(fileName) == 7) {
            return R.drawable.file_video;
        }
        if (FileCategory.getCategory(fileName) == 6) {
            return R.drawable.file_mp3;
        }
        if (FileCategory.getCategory(fileName) == 1) {
            return R.drawable.file_word;
        }
        if (FileCategory.getCategory(fileName) == 2) {
            return R.drawable.file_excel;
        }
        if (FileCategory.getCategory(fileName) == 4) {
            return R.drawable.file_pdf;
        }
        if (FileCategory.getCategory(fileName) == 3) {
            return R.drawable.file_ppt;
        }
        if (FileCategory.getCategory(fileName) == 8) {
            return R.drawable.file_txt;
        }
        return R.drawable.file_other;
    }

    /**
     * n is used only in state 2, where it sets the bar; the other states just swap between the
     * button and the bar and set the texts.
     */
    private void updateProgress(int n) {
        switch (state) {

            case 0: // init
                downloadButton.setText("下载 (" + fileSizeText + ")");
                hintView.setText("请下载后预览文件");
                break;

            case 1: // complete
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText("其他应用打开");
                hintView.setText("云盒无法预览此文件，请使用“其他应用打开”");
                progressBar.setVisibility(View.GONE);
                break;

            case 2: // in progress
                hintView.setText("请下载后预览文件");
                downloadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(n);
                break;

            case 3:
                hintView.setText("请下载后预览文件");
                downloadButton.setText("下载 (" + fileSizeText + ")");
                downloadButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;

            case 4:
                hintView.setText("请下载后预览文件");
                downloadButton.setText("下载 (" + fileSizeText + ")");
                downloadButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;

            case 5:
                hintView.setText("请下载后预览文件");
                progressBar.setVisibility(View.GONE);
                downloadButton.setText("下载 (" + fileSizeText + ")");
                downloadButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void openFile(String filePath) {

        // The MIME type is guessed from the file name, and the same type is set on each per-app
        // intent below.
        String mimetype = MimeUtil.getMimeType(FileUtils2.getFileName(filePath));
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(Uri.fromFile(new File(filePath)), mimetype);

        PackageManager pm = getPackageManager();
        // When no activity can view this type, the list is empty and the method does nothing, with
        // no toast.
        List<ResolveInfo> infos = pm.queryIntentActivities(viewIntent, 0);
        if (!infos.isEmpty()) {
            List<Intent> intentList = new ArrayList<Intent>();

            for (ResolveInfo info : infos) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(filePath)), mimetype);
                ActivityInfo activityInfo = info.activityInfo;
                // Handlers whose package name contains this fixed string are left out of the
                // offered apps.
                if (activityInfo.packageName.contains("org.lanvavo.college")) {
                    continue;
                }

                intent.setPackage(activityInfo.packageName);
                intentList.add(intent);
            }

            if (intentList.size() != 0) {
                // The first intent is the chooser's main target and the rest go in as extra
                // initial intents, so each matching app appears once.
                Intent chooserIntent = Intent.createChooser(intentList.remove(0), "选择打开方式");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            } else {
                // Shown when every handler found was filtered out.
                ToastUtils.showLongToast(this, "没有可选程序");
            }

        }
    }

    private void broadcastDownloadSuccess(String localPath) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("org.lanvavo.college.filedownload.success");
        if (message != null) {
            intent.putExtra("message", message);
        }
        // Strips the 5-character ".temp" suffix so the broadcast always carries the final file
        // path.
        if (localPath.endsWith(".temp")) {
            String realPath = localPath.substring(0, localPath.length() - 5);
            localPath = realPath;
        }
        intent.putExtra("local_path", localPath);
        intent.putExtra("web_path", webPath);
        lbm.sendBroadcast(intent);
    }

    @Override
    public void finish() {
        // Cancelling the task on exit stops the download. taskEnd then gets a non-COMPLETED cause,
        // so no rename, record or broadcast follows.
        super.finish();

        if (downloadTask != null) {
            Log.w("mlp", "task.cancel() ");
            downloadTask.cancel();
        }
        overridePendingTransition(R.anim.left_in_file, R.anim.right_out_file);
    }
}
