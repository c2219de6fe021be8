/*
 * Shows the files shared in one work group, fetched from a server list request, and lets the user
 * search them, open them, delete them, and upload new ones. A refresh runs getGroupAllFiles; the
 * request-289 success callback fills allFilesList with member nicknames, and fillFilesList binds
 * it to the adapter and broadcasts the file count. Typing in the search box runs
 * SearchGroupFilesTask into searchFilesList, and isSearchStatus decides which list a tapped row
 * index refers to. Picked files are sent as group file messages; sendMediaMessage uploads the
 * content to object storage in onAttached, sends the message again with the remote URL, then
 * refreshes the list.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileIndexer;
import com.brirobex.filemanager.OssManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.InformationNotificationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.LitePalApplication;
import org.lanvavo.college.BaseCompatUIContorlActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OSSFileMap;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.rongIM.adapter.FileManagerRecyclerAdapter;
import org.lanvavo.college.rongIM.utils.FileInfoEx;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;

/**
 * Holds its state in fields shared by the server callbacks, the search task and the upload
 * callbacks: allFilesList and searchFilesList for rows, selFile for the row being acted on, and
 * the status banner views for upload feedback.
 */
public class GroupAllFilesListActivity extends BaseCompatUIContorlActivity {
    private Group groupinfo;
    private ImageButton back;
    private ImageButton right;
    private TextView title;

    private ProgressBar progressbar;
    private TextView emptyView;
    private View emptyLayoutView;

    private ArrayList<SimpleUser> userList;
    private ArrayList<NoteName> note_names;

    private FileManagerRecyclerAdapter fileAdapter;
    /**
     * Request code passed to the file selector; onActivityResult only handles results that carry
     * this code.
     */
    private int FILE_ADD = 100;

    /**
     * 1000 * 60 * 60 * 24 * 7 = 604800000 ms. Added to the current time to set the expiry on
     * non-group uploads in onAttached.
     */
    private final long SEVEN_DAY_TIMES = 1000l * 60 * 60 * 24 * 7;
    /**
     * Rows from the last successful file-list request. It is cleared and refilled on every
     * refresh, and delete results remove from it.
     */
    private ArrayList<FileInfoEx> allFilesList = new ArrayList<FileInfoEx>();
    /**
     * Matches for the current search key. The adapter shows this list only while a non-empty key
     * is in the search box.
     */
    private ArrayList<FileInfoEx> searchFilesList = new ArrayList<FileInfoEx>();

    /**
     * True while the search box holds text; setSelFile uses it to map an adapter index onto the
     * list that is showing.
     */
    private boolean isSearchStatus = false;
    /**
     * Used only to hide the success banner after a delay.
     */
    private Handler mHandler = new Handler();

    /**
     * Upload status banner, driven by setSendingStatus.
     */
    private View sendstatuslay;
    private ImageView sendstatusimg;
    private TextView sendstatustxt;

    // 1代表部门
    private int type = 0;
    /**
     * Set by the empty-key run of SearchGroupFilesTask from the logged-in member's admin flag;
     * allows deleting files uploaded by others.
     */
    private boolean fileCanDelete = false;

    /**
     * Shared by listdialog_file and showAskDialog, so each dismiss click closes whichever dialog
     * was opened last.
     */
    private AlertDialog dlg;

    /**
     * File picked by the last tap or long press; the delete request and its success callback both
     * act on it.
     */
    private FileInfoEx selFile;

