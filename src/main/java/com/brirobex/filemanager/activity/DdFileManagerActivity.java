/*
 * Runs a two-tab file picker: a recent-files list and a local-storage list, each a fragment
 * stacked in one container and switched by hiding and showing. The fragments report selection
 * changes through the FileSelectListener methods, which keep selectedFiles, the tip text and the
 * send-button label in step and expose the size and count limits read from the launching Intent.
 * The fragments are created only once the storage-permission outcome is known, either in onCreate
 * or in onRequestPermissionsResult. Pressing send records the picks in RecentFileStore, returns
 * them as DdFileInfo parcelables under "sendSelectedFiles" and finishes.
 */
package com.brirobex.filemanager.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileItem;
import com.brirobex.filemanager.FileRecord;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.R;
import com.brirobex.filemanager.data.RecentFileStore;
import com.brirobex.filemanager.listener.FileSelectListener;
import com.brirobex.filemanager.fragment.LastFileFragment;
import com.brirobex.filemanager.fragment.LocalFileFragment;

import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 *
 * 描述：文件管理器的主界面，负责管理最近传输/本机两个Tab
 */
public class DdFileManagerActivity extends BaseActivity implements FileSelectListener {
    private FrameLayout fragmentContainer;  // 容器-最近/本地文件列表
    private Button lastButton, localButton; //"最近"，"本地"两个Tab
    private TextView cancelText;    //取消按钮
    private Button sendButton;  //发送
    private TextView tipsText;  // 提示文本
    /**
     * Shared with the fragments through getsels(); setsel appends in selection order without a
     * duplicate check and removes by equals.
     */
    private List<FileItem> selectedFiles = new ArrayList<FileItem>();   //选择的文件
    private AlertDialog guideDialog; //使用指引的弹出框
    /**
     * Defaults to Long.MAX_VALUE when the Intent carries no "maxfilesize", which means no size
     * limit.
     */
    private long maxFileSize;   // 允许选择的最大文件总大小
    /**
     * Defaults to Integer.MAX_VALUE when absent; only a value strictly between 0 and
     * Integer.MAX_VALUE makes the send button show a counter.
     */
    private int maxFileNum; //最大文件数量
    private String myId;    //my id
    /**
     * Records the storage-permission outcome, set either here in onCreate or in
     * onRequestPermissionsResult.
     */
    private boolean hasPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_activity_filemanager);
        // Extras must be read before setupListeners, because the initial send-button label depends
        // on maxFileNum.
        readIntentExtras();
        initViews();
        setupListeners();

        // Without the write permission no fragment is created here; onRequestPermissionsResult
        // creates them after the user answers, matched by request code 100.
        if (ContextCompat.checkSelfPermission(DdFileManagerActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(DdFileManagerActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        } else {
            hasPermission = true;
            //默认选择的是最近，显示最近
            showFragment(LocalFileFragment.class, true);
            // Local is added hidden first, then Last is added and shown, which hides every other
            // tagged fragment; this matches the Last tab being pre-selected in setupListeners.
            showFragment(LastFileFragment.class, false);
        }

        //若从未弹出过指引，则弹出文件传输指引
        if (!Prefs.getBoolean(DdFileManagerActivity.this, "dd_file_guide")) {
            showGuideDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else {
                hasPermission = false;
                ToastUtils.showLongToast(DdFileManagerActivity.this, "您现在禁止了盯盯的文件读取权限，请在安全设置中开启!");
            }
            // The fragments are created whether the permission was granted or denied, so the tabs
            // appear either way and a denial only adds the toast.
            showFragment(LocalFileFragment.class, true);
            showFragment(LastFileFragment.class, false);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void initViews() {
        lastButton = (Button) findViewById(R.id.files_last);
        localButton = (Button) findViewById(R.id.files_local);
        cancelText = (TextView) findViewById(R.id.canceltxt);
        sendButton = (Button) findViewById(R.id.send_btn);
        tipsText = (TextView) findViewById(R.id.file_tips);
        fragmentContainer = (FrameLayout) findViewById(R.id.frag_container);
    }

    protected void readIntentExtras() {
        myId = getIntent().getStringExtra("myid");
        maxFileSize = getIntent().getLongExtra("maxfilesize", Long.MAX_VALUE);  //Long.MAX_VALUE:9223372036854775807(9223PB)
        maxFileNum = getIntent().getIntExtra("maxfilenum", Integer.MAX_VALUE); // Integer.MAX_VALUE：2147483647
    }

    protected void setupListeners() {
        //默认选择的是最近
        lastButton.setSelected(true);
        localButton.setSelected(false);

        // A click on the tab that is already selected does nothing; otherwise the selected state
        // and text colors swap and the Last fragment is shown. showFragment finds it again by tag,
        // so its state survives tab switches.
        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) {
                    v.setSelected(true);
                    localButton.setSelected(false);
                    lastButton.setTextColor(0xFF28B7AD);
                    localButton.setTextColor(0xFF666666);
                    showFragment(LastFileFragment.class, false);
                }
            }
        });

        localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!v.isSelected()) {
                    v.setSelected(true);
                    lastButton.setSelected(false);
                    lastButton.setTextColor(0xFF666666);
                    localButton.setTextColor(0xFF28B7AD);
                    showFragment(LocalFileFragment.class, false);
                }
            }
        });

        //点击“发送”的时候，将选择的文件列表返回给上一步，并关闭文件管理器窗口
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // For example, "maxfilenum" 5 gives "发送(0/5)", while 0 or the Integer.MAX_VALUE default
        // leaves plain "发送".
        if(maxFileNum > 0 && maxFileNum < Integer.MAX_VALUE) {  // 如果限制文件数量则提示已选/最大数量
            sendButton.setText("发送" + "(" + "0" + "/" + maxFileNum + ")");
        } else {    //显示初始状态
            sendButton.setText("发送");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit path, both cancel and send, so the same exit animation always plays.
        overridePendingTransition(R.anim.none2, R.anim.bottom_out2);
    }

    /**
     * Looks up the fragment tagged with its class name and creates it only if absent, passing myId
     * as "myuid". With isInit the fragment is just added hidden; otherwise every other tagged
     * fragment is hidden and this one shown, all in one transaction.
     */
    private void showFragment(Class<? extends Fragment> fragClass, boolean isInit) {
        FragmentManager fm = getSupportFragmentManager();
        String tag = fragClass.getName();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment frag = fm.findFragmentByTag(tag);
        if (frag == null) {
            try {
                frag = fragClass.newInstance();
                Bundle args = new Bundle();
                args.putString("myuid", myId);
                frag.setArguments(args);
                transaction.add(R.id.frag_container, frag, tag);
            } catch (Exception e) {
            }
        }

        if (isInit) {
            // 初始化时隐藏
            transaction.hide(frag);
        } else { // 显示特定的Fragment,隐藏其他的Fragment
            List<Fragment> fragList = fm.getFragments();
            if (fragList != null) {
                for (Fragment f : fragList) {
                    // Untagged fragments are left alone; only those added through this method
                    // carry a tag and get hidden.
                    if (f != null && f.getTag() != null && !f.equals(frag)) {
                        transaction.hide(f);
                    }
                }
            }
            transaction.show(frag);
        }
        // commitAllowingStateLoss does not throw if the activity state has already been saved,
        // which can happen when this runs from the permission callback.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 描述：发送文件，并将文件加入最近文件库
     */
    private void confirmSelection() {
        // With nothing selected no result is set, so the caller receives the default
        // RESULT_CANCELED; finish still runs.
        RecentFileStore recentFileStore = RecentFileStore.getInstance(this, myId);
        ArrayList<FileRecord> fileRecords = new ArrayList<FileRecord>();
        // One timestamp is shared by every record of the batch.
        long currentTime = System.currentTimeMillis();
        if (selectedFiles != null && selectedFiles.size() > 0) {
            ArrayList<DdFileInfo> sendFileInfos = new ArrayList<DdFileInfo>();
            String filePath = FileUtils2.getUserFileDir(this, myId);
            for (FileItem file : selectedFiles) {
                // 位于用户文件目录中的文件记录文件名，其余记录完整路径
                if (file.getPath().startsWith(filePath)) {
                    fileRecords.add(new FileRecord(file.getName(), currentTime));
                } else {
                    fileRecords.add(new FileRecord(file.getPath(), currentTime));
                }

                // The returned list keeps selection order and includes every selected file,
                // whichever form its record took.
                sendFileInfos.add(new DdFileInfo(file.getName(), file.getPath(), file.getSize(), file.getModifiedTime()));
            }

            //将选择文件记录到RecentFileStore
            recentFileStore.saveRecords(true, fileRecords, myId);

            //将选择结果返回
            Intent data = new Intent();
            data.putParcelableArrayListExtra("sendSelectedFiles", sendFileInfos);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * 描述：文件选择接口，选择状态发生变化时调用
     *
     * @param file     文件条目
     * @param selected 选择与否
     */
    @Override
    public void setsel(FileItem file, boolean selected) {
        // Recomputes the count and total size from the whole list on every change rather than
        // adjusting a running total; for example, items of 1024 and 2048 bytes give num 2 and
        // totalSize 3072 before formatting.
        int selectedTotalFileNum = 0;   //选择的文件总个数
        if (selected) { // 文件被选中
            if (selectedFiles == null) {
                selectedFiles = new ArrayList<FileItem>();
            }
            selectedFiles.add(file);
        } else {    // 文件被取消选择
            if (selectedFiles != null)
                selectedFiles.remove(file);
        }
        if (selectedFiles != null && selectedFiles.size() > 0) {    //后续选择文件
            int num = 0;
            long totalSize = 0;
            for (FileItem item : selectedFiles) {
                totalSize += item.getSize();
                num++;
            }
            selectedTotalFileNum = num;

            String sizeStr = FileUtils2.formatSize(totalSize);
            tipsText.setText("已选" + num + "个文件，共" + sizeStr);

            // Send is enabled only while at least one file is selected.
            sendButton.setEnabled(true);

        }  else {   //显示初始状态
            tipsText.setText("已选0个文件，共0B");

            // The limit block below rewrites this label in both branches.
            sendButton.setText("发送");
            sendButton.setEnabled(false);
        }

        // selectedTotalFileNum stays 0 when the list is empty, so a limit of 5 then shows
        // "发送(0/5)".
        if(maxFileNum > 0 && maxFileNum < Integer.MAX_VALUE) {  // 如果限制文件数量则提示已选/最大数量
            sendButton.setText("发送" + "(" + selectedTotalFileNum + "/" + maxFileNum + ")");
        } else {    //显示初始状态
            sendButton.setText("发送");
        }
    }

    @Override
    public List<FileItem> getsels() {
        return selectedFiles;
    }

    /**
     * 描述：获取最大文件大小
     */
    @Override
    public long getMaxFileSize() {
        return maxFileSize;
    }

    /**
     * 描述：获取最大文件数量
     */
    @Override
    public int getMaxFileNum() {
        return maxFileNum;
    }

    /**
     * 描述：获取当前已选的文件数量
     */
    @Override
    public int getSeledNum() {
        // Guards against selectedFiles being null, which setsel also allows for.
        return selectedFiles == null ? 0 : selectedFiles.size();
    }

    /**
     * Only shows a toast with the limit formatted by formatSizeLimit; it does not change the
     * selection.
     */
    @Override
    public void aboveMaxFileSize() {  // 所选文件超出最大限制
        String filesize = FileUtils2.formatSizeLimit(maxFileSize);
        ToastUtils.showLongToast(DdFileManagerActivity.this, "所选文件不能超过" + filesize);
    }

    @Override
    public void aboveMaxFilenum() {   //所选文件数量超出最大限制
        // Like aboveMaxFileSize, it only informs the user and leaves the selection unchanged.
        ToastUtils.showLongToast(DdFileManagerActivity.this, "只能选择" + maxFileNum + "个文件");
    }

    /**
     * 描述：展示使用指引
     */
    private void showGuideDialog() {
        // The dialog is built lazily and reused until one of its buttons clears the field, after
        // which the next call builds a new one.
        if (guideDialog == null) {
            guideDialog = new AlertDialog.Builder(DdFileManagerActivity.this,
                    R.style.defdialog).create();
            guideDialog.setCanceledOnTouchOutside(false);
        }

        if (!guideDialog.isShowing()) {
            guideDialog.show();
        }
        // The flag is written as soon as the dialog shows, so the guide is not offered again even
        // if the user leaves without pressing a button.
        Prefs.putBoolean(DdFileManagerActivity.this, "dd_file_guide", true);

        Window window = guideDialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        // The window content is set after show(), replacing the dialog's own layout with the guide
        // layout.
        window.setContentView(R.layout.file_guide);

        // 查看详细
        window.findViewById(R.id.guide_enter).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("org.lanvavo.college.showtipactivity");
                        intent.putExtra("type", 5);
                        startActivity(intent);
                        if (guideDialog != null) {
                            guideDialog.dismiss();
                            // Clearing the field makes a later showGuideDialog build a fresh
                            // dialog rather than reuse a dismissed one.
                            guideDialog = null;
                        }
                    }
                });

        // 关闭按钮
        ((ImageView) window.findViewById(R.id.guide_close)).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (guideDialog != null) {
                            guideDialog.dismiss();
                            guideDialog = null;
                        }
                    }
                });
    }
}
