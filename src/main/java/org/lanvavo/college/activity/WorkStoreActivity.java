/*
 * Shows a list of stored work categories, each with a count suffixed by 条 and a preview of its
 * latest item, and opens the matching screen when a row is tapped. Starting counts and previews
 * come from intent extras. Later changes arrive as WorkStoreEvent posts on the main thread, and
 * each one overwrites the fields and views for its type. The sign row is different: it reads a
 * count and title cached in Prefs under keys ending in the current user id. onCreate shows the
 * cached values first, then asks the server for new ones, which callBackForServerData stores and
 * redraws.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.WorkStoreEvent;
import org.lanvavo.college.mediaaccount.activity.FansAttentionWebActivity;
import org.lanvavo.college.qyxy.CompanySchoolDownActivity;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.util.YearReportUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.http.HttpRequest;

public class WorkStoreActivity extends BaseCompatActivity {
    /**
     * Tappable rows, each routed through storeClickListener, except search_lay, which has its own
     * listener.
     */
    private View search_lay;
    private View task_store_lay;
    private View approve_store_lay;
    private View report_store_lay;
    private View note_store_lay;
    private View sign_store_lay;
    private View gonggao_store_lay;
    private View vote_store_lay;
    private View download_lay;
    private View collection_lay;
    private View care_lay;
    private View history_lay;
    /**
     * Per-category item counts. They start from intent extras (default 0) and are replaced by
     * WorkStoreEvent updates. A count of 0 or below hides that category's preview line.
     */
    private int mnote_num;
    private int mtask_num;
    private int mapprove_num;
    private int mreport_num;
    private int mokr_num;
    private int mgg_num;
    private int mvote_num;
    /**
     * Preview text of the latest item per category. It is null when the intent lacks the extra,
     * and it is only shown while the matching count is above 0.
     */
    private String mlast_note_str;
    private String mlast_task_str;
    private String mlast_approve_str;
    private String mlast_report_str;
    private String mlast_okr_str;
    private String mlast_vote_str;
    private String mlast_gg_str;
    private View okr_store_lay;
    /**
     * Count labels, always written as the number followed by 条, for example 3 gives "3条".
     */
    private TextView notenum;
    private TextView reportnum;
    private TextView signnum;
    private TextView approvenum;
    private TextView tasknum;
    private TextView okrnum;
    private TextView gonggaonum;
    private TextView votenum;
    /**
     * Preview lines for each category's latest item, shown or hidden by the matching count.
     */
    private TextView note_store_content;
    private TextView task_store_content;
    private TextView approve_store_content;
    private TextView sign_store_content;
    private TextView report_store_content;
    private TextView okr_store_content;
    private TextView gonggao_store_content;
    private TextView vote_store_content;
    /**
     * Divider views that showInfo always makes visible.
     */
    private View note_devide_img;
    private View task_devide_img;
    private View approve_devide_img;
    private ImageButton button_today;
    private TextView exportBtn;
    private ImageView review2018Iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. After super.onCreate, showInfo reads the views
        // and counts that findView and getExras fill, so those must have run by this point or the
        // view fields are still null. The EventBus registration comes after showInfo, so events
        // posted earlier are not received by this instance.
        setContentView(R.layout.activity_workstore);
        super.onCreate(savedInstanceState);
        showInfo();
        getWorkGroupSignNum();
        EventBus.getDefault().register(this);
        YearReportUtil.getInstance().showYearReportOrNot(mContext, review2018Iv);

    }

    @Override
    protected boolean onKeyBack() {
        // overridePendingTransition must follow finish to replace the default exit animation. Here
        // the current screen slides out to the left and no enter animation plays.
        finish();
        //关闭窗体动画显示
        overridePendingTransition(R.anim.none, R.anim.left_out);
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        // Every lookup here must succeed in activity_workstore. setListener and showInfo
        // dereference these fields without null checks.
        button_today = (ImageButton) findViewById(R.id.button_today);
        exportBtn = (TextView) findViewById(R.id.exportbtn);
        note_store_lay = findViewById(R.id.note_store_lay);
        task_store_lay = findViewById(R.id.task_store_lay);
        approve_store_lay = findViewById(R.id.approve_store_lay);
        sign_store_lay = findViewById(R.id.sign_store_lay);
        report_store_lay = findViewById(R.id.report_store_lay);
        okr_store_lay = findViewById(R.id.okr_store_lay);
        vote_store_lay = findViewById(R.id.vote_store_lay);
        gonggao_store_lay = findViewById(R.id.gonggao_store_lay);
        download_lay = findViewById(R.id.download_lay);
        collection_lay = findViewById(R.id.collection_lay);
        care_lay = findViewById(R.id.care_lay);
        history_lay = findViewById(R.id.history_lay);
        note_store_content = (TextView) findViewById(R.id.notecontent);
        task_store_content = (TextView) findViewById(R.id.taskcontent);
        approve_store_content = (TextView) findViewById(R.id.approvecontent);
        sign_store_content = (TextView) findViewById(R.id.signcontent);
        report_store_content = (TextView) findViewById(R.id.reportcontent);
        okr_store_content = (TextView) findViewById(R.id.okrcontent);
        gonggao_store_content = (TextView) findViewById(R.id.gonggaocontent);
        vote_store_content = (TextView) findViewById(R.id.votecontent);
        notenum = (TextView) findViewById(R.id.notenum);
        tasknum = (TextView) findViewById(R.id.tasknum);
        signnum = (TextView) findViewById(R.id.signnum);
        approvenum = (TextView) findViewById(R.id.approvenum);
        reportnum = (TextView) findViewById(R.id.reportnum);
        okrnum = (TextView) findViewById(R.id.okrnum);
        gonggaonum = (TextView) findViewById(R.id.gonggaonum);
        votenum = (TextView) findViewById(R.id.votenum);
        note_devide_img = findViewById(R.id.note_devide_img);
        task_devide_img = findViewById(R.id.task_devide_img);
        approve_devide_img = findViewById(R.id.approve_devide_img);
        search_lay = findViewById(R.id.search_lay);
        review2018Iv = (ImageView) findViewById(R.id.review2018Iv);
    }

    @Override
    protected void getExras() {
        // Missing int extras fall back to 0, which hides that category's preview. Missing string
        // extras give null.
        mnote_num = getIntent().getIntExtra("mnote_num", 0);
        mtask_num = getIntent().getIntExtra("mtask_num", 0);
        mapprove_num = getIntent().getIntExtra("mapprove_num", 0);
        mreport_num = getIntent().getIntExtra("mreport_num", 0);
        mokr_num = getIntent().getIntExtra("mokr_num", 0);
        mgg_num = getIntent().getIntExtra("mgg_num", 0);
        mvote_num = getIntent().getIntExtra("mvote_num", 0);
        mlast_note_str = getIntent().getStringExtra("mlast_note_str");
        mlast_task_str = getIntent().getStringExtra("mlast_task_str");
        mlast_approve_str = getIntent().getStringExtra("mlast_approve_str");
        mlast_report_str = getIntent().getStringExtra("mlast_report_str");
        mlast_okr_str = getIntent().getStringExtra("mlast_okr_str");
        mlast_vote_str = getIntent().getStringExtra("mlast_vote_str");
        mlast_gg_str = getIntent().getStringExtra("mlast_gg_str");
    }

    @Override
    protected void setListener() {
        // All these rows share one listener that dispatches on the view id. storeClickListener is
        // a field initializer, so it is already set when this runs.
        note_store_lay.setOnClickListener(storeClickListener);
        task_store_lay.setOnClickListener(storeClickListener);
        approve_store_lay.setOnClickListener(storeClickListener);
        sign_store_lay.setOnClickListener(storeClickListener);
        report_store_lay.setOnClickListener(storeClickListener);
        okr_store_lay.setOnClickListener(storeClickListener);
        exportBtn.setOnClickListener(storeClickListener);
        gonggao_store_lay.setOnClickListener(storeClickListener);
        vote_store_lay.setOnClickListener(storeClickListener);
        download_lay.setOnClickListener(storeClickListener);
        collection_lay.setOnClickListener(storeClickListener);
        care_lay.setOnClickListener(storeClickListener);
        history_lay.setOnClickListener(storeClickListener);

        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SearchWorkActivity.class);
                // The from_firstpage flag tells SearchWorkActivity which entry point opened it.
                intent.putExtra("from_firstpage", true);
                startActivity(intent);
            }
        });
        button_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The today button reuses the back-key path, so it finishes with the same
                // slide-out animation.
                onKeyBack();
            }
        });

        // Posting defers the work until the view has been laid out, so getWidth returns the real
        // width rather than 0.
        review2018Iv.post(new Runnable() {
            @Override
            public void run() {
                // Sizes the image to the view's width while keeping the bitmap's aspect ratio.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.review_2018);
                final Bitmap bitmap = bitmapDrawable.getBitmap();
                review2018Iv.setImageBitmap(bitmap);
                int bitmapHeight = bitmap.getHeight();
                int bitmapWidth = bitmap.getWidth();
                int viewWidth = review2018Iv.getWidth();

                // The 0.10 factors cancel, so scale is viewWidth / bitmapWidth. For example, a
                // 1080-wide view and a 540x200 bitmap give scale 2.0 and a height of 400.
                float scale = (float) (viewWidth * 0.10) / (float) (bitmapWidth * 0.10);
                int viewHeight = (int) (bitmapHeight * scale);

                ViewGroup.LayoutParams params = review2018Iv.getLayoutParams();
                params.height = viewHeight;
                review2018Iv.setLayoutParams(params);
            }

        });
        review2018Iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YearReportUtil.getInstance().goToReportDetial(mContext);

            }
        });
    }

    /**
     * Toggles the year-review banner. GONE also removes its space from the layout, unlike
     * INVISIBLE.
     */
    public void review2018IsShow(boolean b) {
        if (b) {
            review2018Iv.setVisibility(View.VISIBLE);
        } else {
            review2018Iv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. Without it EventBus keeps a reference to this
        // destroyed activity and may deliver events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取小组考勤数量
     */
    private void getWorkGroupSignNum() {
        // The request id 372 used below is the same id that callBackForServerData switches on to
        // recognise this reply.
        String url = addWebSignService("statistics/team/gzk");
        // Common sign parameters are built for the same path as the URL, and then the current
        // user's id is added.
        HashMap<String, String> datas = BaseUtil.setSignCommonData(new HashMap<String, String>(), "statistics/team/gzk");
        datas.put("user_id", getCurrentUser().getId());
        getDataFromServer(new HttpRequest(372, url, datas) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                // The reply is parsed into an MResult wrapping a BaseResult. The sign count itself
                // is read from the raw result string in callBackForServerData.
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json2) throws RequestException {
                        return new BaseResult(json2);
                    }
                };
            }
        });
    }

    public String addWebSignService(String url) {
        // The relative path is appended to a fixed base, for example "statistics/team/gzk" becomes
        // the base followed by that path.
        return "http://kaoqin.example/" + url;
    }

    @Override
    public void callBackForServerData(HttpRequest request, String result) {
        // Only the reply to request 372 is handled. Other ids are ignored.
        switch (request.getId()) {

            case 372:
                try {
                    // If the reply has no "data" object, getJSONObject throws, and the
                    // JSONException is only printed. In that case the cached values and the sign
                    // row stay as they were.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    // A missing "nums" key stores 0, so a reply without a count clears the cached
                    // number instead of keeping the previous one.
                    if (jsonObject.has("nums")) {
                        int nums = jsonObject.getInt("nums");
                        // The key ends in the user id, so each user signed in on the device has
                        // their own cached count.
                        Prefs.putInt(mappContext, "store_att_his" + getCurrentUser().getId(), nums);
                    } else {
                        Prefs.putInt(mappContext, "store_att_his" + getCurrentUser().getId(), 0);
                    }

                    // isNull on JSONObject is true both when "name" is absent and when it is JSON
                    // null, and both cases store an empty title. A name the isNull helper rejects
                    // stores nothing, so the earlier cached title stays.
                    if (!jsonObject.isNull("name")) {
                        String title = jsonObject.getString("name");
                        if (!isNull(title)) {
                            Prefs.putString(mappContext, "store_att_his_title" + getCurrentUser().getId(), title);
                        }
                    } else {
                        Prefs.putString(mappContext, "store_att_his_title" + getCurrentUser().getId(), "");
                    }
                    // Redraws the sign row from the values just written to Prefs.
                    setSign_store_lay();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult b) {
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult b) {
    }

    private void freshRedPoint() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkStoreEvent(WorkStoreEvent event) {
        // Each type number selects one category: 8 note, 2 task, 6 approve, 7 report, 11 okr, 12
        // vote, 9 gonggao. Any other type changes nothing. Unlike showInfo, each case sets the
        // preview text even when the count is 0 or below, and then hides it.
        switch (event.getType()) {
            case 8:
                // The field is updated along with the views so the stored state matches what is
                // displayed.
                mnote_num = event.getWorkNum();
                mlast_note_str = event.getLast_work_str();
                notenum.setText(mnote_num + "条");
                note_store_content.setText(mlast_note_str);
                if (mnote_num <= 0) {
                    note_store_content.setVisibility(View.GONE);
                } else {
                    note_store_content.setVisibility(View.VISIBLE);
                }
                break;

            case 2:
                mtask_num = event.getWorkNum();
                mlast_task_str = event.getLast_work_str();
                tasknum.setText(mtask_num + "条");
                task_store_content.setText(mlast_task_str);
                if (mtask_num <= 0) {
                    task_store_content.setVisibility(View.GONE);
                } else {
                    task_store_content.setVisibility(View.VISIBLE);
                }

                break;
            case 6:
                mapprove_num = event.getWorkNum();
                mlast_approve_str = event.getLast_work_str();
                approvenum.setText(mapprove_num + "条");
                approve_store_content.setText(mlast_approve_str);
                if (mapprove_num <= 0) {
                    approve_store_content.setVisibility(View.GONE);
                } else {
                    approve_store_content.setVisibility(View.VISIBLE);
                }

                break;
            case 7:
                mreport_num = event.getWorkNum();
                mlast_report_str = event.getLast_work_str();
                reportnum.setText(mreport_num + "条");
                report_store_content.setText(mlast_report_str);
                if (mreport_num <= 0) {
                    report_store_content.setVisibility(View.GONE);
                } else {
                    report_store_content.setVisibility(View.VISIBLE);
                }

                break;
            case 11:
                mokr_num = event.getWorkNum();
                mlast_okr_str = event.getLast_work_str();
                okrnum.setText(mokr_num + "条");
                okr_store_content.setText(mlast_okr_str);
                if (mokr_num <= 0) {
                    okr_store_content.setVisibility(View.GONE);
                } else {
                    okr_store_content.setVisibility(View.VISIBLE);
                }
                break;
            case 12:
                mvote_num = event.getWorkNum();
                mlast_vote_str = event.getLast_work_str();
                votenum.setText(mvote_num + "条");
                vote_store_content.setText(mlast_vote_str);
                if (mvote_num <= 0) {
                    vote_store_content.setVisibility(View.GONE);
                } else {
                    vote_store_content.setVisibility(View.VISIBLE);
                }
                break;
            case 9:
                mgg_num = event.getWorkNum();
                mlast_gg_str = event.getLast_work_str();
                gonggaonum.setText(mgg_num + "条");
                gonggao_store_content.setText(mlast_gg_str);
                if (mgg_num <= 0) {
                    gonggao_store_content.setVisibility(View.GONE);
                } else {
                    gonggao_store_content.setVisibility(View.VISIBLE);
                }
                break;

        }

    }

    /**
     * Paints the starting state from the extras. Each category shows its count, and its preview
     * appears with text only when the count is above 0, for example mtask_num 0 hides the task
     * preview and leaves its text unchanged.
     */
    private void showInfo() {
        note_devide_img.setVisibility(View.VISIBLE);
        task_devide_img.setVisibility(View.VISIBLE);
        // report_store_lay is forced visible here. None of the other rows change visibility.
        report_store_lay.setVisibility(View.VISIBLE);
        approve_devide_img.setVisibility(View.VISIBLE);
        notenum.setText(mnote_num + "条");
        tasknum.setText(mtask_num + "条");
        approvenum.setText(mapprove_num + "条");
        reportnum.setText(mreport_num + "条");
        okrnum.setText(mokr_num + "条");
        votenum.setText(mvote_num + "条");
        gonggaonum.setText(mgg_num + "条");
        if (mnote_num <= 0) {
            note_store_content.setVisibility(View.GONE);
        } else {
            note_store_content.setVisibility(View.VISIBLE);
            note_store_content.setText(mlast_note_str);
        }
        if (mtask_num <= 0) {
            task_store_content.setVisibility(View.GONE);
        } else {
            task_store_content.setVisibility(View.VISIBLE);
            task_store_content.setText(mlast_task_str);
        }
        if (mapprove_num <= 0) {
            approve_store_content.setVisibility(View.GONE);
        } else {
            approve_store_content.setVisibility(View.VISIBLE);
            approve_store_content.setText(mlast_approve_str);
        }
        if (mreport_num <= 0) {
            report_store_content.setVisibility(View.GONE);
        } else {
            report_store_content.setVisibility(View.VISIBLE);
            report_store_content.setText(mlast_report_str);
        }
        if (mvote_num <= 0) {
            vote_store_content.setVisibility(View.GONE);
        } else {
            vote_store_content.setVisibility(View.VISIBLE);
            vote_store_content.setText(mlast_vote_str);
        }
        if (mgg_num <= 0) {
            gonggao_store_content.setVisibility(View.GONE);
        } else {
            gonggao_store_content.setVisibility(View.VISIBLE);
            gonggao_store_content.setText(mlast_gg_str);
        }
        if (mokr_num <= 0) {
            okr_store_content.setVisibility(View.GONE);
        } else {
            okr_store_content.setVisibility(View.VISIBLE);
            okr_store_content.setText(mlast_okr_str);
        }
        // The sign row comes from the Prefs cache, so before the server replies it shows whatever
        // the last reply stored for this user.
        setSign_store_lay();
        freshRedPoint();
    }

    private void setSign_store_lay() {
        // Reads the count cached by callBackForServerData for the current user and adds the 条
        // suffix.
        signnum.setText(Prefs.getInt(mappContext, "store_att_his" + getCurrentUser().getId()) + "条");
        String title = Prefs.getString(mappContext, "store_att_his_title" + getCurrentUser().getId());
        // Any title the isNull helper treats as empty is shown as "".
        title = isNull(title) ? "" : title;
        sign_store_content.setText(title);
    }

    private View.OnClickListener storeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the tapped view's id. The store rows call rightInLeftOut after
            // starting their screen. The export, download, history, care and collection entries
            // start their screen without it.
            switch (v.getId()) {
                case R.id.note_store_lay:
                    Intent storenoteIntent = new Intent(mappContext, MyNoteWorkActivity.class);
                    startActivity(storenoteIntent);
                    rightInLeftOut();
                    break;
                case R.id.task_store_lay:
                    Intent storetaskIntent = new Intent(mappContext, StoreTaskActivity.class);
                    startActivity(storetaskIntent);
                    rightInLeftOut();
                    break;
                case R.id.approve_store_lay:
                    Intent storeapproveIntent = new Intent(mappContext, StoreApproveActivity.class);
                    startActivity(storeapproveIntent);
                    rightInLeftOut();
                    break;
                case R.id.report_store_lay:
                    Intent storereportIntent = new Intent(mappContext, StoreReportActivity.class);
                    startActivity(storereportIntent);
                    rightInLeftOut();
                    break;
                case R.id.gonggao_store_lay:
                    Intent storeggIntent = new Intent(mappContext, StoreGongGaoActivity.class);
                    startActivity(storeggIntent);
                    rightInLeftOut();
                    break;
                case R.id.okr_store_lay:
                    Intent storeokrIntent = new Intent(mappContext, StoreOKRActivity.class);
                    startActivity(storeokrIntent);
                    rightInLeftOut();
                    break;
                case R.id.sign_store_lay:
                    // The sign row logs two analytics events before opening, and passes entry "1"
                    // to StoreSignActivity, matching the value logged in the first event.
                    BaseUtil.setUmengEvent(mappContext, "480_kaoqin_history", "entry", "1");
                    BaseUtil.setUmengEvent(mappContext, "480_kaoqin_setting", "entry", "lishi_630");
                    startActivity(new Intent(mappContext, StoreSignActivity.class).putExtra("entry", "1"));
                    rightInLeftOut();
                    break;
                case R.id.vote_store_lay:
                    Intent vtoreokrIntent = new Intent(mappContext, StoreVoteActivity.class);
                    startActivity(vtoreokrIntent);
                    rightInLeftOut();
                    break;
                case R.id.exportbtn:
                    Intent intent = new Intent(mappContext, ExportActivity.class);
                    // export_item_type 999 is passed to ExportActivity as the item type for this
                    // entry point.
                    intent.putExtra("export_item_type", 999);
                    startActivity(intent);
                    doWhenStoreExportClick();
                    break;
                case R.id.download_lay:
                    Intent intent_download = new Intent(mappContext, CompanySchoolDownActivity.class);
                    startActivity(intent_download);
                    break;
                case R.id.history_lay:
                    Intent intent_history = new Intent(mappContext, SchoolWebActivity.class);
                    // The history, care and collection rows open web screens, with the page URL
                    // built by H5UrlFactory and passed as the weburl extra.
                    intent_history.putExtra("weburl", H5UrlFactory.getH5InfoStreamFullHttpUrl("history/history.html"));
                    startActivity(intent_history);
                    break;
                case R.id.care_lay:

                    Intent intent_care = new Intent(mappContext, FansAttentionWebActivity.class);
                    intent_care.putExtra("weburl", H5UrlFactory.getH5MediaHttpUrl("attention/attention.html"));
                    startActivity(intent_care);
                    break;
                case R.id.collection_lay:

                    Intent intent_collection = new Intent(mappContext, SchoolWebActivity.class);
                    intent_collection.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("wdsc/wdsc.html"));
                    startActivity(intent_collection);
                    break;


            }
        }
    };

    private void doWhenStoreExportClick() {
        // Sets the work red-point flag in Prefs to true, then calls freshRedPoint.
        Prefs.putBoolean(mappContext, "action.show_work_db_red_point", true);
        freshRedPoint();
        HashMap<String, String> map = new HashMap<String, String>();
        // The analytics event records that the export was opened from the work store screen.
        map.put("entry", "work_store");
        MobclickAgent.onEvent(mappContext, "export_excel", map);
    }

}