    /**
     * Each row view must carry its adapter position under the R.id.index tag, or the Integer cast
     * fails.
     */
    View.OnClickListener itemClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doWhenFileItemClick(v, (Integer) v.getTag(R.id.index));
        }
    };

    View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return doWhenFileItemLongClick(v, (Integer) v.getTag(R.id.index));
        }
    };

    /**
     * Starts the file-list request. It then runs SearchGroupFilesTask with an empty key, which
     * only works out fileCanDelete and does no filtering.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupallfiles);
        getGroupAllFiles();
        note_names = getApplicationContext().getnote_names();
        new SearchGroupFilesTask().execute("");
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 289: // 获取全部文件
                doWhenDataBack();
                // Request 289 is the list request built in getGroupAllFiles, so the result holds
                // FileInfoEx rows.
                MResult<FileInfoEx> resultTS = (MResult<FileInfoEx>) result;
                allFilesList.clear();
                allFilesList.addAll(resultTS.getObjects());
                // 更新群昵称
                for (FileInfoEx file : allFilesList) {
                    for (SimpleUser user : userList) {
                        if (file.getUserId().equals(user.getClient_id())) {
                            file.setNickname(isNull(user.getnote_nickname()) ? user.getNickname() : user.getnote_nickname());
                        }
                    }
                }
                fillFilesList();
                break;
            // Request 290 is the delete built in doWhenFileDeleteClick. Only selFile is removed,
            // so it must still point at the deleted row when the reply arrives.
            case 290: // 删除文件
                progressbar.setVisibility(View.GONE);
                allFilesList.remove(selFile);
                fileAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Builds the adapter on first use and reuses it after that, refreshing note names and
     * rebinding allFilesList each time. The search bar is hidden when there are no files, so a
     * search cannot start on an empty list.
     */
    private void fillFilesList() {
        if (fileAdapter == null) {
            fileAdapter = new FileManagerRecyclerAdapter(this, itemClicklistener, itemLongClickListener);
            fileAdapter.setHideSelImg(true);
            fileAdapter.setFilesList(allFilesList);
            fileAdapter.setnote_names(note_names);
            mRecyclerView.setAdapter(fileAdapter);
        } else {
            fileAdapter.setnote_names(note_names);
            fileAdapter.setFilesList(allFilesList);
            fileAdapter.notifyDataSetChanged();
        }
        if (allFilesList.isEmpty()) {
            hideSearchlayout();
        } else {
            showSearchlayout();
        }
        // 设置所有文件数量到我群主页的附件item上
        send_depart_num();
    }

    //向我群群主页发送附件item更新数据的广播
    private void send_depart_num() {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.company.filenum");
        intent.putExtra("num", allFilesList != null ? allFilesList.size() : 0);
        intent.putExtra("workgroup_id", groupinfo.getGroup_id());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * On failure the list is left unchanged; the code only stops the refresh animation and the
     * progress bar.
     */
    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 289:
                doWhenDataBack();
                break;
            case 290:
                progressbar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Ends the pull-to-refresh animation as well as hiding the bar, so it must run for both
     * success and failure of request 289.
     */
    private void doWhenDataBack() {
        mRecyclerView.refreshSuccess();
        progressbar.setVisibility(View.GONE);
    }

    private void doWhenDataRequst() {
        progressbar.setVisibility(View.VISIBLE);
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
        super.findView();
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
        emptyView = (TextView) findViewById(R.id.emptyview);
        emptyLayoutView = findViewById(R.id.empty_layout);
        mRecyclerView.setEmptyView(emptyLayoutView);

        sendstatuslay = findViewById(R.id.sendstatuslay);
        sendstatusimg = (ImageView) findViewById(R.id.sendstatusimg);
        sendstatustxt = (TextView) findViewById(R.id.sendstatustxt);
    }

    @Override
    protected void getExras() {
        groupinfo = mIntent.getParcelableExtra("groupinfo");
        userList = mIntent.getParcelableArrayListExtra("groupmembers");
        type = mIntent.getIntExtra("type", 0);
    }

    @Override
    protected void setListener() {
        if (type == 2) {
            title.setText("企业文件");
        } else if (type == 1) {
            title.setText("部门文件");
        } else {
            title.setText("团队文件");
        }
        hideTopTextShowEdit();
        hideSearchlayout();
        right.setImageResource(R.drawable.chat_add);
        mRecyclerView.setLoadingMoreEnabled(false);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doWhenGroupAddFileBtnClick();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh reloads the whole list. Load-more is turned off, and its callback only
        // ends the load-more state.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getGroupAllFiles();
            }

            @Override
            public void onLoadMore() {
                mRecyclerView.loadmoreComplete();
            }
        });
        mRecyclerView.setLoadingMoreEnabled(false);
        // 搜索框
        exittxt.addTextChangedListener(watcher);
    }

    /**
     * Opens a file by its position in whichever list is showing.
     */
    private void doWhenFileItemClick(View view, int index) {
        setSelFile(index);
        gotoFileInfoActivity();
    }

    private void gotoFileInfoActivity() {

        // The remote address is the fixed prefix followed by the file's web path. The logged-in
        // user's id is passed along with the name and size.
        FileIndexer.openFileInfo(this,
                "http://files.example/" + selFile.getWebPath(),
                null,
                selFile.getFileName(),
                selFile.getFileSize(),
                null,
                getLoginUser().getId());
    }

    /**
     * The index comes from the adapter, which may be bound to either list. Reading the other list
     * would pick the wrong file or go out of range.
     */
    private void setSelFile(int index) {
        if (isSearchStatus) {
            selFile = searchFilesList.get(index);
        } else {
            selFile = allFilesList.get(index);
        }
    }

    /**
     * Shows the delete menu to group admins (fileCanDelete) and to the file's uploader, and a
     * no-permission notice to everyone else. Returns true so the long press is not also handled as
     * a click.
     */
    private boolean doWhenFileItemLongClick(View view, int index) {
        setSelFile(index);
        //自己是群管理员或者是该文件的上传者时，可以进行删除操作
        if (fileCanDelete || selFile.getUserId().equals(getLoginUser().getId())) {
            listdialog_file();
        } else {
            showAskDialog("没有权限删除该文件");
        }
        return true;
    }

    /**
     * With an empty key the full list and the general empty layout come back. With a key the empty
     * view becomes the no-results text and a search task starts, but only if there are files.
     * Otherwise isSearchStatus is still set and nothing else changes.
     */
    private void doWhenSearchDataChange(String content) {
        isSearchStatus = !content.isEmpty();
        if (content.isEmpty()) {
            // 恢复全部文件列表
            mRecyclerView.setEmptyView(emptyLayoutView);
            emptyView.setVisibility(View.GONE);
            fileAdapter.setFilesList(allFilesList);
            fileAdapter.notifyDataSetChanged();
        } else {
            if (!allFilesList.isEmpty()) {
                emptyView.setText(R.string.nosearch_content);
                mRecyclerView.setEmptyView(emptyView);
                emptyLayoutView.setVisibility(View.GONE);
                new SearchGroupFilesTask().execute(content);
            }
        }
    }

    //去添加文件
    private void doWhenGroupAddFileBtnClick() {
        // Opens the shared file selector for the logged-in user; its result comes back to
        // onActivityResult under FILE_ADD. The size argument is 20 * 1024 * 1024 = 20971520,
        // passed as a long.
        FileIndexer.openFileSelector(mContext, FILE_ADD, getLoginUser().getId(), (long) 20 * 1024 * 1024, 20);
    }

    /**
     * Walks the directory at path and returns the first plain file in it. Subfolders whose path
     * contains ".thumnail" are skipped.
     */
    private File getFile(String path) {
        File file = null;
        File fileAll  = new File(path);
        File[] files = fileAll.listFiles();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isFile()) {
                return f;
            } else if (!f.getAbsolutePath().contains(".thumnail")) {
                getFile(f.getAbsolutePath());
            }
        }
        return file;
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 289:
                doWhenDataRequst();
                break;
            case 290:
                progressbar.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 289:
                doWhenDataBack();
                break;
            case 290:
                progressbar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            doWhenSearchDataChange(s.toString());
        }

    };

    /**
     * Has two jobs chosen by the key. With an empty key it finds the logged-in user in userList
     * and sets fileCanDelete from their admin flag. With a key it collects the matching files into
     * results for onPostExecute.
     */
    private class SearchGroupFilesTask extends AsyncTask<String, Void, Void> {

        private final ArrayList<FileInfoEx> results = new ArrayList<FileInfoEx>();
        /**
         * Set only for a non-empty key, so the empty-key run never replaces the adapter's list.
         */
        private boolean hasKey = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            String key = params[0];
            if (key.isEmpty()) {
                // Stops at the first member whose client id is the logged-in user. If none
                // matches, fileCanDelete keeps its old value.
                for (SimpleUser user : userList) {
                    if (user.getClient_id().equals(getLoginUser().getId())) {
                        fileCanDelete = user.getadmin_flag() > 0;
                        break;
                    }
                }
            } else {
                hasKey = true;
                String userId = getLoginUser().getId();
                OneUser oneUer;
                // A file is kept if the key is a case-sensitive substring of its name, of its
                // uploader id, or of that uploader's nickname or note name from the local user
                // database. For example, key "rep" keeps "report.pdf". The database lookup runs
                // once per file.
                for (FileInfoEx file : allFilesList) {
                    oneUer = AllUserDBClient.get(mContext, userId).getOnesUer(userId, file.getUserId());
                    if (!file.getFileName().contains(key)
                            && !file.getUserId().contains(key)
                            && (oneUer == null || (!oneUer.getNickname().contains(key)
                            && !oneUer.getnote_nickname().contains(key)))) {
                        continue;
                    }
                    results.add(file);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Results are applied only if the adapter exists and a key is still in the box. A
            // search that finishes after the box was cleared does not replace the restored full
            // list.
            if (fileAdapter != null && hasKey && isSearchStatus) {
                searchFilesList.clear();
                searchFilesList.addAll(results);
                fileAdapter.setFilesList(searchFilesList);
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 返回选择的文件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent means the selector returned nothing, so no messages are sent.
        if(requestCode == FILE_ADD && data != null){
            ArrayList<DdFileInfo> files = data.getParcelableArrayListExtra("sendSelectedFiles");
            FileIndexer fi = FileIndexer.getInstance(mappContext);
            ArrayList<String> paths = new ArrayList<String>();
            if (files != null && files.size() > 0) {
                for (DdFileInfo info : files) {
                    FileMessage fileMessage = FileMessage.obtain(Uri.parse("file://" +  info.getFilePath()));
                    if (fileMessage != null) {
                        // The type starts empty; the upload success path sets it to the file
                        // extension.
                        fileMessage.setType("");
                        Message message = Message.obtain(groupinfo.getGroup_id(), Conversation.ConversationType.GROUP, fileMessage);
                        sendMediaMessage(message, null, null);
                    }
                }
                fi.addFiles(paths, getLoginUser().getId());
            }
        }
    }

    /**
     * 获取全部文件
     */
    private void getGroupAllFiles() {
        String get_url = addSysWebService("system_service.php?action=get_all_objects_list");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getLoginUser().getToken());
        params.put("workgroup_id", groupinfo.getGroup_id());
        getDataFromServer(new HttpRequest(289, get_url, params) {

            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<FileInfoEx>(json) {
                    @Override
                    public FileInfoEx parse(JSONObject json) throws RequestException {
                        return new FileInfoEx(json);
                    }
                };
            }
        });
    }

    /**
     * 发送消息
     * @param message 未经过初始化的消息体
     */
    private void sendMediaMessage(Message message, String pushContent, String pushData) {
        setSendingStatus("sending");
        Message currentMediaMessage = filterSendMessage(message);
        if (currentMediaMessage != null) {
            if (currentMediaMessage != message) {
                message = currentMediaMessage;
            }
            setMessageAttachedUserInfo(message.getContent());
            // One progress event object is created per send and reused for every progress tick,
            // with the message and percent updated each time.
            final RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent> result = new RongIMClient.ResultCallback.Result();
            result.t = new Event.OnReceiveMessageProgressEvent();
            // 发送媒体消息
            IRongCallback.ISendMediaMessageCallbackWithUploader callback = new IRongCallback.ISendMediaMessageCallbackWithUploader() {
                @Override
                public void onProgress(io.rong.imlib.model.Message message, int i) {

                }

                @Override
                public void onSuccess(io.rong.imlib.model.Message message) {

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode code) {
                    // 将发送失败的消息，状态置未失败.
                    message.setSentStatus(io.rong.imlib.model.Message.SentStatus.FAILED);
                    RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
                    filterSentMessage(message, code);
                }

                @Override
                public void onCanceled(io.rong.imlib.model.Message message) {

                }

                @Override
                public void onAttached(final io.rong.imlib.model.Message message, final IRongCallback.MediaMessageUploader mediaMessageUploader) {
                    android.util.Log.w("FileInputProviderEx", "onAttached"+"  pid ="  + Thread.currentThread().getName());
                    // Marked as sending and posted on the event bus before the upload starts.
                    message.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENDING);
                    RongContext.getInstance().getEventBus().post(message);
                    String userId = message.getSenderUserId();
                    String timeStr = BaseUtil.getnowdaytimestrForOss();
                    if (message.getContent() instanceof FileMessage) {
                        FileMessage fileMsg = (FileMessage) message.getContent();
                        String filePath = fileMsg.getLocalPath().getPath();
                        String suffix = "";
                        // For "/sdcard/docs/report.pdf" the suffix is ".pdf" and fileName is
                        // "report.pdf". With no dot, or no slash, the value stays empty.
                        int position = filePath.lastIndexOf(".");
                        if (position > 0) {
                            suffix = filePath.substring(position);
                        }
                        String fileName = "";
                        int fileNameSplitPosition = filePath.lastIndexOf("/");
                        if(fileNameSplitPosition > 0){
                            fileName = filePath.substring(fileNameSplitPosition+1);
                        }
                        String filename = "";
                        Map<String, String> calbackVars = null;
                        Map<String, String> headers = null;
                        ObjectMetadata metaData = null;
                        // Group files get a per-group key, "workgroup_file/<groupId>/<time><18
                        // random chars>_<userId><suffix>", plus callback headers. Other
                        // conversations get a "user_file/" key and metadata that expires seven
                        // days from now, with no callback.
                        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
                            String groupId = message.getTargetId();
                            filename = "workgroup_file/" + groupId +"/"+ timeStr + BaseUtil.getRandomString(18) + "_" + userId +  suffix;
                            String callbackurl = Prefs.getString(mappContext, "upload_callbackstr");
                            headers = new HashMap<String, String>();
                            headers.put("callbackUrl", callbackurl);
                            // The ${...} placeholders are filled by the storage service; the x:
                            // ones take their values from calbackVars below.
                            headers.put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}&uid=${x:uid}&workgroup_id=${x:workgroup_id}&file_name=${x:file_name}");

                            calbackVars = new HashMap<String, String>();
                            calbackVars.put("x:uid", userId);
                            calbackVars.put("x:workgroup_id", groupId);
                            calbackVars.put("x:file_name", fileName);
                        } else {
                            filename = "user_file/" + timeStr + BaseUtil.getRandomString(18) + "_" + userId +  suffix;
                            metaData = new ObjectMetadata();
                            Date date = new Date();
                            date.setTime(date.getTime() + SEVEN_DAY_TIMES);
                            metaData.setExpirationTime(date);

                        }
                        // Copied into effectively final locals so the anonymous upload callbacks
                        // can use them.
                        Map<String, String> finalHeaders = headers;
                        final Map<String, String> finalCalbackVars = calbackVars;
                        final String finalFilename = filename;
                        ObjectMetadata finalMetaData = metaData;

                        // 保存当前 文件是有进度的，可以根据这个来判断是否是在等待上传文件
                        Prefs.putBoolean(mContext, "uploading_" + message.getMessageId(), true);
                        OssManager.getInstance(mContext).putObjectAsyncWithOptions(filePath, finalFilename, finalHeaders, finalCalbackVars,
                                new OSSCompletedCallback <PutObjectRequest, PutObjectResult>() {
                                    @Override
                                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                        // The uploaded object's key becomes the message's media
                                        // URI, so receivers fetch it from storage.
                                        String picturl = request.getObjectKey();
                                        Uri mediaUrl = OssManager.buildFileUri(picturl);
                                        FileMessage fileMessage = (FileMessage) message.getContent();
                                        String name = fileMessage.getName();
                                        // Unlike the key suffix, the type has no dot: "report.pdf"
                                        // gives "pdf", and a name without an extension gives "".
                                        int position = name.lastIndexOf(".");
                                        String fmType = "";
                                        if (position > 0) {
                                            fmType = name.substring(position + 1);
                                        }
                                        fileMessage.setMediaUrl(mediaUrl);
                                        fileMessage.setType(fmType);
                                        // Sends the message a second time, now with its remote
                                        // URL. Only when this send succeeds does the banner turn
                                        // to success and the file list reload, so the new file
                                        // appears in the list.
                                        RongIMClient.getInstance().sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
                                            @Override
                                            public void onProgress(Message message, int i) {

                                            }

                                            @Override
                                            public void onSuccess(Message message) {
                                                filterSentMessage(message, null);
                                                setSendingStatus("success");
                                                getGroupAllFiles();
                                            }

                                            @Override
                                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                                message.setSentStatus(Message.SentStatus.FAILED);
                                                RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
                                                filterSentMessage(message, errorCode);
                                                setSendingStatus("fail");
                                            }

                                            @Override
                                            public void onCanceled(Message message) {

                                            }

                                            @Override
                                            public void onAttached(Message message) {

                                            }
                                        });
                                        // Deleted right after the second send is started, not when
                                        // it completes.
                                        Prefs.delete(LitePalApplication.getContext(), "uploading_" + message.getMessageId());
                                        android.util.Log.w("FileInputProviderEx", "ossManager.putFileAsync onSuccess");
                                        // Saves a record mapping the local path to its storage
                                        // URL, with a base64 MD5 of the local file (empty if
                                        // hashing fails), its size, name, upload time, and the
                                        // group nickname as sender.
                                        if (message.getContent() instanceof FileMessage) { // 保存到本地
                                            FileMessage fm = (FileMessage) message.getContent();
                                            String local_path = fm.getLocalPath().getPath();
                                            String oss_path = OssManager.buildFileUrl(picturl);
                                            String local_md5 = "";
                                            try {
                                                local_md5 = BinaryUtil.calculateBase64Md5(local_path);
                                            } catch (Exception e) {
                                            }
                                            OSSFileMap ossFile = new OSSFileMap();
                                            ossFile.setLocal_path(local_path);
                                            ossFile.setFile_md5(local_md5);
                                            ossFile.setOss_path(oss_path);
                                            ossFile.setType(0);
                                            ossFile.setSender_name(groupinfo.getNickname());
                                            ossFile.setUpload_time(System.currentTimeMillis());

                                            ossFile.setFile_size(fm.getSize());
                                            ossFile.setFile_name(fm.getName());
                                            ossFile.save();
                                        }
                                        android.util.Log.w("FileInputProviderEx", "ossManager.putFileAsync onSuccess  222");
                                    }

                                    @Override
                                    public void onFailure(PutObjectRequest request, ClientException e, ServiceException e1) {
                                        // Tells the IM client the upload failed, so its side of
                                        // the send ends in error, and shows the failure banner.
                                        mediaMessageUploader.error();
                                        setSendingStatus("fail");
                                        Prefs.delete(LitePalApplication.getContext(), "uploading_" + message.getMessageId());
                                    }
                                },
                                new OSSProgressCallback <PutObjectRequest>() {
                                    @Override
                                    public void onProgress(PutObjectRequest request, long current, long total) {
                                        if (result.t != null) {
                                            // The long multiply runs before the divide so small
                                            // fractions are not truncated away: 512 of 2048 bytes
                                            // gives 100 * 512 / 2048 = 25.
                                            int percent = (int) (100 * current / total);
                                            result.t.setMessage(message);
                                            result.t.setProgress(percent);
                                            RongContext.getInstance().getEventBus().post(result.t);
                                        }
                                    }
                                },
                                finalMetaData);
                    }
                }
            };
            RongIMClient.getInstance().sendMediaMessage(message, pushContent, pushData, callback);
        }
    }

    /**
     * Lets an app-wide send listener rewrite or block the message; with no listener the message
     * passes through unchanged.
     */
    private io.rong.imlib.model.Message filterSendMessage(io.rong.imlib.model.Message message) {
        return RongContext.getInstance().getOnSendMessageListener() != null ?
                RongContext.getInstance().getOnSendMessageListener().onSend(message) : message;
    }

    /**
     * A send counts as done if there is no error, or if the listener's onSent says it dealt with
     * the error. Then only the message is posted, and only when its content class's MessageTag
     * flag has bit 1 set.
     */
    private void filterSentMessage(io.rong.imlib.model.Message message, RongIMClient.ErrorCode error) {
        boolean handle = false;
        if (RongContext.getInstance().getOnSendMessageListener() != null) {
            RongIM.SentMessageErrorCode sentMessageErrorCode = error != null ?
                    RongIM.SentMessageErrorCode.setValue(error.getValue()) : null;
            handle = RongContext.getInstance().getOnSendMessageListener().
                    onSent(message, sentMessageErrorCode);
        }
        if (error == null || handle) {
            if (message != null) {
                MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);
                if (messageTag != null && (messageTag.flag() & 1) == 1) {
                    RongContext.getInstance().getEventBus().post(message);
                }
            }
            return;
        }
        // For these seven membership, blacklist, mute and kick errors, a local notice with sender
        // id "rong" is inserted into the conversation. The chain below covers the same seven
        // codes, so warningMsg is always set.
        if (error.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION) || error.equals(RongIMClient.ErrorCode.NOT_IN_GROUP) || error.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM)
                || error.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST) || error.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP)
                || error.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM) || error.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
            InformationNotificationMessage warningMsg = null;
            if (error.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION))
                warningMsg = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_info_not_in_discussion));
            else if (error.equals(RongIMClient.ErrorCode.NOT_IN_GROUP))
                warningMsg = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_info_not_in_group));
            else if (error.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM))
                warningMsg = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_info_not_in_chatroom));
            else if (error.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST))
                warningMsg = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_rejected_by_blacklist_prompt));
            else if (error.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP))
                warningMsg = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_info_forbidden_to_talk));
            else if (error.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM))
                warningMsg = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_forbidden_in_chatroom));
            else if (error.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM))
                warningMsg = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_kicked_from_chatroom));
            RongIM.getInstance().insertMessage(message.getConversationType(), message.getTargetId(), "rong", warningMsg, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
                @Override
                public void onSuccess(io.rong.imlib.model.Message message) {

                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
        }
        // Any error not handled by the listener also posts a send-error event, under the same
        // bit-1 flag rule as success.
        MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);
        if (messageTag != null && (messageTag.flag() & 1) == 1) {
            RongContext.getInstance().getEventBus().post(new Event.OnMessageSendErrorEvent(message, error));
        }
    }

    /**
     * Attaches the sender's profile only when the IM context asks for it and the content has none
     * yet. It uses the current user's info, or the cached info for the current id, and leaves the
     * content unchanged if both are null.
     */
    private MessageContent setMessageAttachedUserInfo(MessageContent content) {
        if (RongContext.getInstance().getUserInfoAttachedState() && content.getUserInfo() == null) {
            String id = RongIM.getInstance().getCurrentUserId();
            UserInfo userInfo = RongContext.getInstance().getCurrentUserInfo();
            if (userInfo == null) {
                userInfo = RongUserInfoManager.getInstance().getUserInfo(id);
            }
            if (userInfo != null) {
                content.setUserInfo(userInfo);
            }
        }
        return content;
    }

    /**
     * Shows a dialog whose only option is delete; the second item and its divider are hidden.
     */
    private void listdialog_file() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        // show() comes before setContentView because the dialog's window content is only set up
        // after it has been shown.
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_list);
        TextView title;
        TextView item1;
        TextView item2;
        item1 = (TextView) window.findViewById(R.id.item1);
        item2 = (TextView) window.findViewById(R.id.item2);
        window.findViewById(R.id.item2_devide).setVisibility(View.GONE);
        title = (TextView) window.findViewById(R.id.title);
        item1.setText("删除");
        item2.setVisibility(View.GONE);
        title.setText(R.string.attach_file);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWhenFileDeleteClick();
                dlg.dismiss();
            }
        });

    }

    /**
     * Sends request 290 with the token, group id and selFile's web path as file_url. The row
     * leaves the list only in the success callback.
     */
    private void doWhenFileDeleteClick() {
        String get_url = addSysWebService("system_service.php?action=remove_workgroup_file");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getLoginUser().getToken());
        params.put("workgroup_id", groupinfo.getGroup_id());
        params.put("file_url", selFile.getWebPath());
        getDataFromServer(new HttpRequest(290, get_url, params) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws RequestException {
                        return new BaseResult(json);
                    }
                };
            }
        });
    }

    /**
     * Passing an empty status reaches the final branch of setSendingStatus, which hides the
     * banner.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            setSendingStatus("");
        }
    };

    /**
     * Only "fail", "sending" and "success" show the banner; any other value, including "", hides
     * it. Success alone schedules an auto-hide after 1500 ms, so fail and sending stay visible
     * until the next status change.
     */
    private void setSendingStatus(String status) {
        if ("fail".equals(status)) {
            sendstatuslay.setBackgroundColor(0xffffadad);
            sendstatuslay.setVisibility(View.VISIBLE);
            sendstatusimg.setImageResource(R.drawable.send_fail_smallicon);
            sendstatusimg.setVisibility(View.VISIBLE);
            sendstatustxt.setText("上传失败");
        } else if ("sending".equals(status)) {
            sendstatuslay.setBackgroundColor(0xffff9310);
            sendstatuslay.setVisibility(View.VISIBLE);
            sendstatusimg.setVisibility(View.GONE);
            sendstatustxt.setText("上传文件...");
        } else if ("success".equals(status)) {
            sendstatuslay.setBackgroundColor(0xff12b594);
            sendstatuslay.setVisibility(View.VISIBLE);
            sendstatusimg.setImageResource(R.drawable.send_sccucess_icon);
            sendstatusimg.setVisibility(View.VISIBLE);
            sendstatustxt.setText("上传成功");
            mHandler.postDelayed(runnable, 1500);
        } else {
            sendstatuslay.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a single-button notice in the shared dialog field; its OK button dismisses whatever
     * dlg holds at the time of the click.
     */
    public void showAskDialog(String message) {
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);
        Window window = dlg.getWindow();
        // 设置窗口的内容页面
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_ok);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText(message);
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }
}
