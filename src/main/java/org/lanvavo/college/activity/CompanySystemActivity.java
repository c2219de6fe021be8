/*
 * Shows a work group's rule entries, each an image with a title and a poster, and lets the user
 * add, search, view and delete them. getRulesList fetches the list, and its response (request id
 * 329) lands in callBackForServerSucess, which stores ruleImages and refreshes the adapter through
 * fillFilesList. Adding runs in a fixed order: the add button opens a name input, nextstep opens
 * an image picker, onActivityResult resolves the file path, the image is uploaded to object
 * storage, and its object key is posted by addCompanyRules (id 328), after which the list reloads.
 * Search filters ruleImages into searchList, and the click and long-click handlers index into
 * searchList, so they refill it from ruleImages whenever no search is active. A local broadcast
 * triggers reloads, and each reload broadcasts the rule count.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.photopicker.activity.PictureSelActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.rong.message.FileMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.CompanySysAdapter;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.RuleImage;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.ImageUtils;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class CompanySystemActivity extends BaseCompatActivity {
    /**
     * Holds whichever dialog was built last; listdialog and showAskDialog both reassign it, and
     * their button listeners dismiss through this field.
     */
    private AlertDialog dlg;
    private ProgressBar progressbar;
    private ImageButton right, back;
    private View inputlayout, showlistlay;//文件列表
    private XRecyclerView mRecyclerView;
    private String groupid;
    private Group groupinfo;
    /**
     * Full server list, replaced on each id 329 response; searching, clicks and deletes read it
     * and assume a list has already arrived.
     */
    ArrayList<RuleImage> ruleImages;
    private CompanySysAdapter fileAdapter;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private TextView emptyView, title, nextstep;
    private View emptyLayoutView;
    private EditText exittxt, inputname;//文件搜索框
    private BroadcastReceiver mReceiver;
    private ArrayList<RuleImage> allFilesList=new ArrayList<>(),searchFilesList=new ArrayList<>();//所有数据
    /**
     * True while the search box holds non-empty text; it decides whether handlers rebuild
     * searchList from ruleImages or keep the filtered list.
     */
    private boolean isSearchStatus = false;
    private ArrayList<SimpleUser> userList;

    private View sendstatuslay;
    private ImageView sendstatusimg;
    private TextView sendstatustxt;
    /**
     * Created on the main thread and used only to hide the status banner 1500 ms after a
     * successful add.
     */
    private Handler mHandler = new Handler();
    private boolean fileCanDelete = false;
    /**
     * Refilled from the adapter on each item click and read in parallel with searchList, index by
     * index.
     */
    private ArrayList<ImageView> allImageView = new ArrayList<>();
    /**
     * The list the adapter shows after a search or a delete; positions taken from item tags index
     * into it.
     */
    private ArrayList<RuleImage> searchList = new ArrayList<>();
    /**
     * Position of the long-pressed row within searchList, kept until the delete response so the
     * same entry is removed locally; -1 means nothing is selected.
     */
    private int delPosition = -1;
    private RuleImage selFile;
    /**
     * Filters again on every keystroke, so clearing the box back to empty ends search mode.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The full current text is passed each time, so each call filters from scratch.
            SearchDataChange(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companysystem);
        // Starts the first load; the response is handled in callBackForServerSucess under id 329.
        getRulesList();
        // The action string must match the one checked in handleEvent; a broadcast with it asks
        // this screen to reload.
        mFilter = new IntentFilter("org.lanvavo.college.update_workgroup_rules");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        // Registered with the local broadcast manager, so only broadcasts sent inside the app
        // reach it; onDestroy unregisters it.
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    /**
     * Reloads when the action matches and isNull reports a workgroup_id extra as present; the
     * value is not compared with groupid, so this screen reloads its own group either way.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.college.update_workgroup_rules".equals(action)) {
            String workgroup_id = intent.getStringExtra("workgroup_id");
            if (!isNull(workgroup_id)) {
                getRulesList();
            }
        }

    }

    /**
     * Posts the rule title, the uploaded object key as images, and the byte size as decimal text
     * (20480 becomes "20480"); the reply is wrapped in a BaseResult and routed as id 328.
     */
    public void addCompanyRules(String title,String images,long size) {
        String path = addSysWebService("webservice.php?m=Webservice&c=Company&a=add_rules");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("workgroup_id", groupid);
        params.put("title", title);
        params.put("images", images);
        params.put("file_size", size+"");
        params.put("v", getVersionString());
        // Id 328 routes the response to the case that shows the success banner and reloads the
        // list.
        HttpRequest request = new HttpRequest(328, path, params) {

            @Override
            public Object parse(JSONObject v) throws RequestException {
                return new MResult<BaseResult>(v) {

                    @Override
                    public BaseResult parse(JSONObject v)
                            throws RequestException {
                        return new BaseResult(v);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    /**
     * Sends the groupid read from the intent; each object in the reply's list is parsed into a
     * RuleImage.
     */
    public void getRulesList() {
        String path = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_rules_list");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("workgroup_id", groupid);
        params.put("v", getVersionString());
        // Id 329 routes the response to the case that replaces ruleImages.
        HttpRequest request = new HttpRequest(329, path, params) {

            @Override
            public Object parse(JSONObject v) throws RequestException {
                return new MResult<RuleImage>(v) {

                    @Override
                    public RuleImage parse(JSONObject v)
                            throws RequestException {
                        return new RuleImage(v);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult data) {
        // Dispatches on the id given when each request was built; ids without a case are ignored.
        switch (request.getId()) {
            case 328:
                setSendingStatus("success");
                ToastUtils.showLongToast(mContext,"添加成功！");
                // Reloads rather than inserting locally, so the new rule appears with the fields
                // the server returns.
                getRulesList();
                break;
            case 329:
                // Clears the refresh indicator in case a pull-to-refresh started this load.
                mRecyclerView.refreshSuccess();
                progressbar.setVisibility(View.GONE);
                // This replaces ruleImages with a new list, so an active search is applied again
                // to refill searchList from it.
                ruleImages = ((MResult<RuleImage>) data).getObjects();
              // Shows the full list first; the re-filter below replaces it when a search is
              // active.
              fillFilesList();
                if (isSearchStatus) {
                    SearchDataChange(exittxt.getText().toString());
                }
                break;
            // Delete response: the entry is removed from the local lists, located by delPosition,
            // instead of reloading.
            case 350:
                progressbar.setVisibility(View.GONE);
                // Outside search, searchList was copied from ruleImages at long press, so
                // delPosition indexes ruleImages directly; position 2 removes the third rule.
                if (!isSearchStatus) {
                    if (delPosition != -1) {
                        ruleImages.remove(delPosition);
                    }
                    searchList.clear();
                    searchList.addAll(ruleImages);
                } else {
                    // During search, delPosition indexes searchList, so the entry is looked up
                    // there, removed from ruleImages by object, then removed from searchList by
                    // position.
                    if (delPosition != -1) {
                        RuleImage u = searchList.get(delPosition);
                        ruleImages.remove(u);
                        searchList.remove(delPosition);
                        // When the last match is deleted, the view falls back to all rules while
                        // the search text stays in the box.
                        if (searchList.size()==0){
                            searchList.clear();
                            searchList.addAll(ruleImages);
                        }
                    }
                }
                    // After a delete, the adapter shows searchList on both branches.
                    fileAdapter.setFilesList(searchList);
                    fileAdapter.notifyDataSetChanged();
                break;
        }
    }
    /**
     * Creates the adapter on first call, wiring the click and long-click listeners; later calls
     * only swap its data. It then sizes the search bar and broadcasts the count.
     */
    private void fillFilesList(){
        if (fileAdapter == null) {
            fileAdapter = new CompanySysAdapter(this, itemClicklistener,itemLongClickListener);
            fileAdapter.setFilesList(ruleImages);
            mRecyclerView.setAdapter(fileAdapter);
        } else {
            fileAdapter.setFilesList(ruleImages);
            fileAdapter.notifyDataSetChanged();
        }
        if (ruleImages.isEmpty()){
            // Zero-size layout params hide the search bar; setListener starts it this way, so it
            // appears only once a non-empty list loads.
            findViewById(R.id.app_bar).setLayoutParams(new CoordinatorLayout.LayoutParams(0,0));
        }else {
            // Full width, height from the search_lay_h dimension.
            findViewById(R.id.app_bar).setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.search_lay_h)));
        }
        send_depart_num();
    }

    /**
     * Broadcasts the rule count with this groupid; a null list is sent as 0.
     */
    private void send_depart_num() {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.company.rulenum");
        intent.putExtra("num", ruleImages != null ? ruleImages.size() : 0);
        intent.putExtra("workgroup_id", groupid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult data) {
        switch (request.getId()) {
            case 1:
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        log_w("onDestroy  ---");

        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        if (inputlayout.getVisibility() == View.VISIBLE) {
            inputlayout.setVisibility(View.GONE);
            showlistlay.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
            title.setText("制度");
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        showlistlay = findViewById(R.id.showlistlay);
        progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
        mRecyclerView = (XRecyclerView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.emptyview);
        emptyLayoutView = findViewById(R.id.empty_layout);
        mRecyclerView.setEmptyView(emptyLayoutView);
        exittxt = (EditText) findViewById(R.id.exittxt);

        sendstatuslay = findViewById(R.id.sendstatuslay);
        sendstatusimg = (ImageView) findViewById(R.id.sendstatusimg);
        sendstatustxt = (TextView) findViewById(R.id.sendstatustxt);
        inputlayout = findViewById(R.id.inputlayout);
        inputname = (EditText) findViewById(R.id.inputname);
        nextstep = (TextView) findViewById(R.id.nextstep);
    }

    @Override
    protected void getExras() {
        groupinfo = mIntent.getParcelableExtra("groupinfo");
        userList = mIntent.getParcelableArrayListExtra("groupmembers");
        groupid = mIntent.getStringExtra("groupid");
    }

    @Override
    protected void setListener() {
        title.setText("制度");
        right.setImageResource(R.drawable.chat_add);

        // Loading more is off; onLoadMore below only completes at once because the whole list
        // comes in one request.
        mRecyclerView.setLoadingMoreEnabled(false);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving name-entry mode restores the list, the add button and the list title.
                if (inputlayout.getVisibility()==View.VISIBLE){
                    inputlayout.setVisibility(View.GONE);
                    right.setVisibility(View.VISIBLE);
                    showlistlay.setVisibility(View.VISIBLE);
                    title.setText("制度");
                }else  finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doWhenGroupAddFileBtnClick();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // Pull-to-refresh reloads the whole list through the same id 329 path.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            public void onRefresh() {
                getRulesList();
            }

            public void onLoadMore() {
                mRecyclerView.loadmoreComplete();
            }
        });

        nextstep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name is only checked here; the text sent with the rule is read again from
                // inputname after the upload finishes, and not trimmed.
                String name  = inputname.getText().toString().trim();
                if (isNull(name)){
                    ToastUtils.showLongToast(mContext,"请输入制度名称！");
                }else {
                    showPopupMenu();
                }
            }
        });

        exittxt.addTextChangedListener(watcher);
        // The search bar starts collapsed until fillFilesList sees a non-empty list.
        findViewById(R.id.app_bar).setLayoutParams(new CoordinatorLayout.LayoutParams(0,0));
    }

    /**
     * 根据关键词查询数据源
     */
    private void SearchDataChange(String str) {
        // subLength stays 0, so indexOf scans whole strings: a plain case-sensitive substring
        // match on title or nickname, e.g. "plan" matches "Q3 plan" but not "Plan".
        int subLength = 0;
        // For an empty query the loop below adds every rule, since indexOf("") returns 0, so
        // searchList ends equal to ruleImages.
        if (str.isEmpty()) {
            isSearchStatus = false;
        } else {
            isSearchStatus = true;
        }
        searchList.clear();
        for (int i = 0; i < ruleImages.size(); i++) {
           RuleImage u = ruleImages.get(i);
           String title = u.getTitle();
           String userNick = u.getUserNick();
            if (title.indexOf(str, subLength) != -1 || userNick.indexOf(str, subLength) != -1) {
                searchList.add(u);
            }
        }
        // No match swaps the empty view to the no-result text. The adapter shows the filtered
        // list either way, so no match shows no rows.
        if (searchList.size() == 0) {
            emptyView.setText(R.string.nosearch_content);
            mRecyclerView.setEmptyView(emptyView);
            emptyLayoutView.setVisibility(View.GONE);
            fileAdapter.setFilesList(searchList);
            fileAdapter.notifyDataSetChanged();
        } else {
            // Restores the default empty layout and hides the no-result text.
            mRecyclerView.setEmptyView(emptyLayoutView);
            emptyView.setVisibility(View.GONE);
            fileAdapter.setFilesList(searchList);
            fileAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Rebuilt on each item click as the picture list handed to the viewer.
     */
    ArrayList<ImageInfos> imageInfoses = new ArrayList<>();

    /**
     * The row position comes from the view's R.id.index tag.
     */
    View.OnClickListener itemClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doWhenFileItemClick(view, (Integer) view.getTag(R.id.index));
        }
    };
    View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return doWhenFileItemLongClick(view, (Integer) view.getTag(R.id.index));
        }
    };
    /**
     * Matched in onActivityResult to pick up the chosen image.
     */
    private final int PIC_SEL_REQUEST_CODE = 100;
    private void showPopupMenu() {
        Intent in = new Intent(mappContext, PictureSelActivity.class);
        // Limits the picker to one image, so one upload per rule; dealImages still loops over
        // whatever list comes back.
        in.putExtra("maxselnum", 1);
        startActivityForResult(in, PIC_SEL_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }
    /**
     * 列表项点击
     *
     */
    private void doWhenFileItemClick(View view, int position) {
        setSelFile(position);
    }

    /**
     * Pairs the adapter's image view at each index with the image string of the rule at that
     * index, then opens the viewer at the clicked position; the adapter's view list needs at least
     * searchList.size() entries.
     */
    private void setSelFile(int position) {
        // Outside search, searchList is refilled so positions line up with the full list.
        if (!isSearchStatus) {
            searchList.clear();
            searchList.addAll(ruleImages);
        }
        imageInfoses.clear();
        allImageView = fileAdapter.getAllImageView();
        for (int i = 0; i < searchList.size(); i++) {
            imageInfoses.add(getImageInfos(allImageView.get(i), searchList.get(i).getImage_str(), ""));
        }
        startToShowPicAnimationActivity(position, imageInfoses);
    }

    /**
     * 列表某项被长按
     *
     */
    private boolean doWhenFileItemLongClick(View view, int position) {
        // Stored before the dialog opens so the later id 350 response removes the same row.
        this.delPosition = position;
        if (!isSearchStatus) {
            searchList.clear();
            searchList.addAll(ruleImages);
        }
        String file_id = searchList.get(position).getId();
        if (groupinfo.getAdmin_flag() == 0) {
            if (searchList.get(position).getPostUID().equals(getCurrentUser().getId())) {
                listdialog(file_id);
            } else {
                showAskDialog("没有权限删除该文件");
            }
        } else {
            listdialog(file_id);
        }
        return true;
    }

    /**
     * 添加文件
     *
     */
    private void doWhenGroupAddFileBtnClick() {
        right.setVisibility(View.INVISIBLE);
        inputlayout.setVisibility(View.VISIBLE);
        showlistlay.setVisibility(View.GONE);
        title.setText("设置制度名称");
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {

        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {

        }
    }

    @Override
    public void finish() {
        super.finish();
        mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PIC_SEL_REQUEST_CODE:
                    right.setVisibility(View.VISIBLE);
                    inputlayout.setVisibility(View.GONE);
                    showlistlay.setVisibility(View.VISIBLE);
                    title.setText("制度");
                    // sendOrigin decides whether the original file or a scaled copy is uploaded.
                    boolean isOrigin = data.getBooleanExtra("sendOrigin", false);
                    ArrayList<Uri> uris = data
                            .getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
                    dealImages(uris, isOrigin);
                    break;
            }
        }
    }

    /**
     * Turns each Uri into a file path: file-scheme Uris give their path directly, others are
     * queried for the MediaStore DATA column of the first row.
     */
    private void dealImages(List<Uri> uris, boolean origin) {
        if (uris == null || uris.size() == 0) {
            return;
        }
        for (Uri uri : uris) {
            String scheme = uri.getScheme();
            if (scheme.startsWith("file")) {
                editImage(uri.getPath(), origin);
            } else {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri,
                        filePathColumn, null, null, null);
                int columnIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                editImage(cursor.getString(columnIndex), origin);
            }
        }
    }

    /**
     * Path of the file last prepared for upload; onSuccess reads it to get the size, so it must
     * still point to the uploaded file when the callback runs.
     */
    String tempPath;

    /**
     * With origin false the image goes through ImageUtils.getScaledImage, and the returned path is
     * what gets uploaded.
     */
    private void editImage(String path, boolean origin) {
        if (origin) {
            tempPath = path;
        } else {
            tempPath = ImageUtils.getScaledImage(mappContext, path);
        }
        sendOssFile_reply_img(tempPath);
    }

    /**
     * Stops with a toast when there is no network; otherwise shows progress and uploads under the
     * "rules/" prefix, and success chains into addCompanyRules.
     */
    private void sendOssFile_reply_img(String path) {
        if (!hasNetWork()) {
            ToastUtils.showLongToast(mappContext, "无网络连接，请检查网络设置");
            return;
        }
        showProgressDialog(R.string.uploading);
        sendFileToOss("rules/", path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request,
                                  PutObjectResult result) {
                log_w("send file ok");
                cancelProgressDialog();
                // The object key names the stored file and is sent as the images parameter.
                String object_key = request.getObjectKey();
                // Size is read from the local file at tempPath, so a scaled upload reports the
                // scaled copy's bytes, e.g. 20480 rather than the original's size.
                FileMessage obtain = FileMessage.obtain(Uri.parse("file://"
                        + tempPath));
                long filesize = obtain.getSize();
                String name = inputname.getText().toString();
                addCompanyRules(name, object_key,filesize);
            }

            @Override
            public void onFailure(PutObjectRequest request,
                                  ClientException clientException,
                                  ServiceException serviceException) {
                cancelProgressDialog();
                // The toast is posted through runOnUiThread so it runs on the main thread
                // whichever thread calls onFailure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLongToast(mContext, "无网络连接，请检查网络设置");
                    }
                });
                if (clientException != null) {
                    log_w("clientExcepion =" + clientException.getMessage());
                }
                if (serviceException != null) {
                    log_w("serviceException =" + serviceException.getMessage());
                }
            }
        });
    }
    // 列表点击删除文件对话框
    protected void listdialog(String id) {
        // Confirm dialog: ok dismisses and sends the delete for this id; cancel or an outside
        // touch closes it and leaves delPosition set until the next long press.
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);
        Window window = dlg.getWindow();
        // 设置窗口动画
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my2);
        ((TextView) window.findViewById(R.id.msg)).setText("确定删除该制度？");
        ((TextView) window.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();

            }
        });

        ((TextView) window.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                doWhenFileDeleteClick(id);
            }
        });

    }

    /**
     * 删除指定制度
     *
     */
    private void doWhenFileDeleteClick(String file_id) {
        // The progress bar shown here is hidden in the id 350 success case.
        progressbar.setVisibility(View.VISIBLE);
        String path = addSysWebService("webservice.php?m=Webservice&c=Company&a=remove_rules");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("rules_id", file_id);
        params.put("v", getVersionString());
        HttpRequest request = new HttpRequest(350, path, params) {

            @Override
            public Object parse(JSONObject v) throws RequestException {
                return new MResult<BaseResult>(v) {

                    @Override
                    public BaseResult parse(JSONObject v)
                            throws RequestException {
                        return new BaseResult(v);
                    }
                };
            }
        };
        getDataFromServer(request);
    }
    /**
     * 设置执行状态背景色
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
     * Passes "" so setSendingStatus takes its else branch and hides the banner.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setSendingStatus("");
        }
    };
    /**
     * 系统提示框
     */
    public void showAskDialog(String msg) {
        // Single-button message dialog; it reuses dlg, so it replaces the reference to any dialog
        // built earlier.
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_ok);
        ((TextView) window.findViewById(R.id.msg)).setText(msg);
        ((TextView) window.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }
}
