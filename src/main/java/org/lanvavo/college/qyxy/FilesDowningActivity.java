/*
 * Shows the download list for one parent id. It loads that parent's QyxyFile rows from LitePal,
 * rebuilds an OkDownload task for each unfinished file to read its status and breakpoint, and
 * hands those tasks to FileDownUtil. When no download service is bound yet, it starts one and
 * waits for a local bind broadcast. It then reloads the files, registers its progress listener and
 * fills the RecyclerView. Progress and end callbacks find the matching QyxyFile by URL and refresh
 * that row. Tapping a row opens a finished file, or starts or stops its task.
 */
package org.lanvavo.college.qyxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import xtom.frame.util.MimeUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.CommonWebActivity;
import org.lanvavo.college.entity.QyxyFile;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtils;

public class FilesDowningActivity extends BaseCompatActivity {

    protected RecyclerView mRecyclerView;
    /**
     * Rows for the current parentId, replaced on every getDownFiles call and shared by reference
     * with the adapter, so the progress callbacks edit the same objects the adapter draws.
     */
    private List<QyxyFile> qyxyFiles;
    private FilesDowningAdapter adapter;
    private FileDownUtil fileDownUtil;

    private Button right;
    private TextView title;
    private ImageButton back;

    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;

    private String parentId;
    private String titlestr;
    // 0: service not started, 1: service starting, 2: service bound
    private int servicestatus = 0;
    /**
     * Set by getDownFiles: true when no unfinished file got a task attached, which lets onCreate
     * fill the list without waiting for the bind broadcast.
     */
    private boolean allfinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qyxy_filesdown);
        fileDownUtil = FileDownUtil.getInstance(mappContext);

        mFilter = new IntentFilter("org.lanvavo.college.FilesDownService.bind");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        // The receiver is registered before getDownFiles may start the service, so it is already
        // in place when the bind broadcast arrives; it is unregistered in onDestroy.
        broadcastManager.registerReceiver(mReceiver, mFilter);

        // parentId must already hold the value from getExras here, since it selects the rows to
        // load.
        getDownFiles();

        // The list is filled now only if a service was already bound or nothing needs downloading;
        // otherwise filling waits for handleEvent.
        if(servicestatus == 2) {
            filllist();
        } else if(allfinished) {
            filllist();
        }
    }

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.college.FilesDownService.bind".equals(action)) {
            // Once bound, the listener is installed and getDownFiles runs again. With
            // servicestatus at 2 it skips the service branch and attaches a task for each
            // unfinished file, including those skipped when the first pass broke out after
            // starting the service.
            servicestatus = 2;

            fileDownUtil.setFileProgressListener(fileProgressListener);
            getDownFiles();
            filllist();
        }
    }

    /**
     * Both callbacks find the row by comparing each file's webpath with the task URL and stop at
     * the first match. They use its position for notifyItemChanged with a non-null payload, so the
     * adapter takes its lighter setData_progress path.
     */
    private FileDownUtil.FileProgressListener fileProgressListener = new FileDownUtil.FileProgressListener() {
        @Override
        public void onprogress(DownloadTask task, long currentOffset, SpeedCalculator speedCalculator) {
            // The task tag is read as the total length in bytes. A FileProgress is created on the
            // first callback for a file and updated in place afterwards.
            Long totalLength = (Long)task.getTag();
            long totalBytes = totalLength;
            String url = task.getUrl();
            int i = 0;
            for (QyxyFile qyxyFile : qyxyFiles) {
                if(qyxyFile.getWebpath().equals(url)) {
                    FileProgress fp = qyxyFile.getFileProgress();
                    if(fp != null) {
                        fp.setTotalLength(totalLength);
                        fp.setCurrentLength(currentOffset);
                        fp.setSpeed(speedCalculator.speed());
                    } else {
                        fp = new FileProgress(currentOffset, totalLength, speedCalculator.speed());
                        qyxyFile.setFileProgress(fp);
                    }
                    if(adapter != null) {
                        adapter.notifyItemChanged(i, i);
                    }
                    break;
                }
                i++;
            }

            Log.w("mlp", "fileProgressListener progress url="+url+",currentOffset ="+currentOffset
                    +", totalBytes ="+totalBytes);
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.core.cause.EndCause cause,
                            @Nullable Exception realCause, @NonNull SpeedCalculator speedCalculator) {
            String url = task.getUrl();
            Log.w("mlp", "fileProgressListener taskEnd url ="+url+", cause ="+cause);
            int i = 0;
            for (QyxyFile qyxyFile : qyxyFiles) {
                if(qyxyFile.getWebpath().equals(url)) {
                    // A completed task marks the file finished; any other end cause keeps its
                    // progress but replaces the speed text with the paused label.
                    if(cause == com.liulishuo.okdownload.core.cause.EndCause.COMPLETED) {
                        qyxyFile.setFinish(1);
                    } else {
                        FileProgress fp = qyxyFile.getFileProgress();
                        if(fp != null) {
                            fp.setSpeed("已暂停");
                        }
                    }
                    if(adapter != null) {
                        adapter.notifyItemChanged(i, i);
                    }
                   break;
                }
                i++;
            }
        }
    };

    private void getDownFiles() {
        boolean allfinished = true;
        // A fresh list is loaded from the database on each call, so progress objects held on the
        // previous list are dropped and rebuilt below from breakpoint info.
        qyxyFiles = LitePal.where("parentId = ?", parentId).find(QyxyFile.class);
        if(qyxyFiles != null && qyxyFiles.size() > 0) {
            for (QyxyFile qyxyFile : qyxyFiles) {
                if (qyxyFile.getFinish() == 1) {
                    log_w("FINISH File: " + qyxyFile.getFile_name());
                } else {
                    String path = FileUtil.getFilePath(getApplicationContext(), qyxyFile.getParentId());
                    String name = qyxyFile.getFile_name();
                    // The task writes to the name plus .temp in the parent's folder; onClick
                    // builds the same URL, folder and file name so StatusUtil looks up the same
                    // task.
                    String tempName = name + ".temp";
                    File desFile = new File(path);
                    DownloadTask task = new DownloadTask.Builder(qyxyFile.getWebpath(), desFile)
                            .setFilename(tempName)
                            .setMinIntervalMillisCallbackProcess(300)
                            .build();

                    final StatusUtil.Status status = StatusUtil.getStatus(task);
                    // The breakpoint info holds the saved offset and total length for this task,
                    // or null when none is stored.
                    final com.liulishuo.okdownload.core.breakpoint.BreakpointInfo breakpointInfo = StatusUtil.getCurrentInfo(task);

                    // The status is stored on the file as its enum ordinal.
                    qyxyFile.setStatus(status.ordinal());
                    qyxyFile.setBreakpointInfo(breakpointInfo);

                    if (breakpointInfo != null) {
                        log_w("status :" + status + ", BreakpointInfo now:" + breakpointInfo.getTotalOffset()
                                + ", total:" + breakpointInfo.getTotalLength());
                    } else {
                        log_w("status :" + status);
                    }
                    if (status == StatusUtil.Status.COMPLETED) {
                        qyxyFile.setFinish(1);
                    } else if ((status == StatusUtil.Status.IDLE || status == StatusUtil.Status.PENDING)
                            && breakpointInfo != null) {
                        FileProgress fp = new FileProgress(breakpointInfo.getTotalOffset(),
                                breakpointInfo.getTotalLength(), "已暂停");
                        qyxyFile.setFileProgress(fp);
                    }

                    if (status != StatusUtil.Status.COMPLETED) {
                        // Only the first unfinished file meets servicestatus 0. If no binder
                        // exists, the service is started and the loop breaks, leaving the rest for
                        // the rerun in handleEvent. Because allfinished has not yet been cleared
                        // at that break, onCreate still fills the list.
                        if (servicestatus == 0) {
                            boolean bbind = fileDownUtil.hasBinder();
                            if (!bbind) {
                                servicestatus = 1;
                                fileDownUtil.startService(mappContext);
                                break;
                            } else {
                                servicestatus = 2;
                                Log.w("mlp", "setFileProgressListener");
                                fileDownUtil.setFileProgressListener(fileProgressListener);
                            }
                        }
                        fileDownUtil.attatchTask(task);
                        allfinished = false;
                    }
                }
            }
        }
        this.allfinished = allfinished;
    }

    private void filllist() {
        // The adapter is built once; later calls hand it the newly loaded list and redraw every
        // row.
        if(adapter == null) {
            LinearLayoutManager layout=new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(layout);
            adapter = new FilesDowningAdapter(qyxyFiles);
            adapter.setInfoOnClickListener(infoOnClickListener);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setQyxyFiles(qyxyFiles);
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener infoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            log_w("onClick 111");
            // The row's QyxyFile is the tag the adapter put on the clicked view.
            QyxyFile qyxyFile = (QyxyFile)v.getTag();

            // A finished file is opened, and the method still goes on to look up its task status
            // below.
            if(qyxyFile.getFinish()== 1) {
                openFile(qyxyFile);
            }

            String path = FileUtil.getFilePath(getApplicationContext(), qyxyFile.getParentId());
            String name = qyxyFile.getFile_name();
            String tempName = name + ".temp";
            File desFile = new File(path);
            DownloadTask task = new DownloadTask.Builder(qyxyFile.getWebpath(), desFile)
                    .setFilename(tempName)
                    .setMinIntervalMillisCallbackProcess(300)
                    .build();

            final StatusUtil.Status status = StatusUtil.getStatus(task);
            log_w("onClick 222");
            // Idle or pending tasks start. A running task stops, and its row shows the paused
            // label at once without waiting for taskEnd.
            if(status == StatusUtil.Status.IDLE || status == StatusUtil.Status.PENDING ) {
                fileDownUtil.startTask(task);

            }else if (status == StatusUtil.Status.RUNNING ) {
                fileDownUtil.stopTask(task);
                FileProgress fileProgress = qyxyFile.getFileProgress();
                if (fileProgress != null) {
                    fileProgress.setSpeed("已暂停");
                }
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if(broadcastManager != null && mReceiver != null)  {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        // Clearing the listener stops FileDownUtil from calling back into this activity after it
        // is destroyed.
        fileDownUtil.setFileProgressListener(null);
        fileProgressListener = null;
        super.onDestroy();
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected boolean onKeyBack() {
        // The back key closes the screen and reports the key as handled.
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton)findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
    }

    @Override
    protected void getExras() {
        // parentId selects which files are listed and the folder they are saved in; titlestr
        // becomes the screen title in setListener.
        parentId = mIntent.getStringExtra("parentId");
        titlestr = mIntent.getStringExtra("titlestr");
    }

    @Override
    protected void setListener() {
        title.setText(titlestr);
        right.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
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
    private void openFile(QyxyFile qyxyFile) {
        // Entries of type url open in the in-app web page instead of as a local file.
        if("url".equals(qyxyFile.getType())) {
            String webpageUrl = qyxyFile.getWebpath();
            Intent intent=new Intent(mappContext, CommonWebActivity.class);
            intent.putExtra("weburl", webpageUrl);
            startActivity(intent);
        } else {
            String mimeType = MimeUtil.getMimeType(qyxyFile.getLocal_path());
            Intent intent = new Intent("android.intent.action.VIEW");
            String fileLocalPath = qyxyFile.getLocal_path();
            intent.setDataAndType(Uri.fromFile(new File(fileLocalPath)), mimeType);

            // If no app resolves the VIEW intent, nothing happens.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
            if (!resInfo.isEmpty()){
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                for (ResolveInfo resolveInfo : resInfo) {
                    Intent targeted = new Intent(android.content.Intent.ACTION_VIEW);
                    targeted.setDataAndType(Uri.fromFile(new File(fileLocalPath)), mimeType);

                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // skip this app itself
                    if(activityInfo.packageName.contains("org.lanvavo.college")) {
                        continue;
                    }
                    targeted.setPackage(activityInfo.packageName);
                    targetedShareIntents.add(targeted);
                }
                // The first remaining intent becomes the chooser's main target and the others go
                // in as initial intents. With three other apps found, one is passed to
                // createChooser and two as extras. If only this app matched, a toast is shown
                // instead.
                if(targetedShareIntents.size() != 0) {
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择打开方式");

                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                } else  {
                    ToastUtils.showLongToast(this, "没有可选程序");
                }
            }
        }
    }
}
