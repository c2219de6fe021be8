/*
 * Shows the stored files of one parent record and opens a tapped one. onCreate loads every
 * QyxyFile whose parentId matches the intent extra and hands the list to a FilesDownedAdapter,
 * which stores each row's file as its view tag. A tap reads that tag: link items open in
 * CommonWebActivity, and local files go to a chooser of other apps that can view them, with this
 * app's own handlers left out.
 */
package org.lanvavo.college.qyxy;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import xtom.frame.util.MimeUtil;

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
import xtom.frame.util.ToastUtils;

/**
 * 已下载文件界面
 */
public class FilesDownedActivity extends BaseCompatActivity{

    private ImageButton back;
    private TextView title;
    private Button right;

    protected RecyclerView mRecyclerView;

    /**
     * Read from the "parentId" intent extra in getExras and used as the database filter.
     */
    private String parentId;

    private String titlestr;

    private List<QyxyFile> qyxyFiles;

    private FilesDownedAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qyxy_filesdown);

        // Needs parentId and mRecyclerView already filled by getExras and findView before this
        // runs.
        getDownFiles();

        filllist();
    }

    private void getDownFiles(){

        // Returns every file of the parent, whether finished or not; the query has no finish
        // filter.
        qyxyFiles = LitePal.where("parentId = ?",parentId).find(QyxyFile.class);

    }

    private void filllist(){
        // The first call builds the adapter and layout manager; later calls swap in the list and
        // redraw all rows.
        if (adapter == null){
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter =  new FilesDownedAdapter(qyxyFiles);
            adapter.setInfoOnClickListener(infoOnClickListener);
            mRecyclerView.setAdapter(adapter);
        }else{

            adapter.setQyxyFiles(qyxyFiles);
            adapter.notifyDataSetChanged();
        }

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
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
    }

    @Override
    protected void getExras() {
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

    private View.OnClickListener infoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            log_w("onClick 111");
            // The adapter stores each row's QyxyFile as the item view's tag.
            QyxyFile qyxyFile = (QyxyFile) v.getTag();
            openFile(qyxyFile);
        }
    };

    private void openFile(QyxyFile qyxyFile){
        if ("url".equals(qyxyFile.getType())){
            String url = qyxyFile.getWebpath();
            Intent it = new Intent(mappContext, CommonWebActivity.class);
            it.putExtra("weburl", url);
            startActivity(it);
        }else{
            // The MIME type is derived from the local path; the probe intent and each targeted
            // intent use the same file Uri and type.
            String mimeType = MimeUtil.getMimeType(qyxyFile.getLocal_path());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String p = qyxyFile.getLocal_path();
            intent.setDataAndType(Uri.fromFile(new File(p)), mimeType);

            PackageManager pm = getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            // If no activity can handle the type at all, nothing happens and no toast is shown.
            if (!list.isEmpty()) {
                List<Intent> targetedShareIntents = new ArrayList<Intent>();

                // 排除本应用，只让其他应用打开
                for (ResolveInfo resolveInfo : list) {

                    Intent targeted = new Intent(Intent.ACTION_VIEW);
                    targeted.setDataAndType(Uri.fromFile(new File(p)), mimeType);

                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // Any package name that contains the app's package prefix is skipped, so this
                    // app's own handlers are left out.
                    if(activityInfo.packageName.contains("org.lanvavo.college")){
                        continue;
                    }
                    targeted.setPackage(activityInfo.packageName);
                    targetedShareIntents.add(targeted);
                }
                if (targetedShareIntents.size() != 0){
                    // The first remaining intent becomes the chooser's main target and the rest
                    // become extra initial intents. With three handlers, one of them this app's,
                    // the chooser gets one main target and one extra.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "选择打开方式");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
                    startActivity(chooserIntent);
                }else{
                    ToastUtils.showLongToast(this,"没有可选程序");
                }

            }
        }
    }
}
