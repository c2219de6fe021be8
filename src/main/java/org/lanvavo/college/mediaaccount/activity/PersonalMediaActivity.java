/*
 * Shows a media account's profile header and its paginated post list, for either the signed-in
 * user or another user as chosen by the "type" extra. getExras fixes MEDIATYPE and userId;
 * findView then builds the RecyclerView and PersonalMediaAdapter around the shared mList using
 * those values; onCreate loads the header through initHeadData into refreshHead and the first page
 * through initListData. Paging state (mCurrentPage, showLoadMore, loadMoreEnd, isRefresh) is
 * shared by the load-more listener, pull-to-refresh and refreshListData, and it decides whether a
 * returned page is appended or replaces mList. Adapter callbacks either open detail, comment or
 * forward screens or call server actions (pin, delete, collect, like, report, follow, block), and
 * most of these re-fetch the header, the list or both on success. Activity results and EventBus
 * events, received between the register in onCreate and the unregister in onDestroy, trigger the
 * same reloads.
 */
package org.lanvavo.college.mediaaccount.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.college.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.college.mediaaccount.adapter.PersonalMediaAdapter;
import org.lanvavo.college.mediaaccount.entity.Event;
import org.lanvavo.college.mediaaccount.entity.MediaContent;
import org.lanvavo.college.mediaaccount.entity.MediaPersonalInfo;
import org.lanvavo.college.mediaaccount.entity.PariseResult;
import org.lanvavo.college.mediaaccount.iinterface.ICommentClickListener;
import org.lanvavo.college.mediaaccount.iinterface.IOnLikeButtonClickListener;
import org.lanvavo.college.mediaaccount.iinterface.IOnPopviewClickListener;
import org.lanvavo.college.mediaaccount.iinterface.ITransmitAreaClickListener;
import org.lanvavo.college.mediaaccount.iinterface.ITransmitListener;
import org.lanvavo.college.network.AbsNetWorkCallBack;
import org.lanvavo.college.network.BaseResult_New;
import org.lanvavo.college.network.NetWorkBuilder;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.view.CustomLoadMoreView;
import org.lanvavo.college.view.CustomPopWindow;
import org.lanvavo.college.view.DingAvatarView;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Acts as the single click listener for the title bar, the header counter tiles, the edit link and
 * the publish popup entries, dispatching on view id in onClick.
 */
public class PersonalMediaActivity extends BaseActivity implements View.OnClickListener {

    public static int TYPE_OWN = 1; //本人自媒体号
    public static int TYPE_OTHWERS = 2; //他人自媒体号

    /**
     * REQUESTCODE_HEADREFRESH is matched against the request code in onActivityResult, while the
     * two RESULTCODE values are matched against the result code, independently of which screen was
     * started.
     */
    public static int REQUESTCODE_HEADREFRESH = 1;
    public static int RESULTCODE_REFRESH = 100;
    public static int RESULTCODE_HEADREFRESH = 101;

    /**
     * The adapter is constructed with this very list, so clearing or appending here and then
     * calling notifyDataSetChanged is how rows change; click positions from the adapter index into
     * it directly.
     */
    private List<MediaContent> mList = new ArrayList<>();
    /**
     * A page shorter than pageSize ends paging. For example, 45 posts arrive as pages 1, 2 and 3
     * with 20, 20 and 5 items; 5 < 20 sets loadMoreEnd. With exactly 40 posts, a third request
     * returns 0 items, and that ends paging.
     */
    private int pageSize = 20;
    private int mCurrentPage = 1;

    /**
     * This initial value is replaced in getExras, which defaults to TYPE_OWN when the intent has
     * no "type" extra.
     */
    private int MEDIATYPE = TYPE_OTHWERS;
    private String userId;

    private ImageView iv_right;
    private View popview;
    private TextView tv_sendarticle;
    private TextView tv_sendmedia;
    private CustomPopWindow popWindow;
    /**
     * Screen width in pixels, used only to compute the horizontal offset of the publish popup.
     */
    private int screenWidth;
    private RecyclerView mRv;
    private PersonalMediaAdapter personalMediaAdapter;
    private View mView3;
    private TextView mTvCountSend;
    private TextView mTvCountFans;
    private TextView mTvCountFollow;
    private TextView mTvCountIncome;
    private TextView tv_title_right;
    private RefreshLoadmoreLayout refreshLoadmoreLayout;
    private DingAvatarView mIvTx;
    private ImageView mIvRz;
    private TextView mTvName;
    private TextView mTvSubname;
    private TextView mTvRz;
    private TextView mTvLoacation;
    private LinearLayout mLinearLayout1;
    private LinearLayout mLinearLayout2;
    private LinearLayout mLinearLayout3;
    private LinearLayout mLinearLayout4;
    private TextView mTvCare;
    private Group mGroupOther;
    private TextView mTvPrivate;
    private ImageButton mButtonTitleLeft;
    private Button mButtonTitleRight;
    private TextView mTextTitle;
    private TextView tv_edit;

    /**
     * Report reasons for posts and for users; their order decides which child of the report
     * sheet's clayout shows which label.
     */
    private List<Reportitem> reportitems = new ArrayList<>();
    private List<Reportitem> reportAuthoritems = new ArrayList<>();

    /**
     * Load-more gate: closed when a load-more request is issued and reopened in that request's
     * onAfter, so the delayed load-more runnable does not start a second page request while one is
     * pending.
     */
    private boolean showLoadMore=true;
    /**
     * Set when a page comes back shorter than pageSize and cleared by refreshListData; while set,
     * load-more requests return without fetching.
     */
    private boolean loadMoreEnd=false;
    /**
     * Set by refreshListData so that the next successful page replaces mList instead of being
     * appended; cleared only in that success path.
     */
    private boolean isRefresh;

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Reads MEDIATYPE and userId, so getExras must already have run: the title-bar variant and the
     * adapter's constructor arguments are fixed here and not updated later.
     */
    @Override
    protected void findView() {
        mButtonTitleLeft = findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        mButtonTitleRight = findViewById(R.id.button_title_right);
        mButtonTitleRight.setOnClickListener(this);
        mTextTitle = findViewById(R.id.text_title);
        mTextTitle.setText("媒体号");

        tv_title_right = findViewById(R.id.tv_title_right);
        iv_right = findViewById(R.id.iv_right);

        // Own account shows the text button that opens the publish popup; another user's account
        // shows the icon that opens the report/block sheet.
        if (MEDIATYPE == TYPE_OWN) {
            tv_title_right.setVisibility(View.VISIBLE);
            iv_right.setVisibility(View.GONE);
        } else if (MEDIATYPE == TYPE_OTHWERS) {
            iv_right.setVisibility(View.VISIBLE);
            tv_title_right.setVisibility(View.GONE);
        }

        refreshLoadmoreLayout = findViewById(R.id.refreshLoadmoreLayout);
        mRv = findViewById(R.id.rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRv.setLayoutManager(manager);
        // The adapter receives MEDIATYPE and userId as they are at this moment; changing either
        // later does not reach it.
        personalMediaAdapter = new PersonalMediaAdapter(mList, this, MEDIATYPE,userId);

        //头部视图
        View view = LayoutInflater.from(this).inflate(R.layout.headview_personalmediaaccount, null);
        mIvTx = view.findViewById(R.id.iv_tx);
        mIvRz = view.findViewById(R.id.iv_rz);
        mTvName = view.findViewById(R.id.tv_name);
        mTvSubname = view.findViewById(R.id.tv_subname);
        mTvRz = view.findViewById(R.id.tv_rz);
        mTvLoacation = view.findViewById(R.id.tv_loacation);
        mView3 = view.findViewById(R.id.view3);
        mTvCountSend = view.findViewById(R.id.tv_count_send);
        mLinearLayout1 = view.findViewById(R.id.linearLayout1);
        mLinearLayout1.setOnClickListener(this);
        mTvCountFans = view.findViewById(R.id.tv_count_fans);
        mLinearLayout2 = view.findViewById(R.id.linearLayout2);
        mLinearLayout2.setOnClickListener(this);
        mTvCountFollow = view.findViewById(R.id.tv_count_care);
        mLinearLayout3 = view.findViewById(R.id.linearLayout3);
        mLinearLayout3.setOnClickListener(this);
        mTvCountIncome = view.findViewById(R.id.tv_count_income);
        mLinearLayout4 = view.findViewById(R.id.linearLayout4);
        tv_edit = view.findViewById(R.id.tv_edit);
        mTvCare = view.findViewById(R.id.tv_care);
        mTvPrivate = view.findViewById(R.id.tv_private);
        // The header is the adapter's only header view, which is why adapter position 1 is the
        // first post row when the first counter tile scrolls the list.
        personalMediaAdapter.addHeaderView(view);
        personalMediaAdapter.setLoadMoreView(new CustomLoadMoreView());
        //空数据占位视图
        View view1 = LayoutInflater.from(this).inflate(R.layout.emptyview_media, null);
        int height = BaseUtil.getScreenSize(this)[1];
        // The height passed to the constructor is immediately overwritten on the next line. For
        // example, if dip2px(236) gave 708 px and margin_90 were 270 px on a 1920 px tall screen,
        // the empty view would be 1920 - 708 - 270 = 942 px tall.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height - BaseUtil.dip2px(this, 274));
        layoutParams.height = height - BaseUtil.dip2px(this, 236) - getResources().getDimensionPixelOffset(R.dimen.margin_90);
        view1.setLayoutParams(layoutParams);
        // Keeps the header visible while the empty placeholder is shown, so profile data still
        // appears when the account has no posts.
        personalMediaAdapter.setHeaderAndEmpty(true);
        personalMediaAdapter.setEmptyView(view1);

        mRv.setAdapter(personalMediaAdapter);
        // The popup content is inflated once and reused; the CustomPopWindow wrapping it is
        // created lazily on the first tap of tv_title_right.
        popview = LayoutInflater.from(this).inflate(R.layout.popview_media, null);
        tv_sendarticle = popview.findViewById(R.id.tv_sendarticle);
        tv_sendmedia = popview.findViewById(R.id.tv_sendmedia);

        screenWidth = ((WindowManager) (mContext.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getWidth();
    }

    /**
     * 跳转至媒体号文章详情
     * @param mediaContent
     */
    private void stepToWebDetail(MediaContent mediaContent) {
        // Media type "2" or "3" opens the video screen, anything else the web screen; source_type
        // "1" uses the media entry point and "0" the regular one, and any other source_type opens
        // nothing. Example: media type "3" with source "0" calls
        // InfoStreamVideoActivity.startActivity.
        if ("2".equals(mediaContent.getMediaType()) || "3".equals(mediaContent.getMediaType())) {
            if ("1".equals(mediaContent.getSource_type())) {
                InfoStreamVideoActivity.startMediaActivity(this, mediaContent.getId(), true);
            } else if ("0".equals(mediaContent.getSource_type())) {
                InfoStreamVideoActivity.startActivity(this, mediaContent.getId(), true);
            }
        } else {
            if ("1".equals(mediaContent.getSource_type())) {
                InfoStreamWebActivity.startMediaActivity(this, mediaContent.getId(), true);
            } else if ("0".equals(mediaContent.getSource_type())) {
                InfoStreamWebActivity.startActivity(this, mediaContent.getId(), true);
            }
        }
    }

    /**
     * 跳转至媒体号文章评论详情
     * @param mediaContent
     */
    private void stepToWebCommentDetail(MediaContent mediaContent) {
        // Same decision table as stepToWebDetail, but it calls the comment entry points, so the
        // detail screen opens on its comment area.
        if ("2".equals(mediaContent.getMediaType()) || "3".equals(mediaContent.getMediaType())) {
            if ("1".equals(mediaContent.getSource_type())) {
                InfoStreamVideoActivity.startActivityForMediaComment(this, mediaContent.getId());
            } else if ("0".equals(mediaContent.getSource_type())) {
                InfoStreamVideoActivity.startActivityForComment(this, mediaContent.getId());
            }
        } else {
            if ("1".equals(mediaContent.getSource_type())) {
                InfoStreamWebActivity.startActivityForMediaComment(this, mediaContent.getId());
            } else if ("0".equals(mediaContent.getSource_type())) {
                InfoStreamWebActivity.startActivityForComment(this, mediaContent.getId());
            }
        }
    }

    /**
     * 跳转至转发的文章详情
     * @param mediaContent
     */
    private void stepToTranmistWebDetail(MediaContent mediaContent) {
        // Uses the forwarded item's id and media type rather than the forwarding post's own;
        // transmit source type "2" selects the media entry point.
        if ("2".equals(mediaContent.getTransmit_media_type()) || "3".equals(mediaContent.getTransmit_media_type())) {
            if ("2".equals(mediaContent.getTransmit_source_type())) {//转发自媒体
                InfoStreamVideoActivity.startMediaActivity(this, mediaContent.getTransmitId(), true);
            } else if ("1".equals(mediaContent.getSource_type())) {
                InfoStreamVideoActivity.startActivity(this, mediaContent.getTransmitId(), true);
            }
        } else {
            if ("2".equals(mediaContent.getTransmit_source_type())) {//转发自媒体
                InfoStreamWebActivity.startMediaActivity(this, mediaContent.getTransmitId(), true);
            } else if ("1".equals(mediaContent.getTransmit_source_type())) {
                InfoStreamWebActivity.startActivity(this, mediaContent.getTransmitId(), true);
            }
        }
    }

    @Override
    protected void getExras() {
        // Every request in this class treats userId as the profile owner, so it must be resolved
        // here before any request or view setup.
        MEDIATYPE = getIntent().getIntExtra("type", TYPE_OWN);
        if (MEDIATYPE == TYPE_OTHWERS) {
            // For other users the id comes only from the "userid" extra; if that extra is absent,
            // userId stays null and the requests send it as such.
            userId = getIntent().getStringExtra("userid");
        } else {
            userId = getCurrentUser().getId();
        }
    }

    @Override
    protected void setListener() {
        mButtonTitleLeft.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        tv_sendarticle.setOnClickListener(this);
        tv_sendmedia.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        personalMediaAdapter.setPopViewItemOnclickListener(new IOnPopviewClickListener() {
            @Override
            public void onClick(MediaContent mediaContent) {
                // Click type values: 4 reports the post, 1 toggles pinning, 2 asks to confirm
                // deletion, 3 toggles collection; other values do nothing.
                if (mediaContent.getClicktype() == 4) {//举报
                    showReport(false, mediaContent.getId());
                } else if (mediaContent.getClicktype() == 1) {//置顶，取消置顶
                    setTop(mediaContent);
                } else if (mediaContent.getClicktype() == 2) {//删除
                    showDeleteDialog(mediaContent);
                } else if (mediaContent.getClicktype() == 3) {//收藏
                    addCollection(mediaContent);
                }
            }
        });

        //条目点击事件
        personalMediaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                stepToWebDetail(mList.get(position));
            }
        });

        personalMediaAdapter.setOnTransmitListener(new ITransmitListener() {
            @Override
            public void onClick(MediaContent mediaContent) {
                // Status "2", "3" and "4" block forwarding with a toast; any other status,
                // including null, opens TransmitActivity.
                if ("2".equals(mediaContent.getStatus())) {//未审核状态，不支持转发
                    ToastUtils.showLongToast(mContext, "未审核状态，不支持转发");
                } else if ("3".equals(mediaContent.getStatus())) {//审核未通过状态，不支持转发
                    ToastUtils.showLongToast(mContext, "审核未通过状态，不支持转发");
                } else if ("4".equals(mediaContent.getStatus())) {//已下线状态，不支持转发
                    ToastUtils.showLongToast(mContext, "已下线状态，不支持转发");
                } else {
                    Intent intent = new Intent(PersonalMediaActivity.this, TransmitActivity.class);
                    intent.putExtra("media", mediaContent);
                    // Request code 1 is the same value as REQUESTCODE_HEADREFRESH, so returning
                    // from TransmitActivity also reloads the header in onActivityResult, whatever
                    // the result code.
                    PersonalMediaActivity.this.startActivityForResult(intent, 1);
                }
            }
        });

        personalMediaAdapter.setiCommentClickListener(new ICommentClickListener() {
            @Override
            public void onClick(MediaContent mediaContent) {
                stepToWebCommentDetail(mediaContent);
            }
        });

        personalMediaAdapter.setiOnLikeButtonClickListener(new IOnLikeButtonClickListener() {
            @Override
            public void onClick(View view, MediaContent mediaContent) {
                dianzan(view, mediaContent);
            }
        });

        personalMediaAdapter.setOnTransimitAreaClickListener(new ITransmitAreaClickListener() {
            @Override
            public void onClick(MediaContent mediaContent) {
                stepToTranmistWebDetail(mediaContent);
            }
        });

        refreshLoadmoreLayout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
                // Pull-to-refresh reloads both the header counters and the list from page 1.
                initHeadData();
                refreshListData();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
            }
        });
        // Paging through the layout's own load-more is switched off; pages are requested only
        // through the adapter's load-more listener below.
        refreshLoadmoreLayout.setLoadmoreable(false);

        personalMediaAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The Handler is created on the main thread, so the delayed check and initListData
                // run there 200 ms after the adapter asks for more.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When a page request is already pending, its onAfter will call
                        // loadMoreComplete; when paging has ended, the adapter was already told
                        // loadMoreEnd, so returning here leaves its footer in a settled state.
                        if (!showLoadMore || loadMoreEnd) {
                            return;
                        }
                        initListData();
                        showLoadMore=false;
                    }
                },200);
            }
        },mRv);
    }

    private void showDeleteDialog(MediaContent mediaContent) {
        final Dialog dialog;
        dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced, so the custom delete layout
        // takes the place of the default alert layout.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_mediaaccount_delete);
        TextView cancel = window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView ok = window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server delete runs first and the dialog is dismissed right away; the list
                // and header update only when deleteData succeeds.
                deleteData(mediaContent);
                dialog.dismiss();
            }
        });
    }

    private void initReportData() {
        // Runs once from onCreate; calling it again would append duplicate reasons. The empty id
        // strings are stored as view tags but never read back, because submission sends the label
        // text.
        reportitems.add(new Reportitem("标题不符", ""));
        reportitems.add(new Reportitem("旧闻重复", ""));
        reportitems.add(new Reportitem("涉嫌违法", ""));
        reportitems.add(new Reportitem("低俗色情", ""));
        reportitems.add(new Reportitem("广告软文", ""));
        reportitems.add(new Reportitem("侵权", ""));
        reportitems.add(new Reportitem("错别字多", ""));
        reportitems.add(new Reportitem("内容不实", ""));
        reportitems.add(new Reportitem("其它", ""));

        // Six user-report reasons against nine post reasons; showReport fills only as many clayout
        // children as the chosen list has.
        reportAuthoritems.add(new Reportitem("信息骚扰", ""));
        reportAuthoritems.add(new Reportitem("涉嫌违法", ""));
        reportAuthoritems.add(new Reportitem("政治敏感", ""));
        reportAuthoritems.add(new Reportitem("低俗色情", ""));
        reportAuthoritems.add(new Reportitem("广告", ""));
        reportAuthoritems.add(new Reportitem("其它", ""));
    }

    private void initHeadData() {
        String Url;
        HashMap<String, String> params = new HashMap<>();
        // The own-account request sends the owner as user_id; for another user, the viewer goes in
        // user_id and the owner in other_id, so the server can return viewer-specific flags such
        // as follow and block state.
        if (MEDIATYPE == TYPE_OWN) {
            Url = "http://api.example/app/user/center";//自己
            params.put("user_id", userId);
        } else {
            Url = "http://api.example/app/user/otherCenter";//他人
            params.put("user_id", getCurrentUser().getId());
            params.put("other_id", userId);
        }

        // The parse step turns the JSON into a typed result; the callback then receives its
        // MediaPersonalInfo payload.
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(439, Url, params) {
            @Override
            public Object parse(JSONObject jObject) {
                BaseResult_New<MediaPersonalInfo> result = BaseResult_New.fromJsonObject(jObject.toString(), MediaPersonalInfo.class);
                return result;
            }
        }, new AbsNetWorkCallBack<MediaPersonalInfo>() {
            @Override
            public void onSuccess(HttpRequest request, MediaPersonalInfo data) {
                mediaPersonalInfo = data;
                refreshHead(data);
            }

            // Failures are ignored, so the header keeps whatever it showed before.
            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {

            }
        });
    }

    MediaPersonalInfo mediaPersonalInfo;

    /**
     * Requests the page numbered mCurrentPage; the same own/other split of user_id and other_id
     * applies as in initHeadData.
     */
    private void initListData() {
        String Url;
        HashMap<String, String> params = new HashMap<>();
        if (MEDIATYPE == TYPE_OWN) {
            Url = "http://api.example/app/media/list";//自己
            params.put("user_id", userId);
        } else {
            Url = "http://api.example/app/media/otherList";//他人
            params.put("user_id", getCurrentUser().getId());
            params.put("other_id", userId);
        }
        // Both values are sent as strings, e.g. page "3" and page_size "20".
        params.put("page", "" + mCurrentPage);
        params.put("page_size", "" + pageSize);

        NetWorkBuilder.get().getDataFromServer(new HttpRequest(440, Url, params) {
            @Override
            public Object parse(JSONObject jObject) {
                BaseResult_New<List<MediaContent>> result = BaseResult_New.fromJsonArray(jObject.toString(), MediaContent.class);
                return result;
            }
        }, new AbsNetWorkCallBack<List<MediaContent>>() {
            @Override
            public void onSuccess(HttpRequest request, List<MediaContent> list) {
                // On failure the refresh indicator shows the failure and closes, and isRefresh
                // stays set, so the next successful load still clears the list.
                if (isRefresh) {
                    mList.clear();
                    isRefresh = false;
                    refreshLoadmoreLayout.refreshSuccess();
                }

                // Advanced after every successful page, including a refresh: refreshListData sets
                // 1, page 1 is fetched, and the next load-more asks for page 2.
                mCurrentPage++;

                // Order matters: a forwarded item becomes row type 4 even if it is a video;
                // otherwise a video becomes 3; otherwise the picture count picks 2 (more than
                // one), 5 (none) or 1 (exactly one). Example: a non-forwarded article with 3
                // pictures becomes type 2.
                for (MediaContent item : list) {
                    if ("1".equals(item.getType())) {//item是转发的文章
                        item.setItemtype(4);
                        continue;
                    }
                    if ("2".equals(item.getMediaType())) {//item是视频
                        item.setItemtype(3);
                        continue;
                    }

                    // getPic is only reached for non-forwarded, non-video items, and it is
                    // dereferenced without a null check for them.
                    if (item.getPic().size() > 1) {//有大于1张图片
                        item.setItemtype(2);
                        continue;
                    }

                    if (item.getPic().size() == 0) {//没有图片
                        item.setItemtype(5);
                        continue;
                    }
                    item.setItemtype(1);//有一张图片
                }

                // The new items are appended after any clear done above, then the whole adapter is
                // redrawn.
                mList.addAll(list);
                personalMediaAdapter.notifyDataSetChanged();
                // For example, a page of 7 items ends paging; a full page of 20 leaves it open.
                if (list.size() < pageSize) {
                    personalMediaAdapter.loadMoreEnd(true);
                    loadMoreEnd=true;
                }
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {
                if (isRefresh) {
                    refreshLoadmoreLayout.refreshFailed();
                }
            }

            @Override
            public void onNetWorkFailure(int status, HttpRequest request) {
                if (isRefresh) {
                    refreshLoadmoreLayout.refreshFailed();
                }
            }

            @Override
            public void onAfter(HttpRequest request) {
                // Reopens the gate closed in the load-more runnable and clears the adapter's
                // loading footer.
                showLoadMore=true;
                personalMediaAdapter.loadMoreComplete();
            }
        });
    }

    private void setTop(final MediaContent mediaContent) {
        String url = "http://api.example/app/media/top";
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("mid", mediaContent.getId());

        // Toggle: a post already pinned ("1") is sent is_top "0", any other value is sent "1".
        if ("1".equals(mediaContent.getIsTop())) {//已经是置顶帖子，选中置顶是去掉，否则置顶
            map.put("is_top", "0");
        } else {
            map.put("is_top", "1");
        }

        NetWorkBuilder.get().getDataFromServer(new HttpRequest(441, url, map) {
            @Override
            public Object parse(JSONObject jObject) throws RequestException {
                BaseResult_New result = BaseResult_New.fromJsonObject(jObject.toString());
                return result;
            }
        }, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest request, Object data) {
                // After a pin change the list is reloaded from page 1 so the server's new order
                // replaces the current rows.
                refreshListData();
                // The scroll is posted to the RecyclerView's queue rather than run inline, so it
                // happens after the current layout work.
                mRv.post(new Runnable() {
                    @Override
                    public void run() {
                        // smooth scroll to position zero
                        mRv.smoothScrollToPosition(0);
                    }
                });
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {

            }
        });
    }

    private void deleteData(MediaContent mediaContent) {
        String url = "http://api.example/app/media/del";
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("mid", mediaContent.getId());

        NetWorkBuilder.get().getDataFromServer(new HttpRequest(442, url, map) {
            @Override
            public Object parse(JSONObject jObject) throws RequestException {
                BaseResult_New result = BaseResult_New.fromJsonObject(jObject.toString());
                return result;
            }
        }, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest request, Object data) {
                // The header is reloaded as well because the post count in it changes after a
                // delete.
                initHeadData();
                refreshListData();
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {

            }
        });
    }

    private void refreshListData() {
        // These three assignments must precede initListData: the request reads mCurrentPage, and
        // the success path reads isRefresh to decide whether to clear mList.
        mCurrentPage = 1;
        loadMoreEnd=false;
        isRefresh = true;
        initListData();
    }

    private void refreshHead(MediaPersonalInfo mediaPersonalInfo) {
        mIvTx.setAvatarInfoNoDef(mediaPersonalInfo.getAvatar(), mediaPersonalInfo.getUserName(), userId, 50, 50);
        mTvName.setText(mediaPersonalInfo.getUserName());

        // Empty or null abstracts fall back to the no-introduction label.
        if (!TextUtils.isEmpty(mediaPersonalInfo.getAbstractX())) {
            mTvSubname.setText(mediaPersonalInfo.getAbstractX());
        } else {
            mTvSubname.setText("暂无简介");
        }

        if ("1".equals(mediaPersonalInfo.getIs_approve())) {
            mIvRz.setVisibility(View.VISIBLE);
        } else {
            mIvRz.setVisibility(View.GONE);
        }

        mTvRz.setText("认证：" + mediaPersonalInfo.getApprove());

        // The placeholder is used only when province, city and district are all empty; otherwise
        // the three are concatenated directly, e.g. province "A", city "B" and empty district give
        // "位置：AB".
        if (TextUtils.isEmpty(mediaPersonalInfo.getProvince())&&TextUtils.isEmpty(mediaPersonalInfo.getCity())&&TextUtils.isEmpty(mediaPersonalInfo.getDistrict())) {
            mTvLoacation.setText("位置：暂无位置");
        }else {
            mTvLoacation.setText("位置：" + mediaPersonalInfo.getProvince()+mediaPersonalInfo.getCity()+mediaPersonalInfo.getDistrict());
        }
        mTvCountSend.setText(mediaPersonalInfo.getArticleNum());
        mTvCountFollow.setText(mediaPersonalInfo.getAttentionNum());
        mTvCountFans.setText(mediaPersonalInfo.getFansNum());
        mTvCountIncome.setText(mediaPersonalInfo.getIncome());

        // Own account: the follow and message buttons are hidden and edit is shown. Another user's
        // account: the income tile and edit are hidden and the follow button is shown.
        if (MEDIATYPE == TYPE_OWN) {//自己
            mTvCare.setVisibility(View.GONE);
            mTvPrivate.setVisibility(View.GONE);
            tv_edit.setVisibility(View.VISIBLE);
        } else {//他人
            mLinearLayout4.setVisibility(View.GONE);
            mTvCare.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.GONE);

            // A blocked account turns the follow button into an unblock button whose click calls
            // cancelBlackList; the follow-state styling below is skipped.
            if ("1".equals(mediaPersonalInfo.getIs_blacklist())) {//移除黑名单
                mTvCare.setText("解除拉黑");
                mTvCare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelBlackList(userId);
                    }
                });
            } else {
                // is_attention "0" means not followed, "1" followed, "2" mutual; any other value
                // leaves the button text as it was.
                if ("0".equals(mediaPersonalInfo.getIs_attention())) {//关注
                    mTvCare.setText("关注");
                    mTvCare.setBackgroundResource(R.drawable.bg_media_notice);
                    mTvCare.setTextColor(Color.parseColor("#FFFFFF"));
                } else if ("1".equals(mediaPersonalInfo.getIs_attention())) {//已关注
                    mTvCare.setText("已关注");
                    mTvCare.setTextColor(Color.parseColor("#333333"));
                    mTvCare.setBackgroundResource(R.drawable.bg_media_isnotice);
                } else if ("2".equals(mediaPersonalInfo.getIs_attention())) {
                    mTvCare.setText("相互关注");
                    mTvCare.setTextColor(Color.parseColor("#333333"));
                    mTvCare.setBackgroundResource(R.drawable.bg_media_isnotice);
                }

                mTvCare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action is chosen from the label currently shown, not from
                        // mediaPersonalInfo. After addattention updates the label, the next tap
                        // follows the new state: for example, "已关注" calls addattention(true),
                        // which cancels and resets the label to "关注".
                        if ("已关注".equals(mTvCare.getText().toString()) || "相互关注".equals(mTvCare.getText().toString())) {
                            addattention(true);
                        } else {
                            addattention(false);
                        }
                    }
                });
            }
        }
    }

    private void addattention(boolean isattention) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("attention_id", userId);
        String uRl;

        // isattention true means the account is currently followed, so the cancel endpoint is
        // used; false uses the add endpoint.
        if (isattention) {//掉取消接口
            uRl = "http://api.example/app/attention/cancleAttention";
        } else {//掉添加接口
            uRl = "http://api.example/app/attention/addAttention";
        }

        NetWorkBuilder.get().getDataFromServer(new HttpRequest(443, uRl, params) {
            @Override
            public Object parse(JSONObject jObject) throws RequestException {
                BaseResult_New<AttationStatus> result = BaseResult_New.fromJsonObject(jObject.toString(), AttationStatus.class);
                return result;
            }
        }, new AbsNetWorkCallBack<AttationStatus>() {
            @Override
            public void onSuccess(HttpRequest request, AttationStatus attationStatus) {
                // Only the button is restyled; the follower counts in the header are not
                // re-fetched here.
                if (isattention) {
                    mTvCare.setText("关注");
                    mTvCare.setTextColor(Color.parseColor("#FFFFFF"));
                    mTvCare.setBackgroundResource(R.drawable.bg_media_notice);
                } else {
                    // After following, the server's status picks the label: "1" followed, "2"
                    // mutual; any other status leaves the label unchanged.
                    if ("1".equals(attationStatus.getStatus())) {
                        mTvCare.setText("已关注");
                        mTvCare.setTextColor(Color.parseColor("#333333"));
                        mTvCare.setBackgroundResource(R.drawable.bg_media_isnotice);
                    } else if ("2".equals(attationStatus.getStatus())) {
                        mTvCare.setText("相互关注");
                        mTvCare.setTextColor(Color.parseColor("#333333"));
                        mTvCare.setBackgroundResource(R.drawable.bg_media_isnotice);
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {

            }
        });
    }

    /**
     * Typed payload for follow responses; only the status string is read, in addattention.
     */
    private class AttationStatus {
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so any view lookups made during the base
        // class's onCreate see this layout.
        setContentView(R.layout.activity_personalmedia);
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDestroy; onMessageEvent is delivered
        // only while registered.
        EventBus.getDefault().register(this);

        // The first header and list requests run without isRefresh, so page 1 is appended to the
        // still-empty mList.
        initReportData();
        initHeadData();
        initListData();
    }

    private void showReport(boolean isAuthor, String mediaId) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.bottomdialog_report);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        final ConstraintLayout clayout = bottomSheetDialog.findViewById(R.id.clayout);
        final TextView tv_finish = bottomSheetDialog.findViewById(R.id.tv_finish);
        TextView title = bottomSheetDialog.findViewById(R.id.title);
        Group group = bottomSheetDialog.findViewById(R.id.group);

        List<Reportitem> lastReportitems;
        // true, used by the block menu, takes reportAuthoritems and hides the group; false, used by
        // the post menu, takes reportitems.
        if (isAuthor) {//举报作者
            lastReportitems = reportAuthoritems;
            group.setVisibility(View.INVISIBLE);
            title.setText("举报用户");
        } else {//举报文章
            lastReportitems = reportitems;
            group.setVisibility(View.VISIBLE);
            title.setText("举报内容");
        }

        // Items are bound to clayout children by index, so clayout needs at least as many leading
        // TextView children as the list has items; each tap toggles a child's selected state.
        for (int i = 0; i < lastReportitems.size(); i++) {
            final TextView tv = (TextView) clayout.getChildAt(i);
            tv.setText(lastReportitems.get(i).title);
            tv.setTag(lastReportitems.get(i).id);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tv.isSelected()) {
                        tv.setSelected(false);
                    } else {
                        tv.setSelected(true);
                    }
                }
            });
        }

        // The selection is read back from the same leading children, using the list size captured
        // here.
        final List<Reportitem> finalList = lastReportitems;
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int j = 0; j < finalList.size(); j++) {
                    // Each selected label is appended with a trailing comma. For example,
                    // selecting the first and third post reasons yields "标题不符,涉嫌违法,"; with nothing
                    // selected, an empty string is still submitted.
                    if (clayout.getChildAt(j).isSelected()) {
                        String reason = (String) ((TextView) clayout.getChildAt(j)).getText() + ",";
                        stringBuilder.append(reason);
                    }
                }
                // The sheet is cancelled right after the request is issued; the outcome is
                // reported by toast from report.
                report(isAuthor, stringBuilder, mediaId);
                bottomSheetDialog.cancel();
            }
        });

        bottomSheetDialog.show();
    }

    private void report(boolean isuser, StringBuilder stringBuilder, String mediaId) {
        String url = "http://api.example/app/dislike/add";
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getCurrentUser().getId());
        map.put("media_id", mediaId);
        // type "2" marks a user report and "1" a post report; media_id carries the user id for
        // user reports (showbottom passes userId) and the post id for post reports.
        if (isuser) {//举报用户
            map.put("type", "2");
        } else {//举报事件
            map.put("type", "1");
        }
        // The content string comes straight from showReport's comma-joined labels.
        map.put("content", stringBuilder.toString());

        NetWorkBuilder.get().getDataFromServer(new HttpRequest(449, url, map) {
            @Override
            public Object parse(JSONObject jObject) throws RequestException {
                BaseResult_New result = BaseResult_New.fromJsonObject(jObject.toString());
                return result;
            }
        }, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest request, Object data) {
                ToastUtils.showLongToast(PersonalMediaActivity.this, "举报成功,系统将尽快处理");
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {
                ToastUtils.showLongToast(PersonalMediaActivity.this, "举报失败");
            }
        });
    }

    private void addCollection(final MediaContent mediaContent) {
        String url = null;

        // is_collect "0" selects the add endpoint and "1" the delete endpoint.
        if (mediaContent.getIs_collect().equals("0")) {
            url = "http://api.example/app/collect/add";
        } else if (mediaContent.getIs_collect().equals("1")) {
            url = "http://api.example/app/collect/del";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("item_id", mediaContent.getId());

        NetWorkBuilder.get().getDataFromServer(new HttpRequest(449, url, params) {
            @Override
            public Object parse(JSONObject jObject) throws RequestException {
                BaseResult_New result = BaseResult_New.fromJsonObject(jObject.toString());
                return result;
            }
        }, new AbsNetWorkCallBack() {
            @Override
            public void onResultData(HttpRequest request, BaseResult_New result) {

            }

            @Override
            public void onSuccess(HttpRequest request, Object data) {
                // On success the item's local flag is flipped so the next tap on the same item
                // picks the opposite endpoint.
                if (mediaContent.getIs_collect().equals("0")) {
                    mediaContent.setIs_collect("1");
                    ToastUtils.showLongToast(PersonalMediaActivity.this, "收藏成功");
                } else if (mediaContent.getIs_collect().equals("1")) {
                    mediaContent.setIs_collect("0");
                    ToastUtils.showLongToast(PersonalMediaActivity.this, "取消收藏成功");
                }
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {
                // The server's message is shown as is on failure.
                ToastUtils.showLongToast(PersonalMediaActivity.this, result.getMsg());
            }

        });

    }

    private void dianzan(final View mLinearLayout1, final MediaContent mediaContent) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("item_id", mediaContent.getId());
        // is_praise "0" sends status "2"; every other value, including null, sends "1".
        if ("0".equals(mediaContent.getIs_praise())) {
            params.put("status", "2");
        } else {
            params.put("status", "1");
        }

        NetWorkBuilder.get().getDataFromServer(new HttpRequest(449, "http://api.example/app/praise/addPraise", params) {
            @Override
            public Object parse(JSONObject jObject) throws RequestException {
                BaseResult_New<PariseResult> result = BaseResult_New.fromJsonObject(jObject.toString(), PariseResult.class);
                return result;
            }
        }, new AbsNetWorkCallBack<PariseResult>() {
            @Override
            public void onSuccess(HttpRequest request, PariseResult data) {
                // The clicked view must be a TextView whose text is a plain integer, because the
                // count is parsed from it. mediaContent keeps the praise flag and count shown, so
                // the next tap and a rebound row follow them.
                TextView textView = (TextView) mLinearLayout1;
                // Response status 1 adds a like and 2 removes one. Example: text "12" with status
                // 1 becomes "13" in red, and the item's is_praise becomes "1" and praiseNum "13".
                // The parameter named mLinearLayout1 shadows the header field; here it is the view
                // passed by the adapter's like callback.
                if (data.getStatus() == 1) {//添加点赞请求
                    textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_media_zan_success), null, null, null);
                    textView.setText(Integer.parseInt(textView.getText().toString()) + 1 + "");
                    textView.setTextColor(Color.parseColor("#F46E6E"));
                    mediaContent.setIs_praise("1");
                    mediaContent.setPraiseNum(textView.getText().toString());
                } else if (data.getStatus() == 2) {//取消点赞
                    textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_media_zan), null, null, null);
                    textView.setText(Integer.parseInt(textView.getText().toString()) - 1 + "");
                    textView.setTextColor(Color.parseColor("#888888"));
                    mediaContent.setIs_praise("0");
                    mediaContent.setPraiseNum(textView.getText().toString());
                }
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {

            }
        });
    }

    /**
     * 举报、拉黑
     */
    private void showbottom() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.bottomdialog_menu);
        // The bottom sheet's container is made transparent so only the menu layout's own
        // backgrounds are visible.
        bottomSheetDialog.getDelegate().findViewById(R.id.design_bottom_sheet).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        TextView tv_report = bottomSheetDialog.findViewById(R.id.tv_report);
        TextView tv_lh = bottomSheetDialog.findViewById(R.id.tv_lh);
        TextView tv_cancel = bottomSheetDialog.findViewById(R.id.tv_cancel);

        tv_lh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBlackDialog();
                bottomSheetDialog.cancel();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.cancel();
            }
        });

        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user report passes userId as the id, and showReport's true flag selects the
                // user reasons.
                showReport(true, userId);
                bottomSheetDialog.cancel();
            }
        });

        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.show();
    }

    private void showBlackDialog() {
        final Dialog dialog;
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_mediaaccount_addblack);
        TextView cancel = window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView ok = window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addBlack is issued and the dialog closes at once; the header switches to its
                // unblock state only after the request succeeds.
                addBlack();
                dialog.dismiss();
            }
        });
    }

    private void addBlack() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("blacklist_id", userId);

        NetWorkBuilder.get().getDataFromServer(new HttpRequest(448, "http://api.example/app/blacklist/addBlacklist", params) {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException {
                BaseResult_New result = BaseResult_New.fromJsonObject(jsonObject.toString());
                return result;
            }
        }, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest request, Object data) {
                // Re-fetching the header is what flips the follow button to the unblock button,
                // because refreshHead reads is_blacklist from the new data.
                initHeadData();
                ToastUtils.showLongToast(PersonalMediaActivity.this, "拉黑成功");
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {
                ToastUtils.showLongToast(PersonalMediaActivity.this, "拉黑失败");
            }
        });
    }

    private void cancelBlackList(String blackId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("blacklist_id", blackId);

        // The blacklist id is the profile owner's id; refreshHead passes userId.
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(446, "http://api.example//app/blacklist/cancleBlacklist", params) {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException {
                BaseResult_New result = BaseResult_New.fromJsonObject(jsonObject.toString());
                return result;
            }
        }, new AbsNetWorkCallBack() {
            @Override
            public void onBefore(HttpRequest request) {
                super.onBefore(request);
                // The progress dialog shown in onBefore is removed in onAfter of the same
                // callback.
                showProgressDialog("正在操作");
            }

            @Override
            public void onAfter(HttpRequest request) {
                super.onAfter(request);
                cancelProgressDialog();
            }

            @Override
            public void onResultData(HttpRequest request, BaseResult_New result) {
                // Success is decided here from errcode 0 rather than in onSuccess, which is left
                // empty; any other code shows the server's message.
                if (result.getErrcode() == 0) {
                    initHeadData();
                } else {
                    ToastUtils.showToast(mContext, result.getMsg());
                }
            }

            @Override
            public void onSuccess(HttpRequest request, Object data) {

            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {

            }
        });
    }

    /**
     * These base-class result hooks do nothing here; every request in this class passes its own
     * callback to NetWorkBuilder and handles its outcome there.
     */
    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.iv_right:
                showbottom();
                break;
            // The post-count tile scrolls so adapter position 1, the first row after the single
            // header, sits at the top with no offset.
            case R.id.linearLayout1:
                ((LinearLayoutManager) mRv.getLayoutManager()).scrollToPositionWithOffset(1, 0);
                break;
            case R.id.linearLayout2:
                Intent intent2 = new Intent(mappContext, FansAttentionWebActivity.class);
                String fansUrl;
                if (MEDIATYPE == TYPE_OTHWERS) {
                    // For another user the fans page gets that user's id appended to the query;
                    // for the own account the page is opened without an id.
                    fansUrl = H5UrlFactory.getH5MediaHttpUrl("fansList/fansList.html?id=") + userId;
                } else {
                    fansUrl = H5UrlFactory.getH5MediaHttpUrl("fansList/fansList.html");
                }
                intent2.putExtra("weburl", fansUrl);

                // Started with REQUESTCODE_HEADREFRESH, so the header counts reload on return
                // regardless of the result code.
                startActivityForResult(intent2, REQUESTCODE_HEADREFRESH);
                break;
            case R.id.linearLayout3:
                Intent intent3 = new Intent(mappContext, FansAttentionWebActivity.class);
                String attnetion;
                if (MEDIATYPE == TYPE_OTHWERS) {
                    attnetion = H5UrlFactory.getH5MediaHttpUrl("attention/attention.html?id=") + userId;
                } else {
                    attnetion = H5UrlFactory.getH5MediaHttpUrl("attention/attention.html");
                }
                intent3.putExtra("weburl", attnetion);
                startActivityForResult(intent3, REQUESTCODE_HEADREFRESH);
                break;
            case R.id.tv_edit:
                Intent intent4 = new Intent(PersonalMediaActivity.this, MyMediaAccountInfoActivity.class);
                // Request code 0 triggers nothing by itself; only RESULTCODE_REFRESH or
                // RESULTCODE_HEADREFRESH returned by the edit screen cause reloads.
                startActivityForResult(intent4, 0);
                break;
            case R.id.tv_sendarticle:
                Intent intent = new Intent(PersonalMediaActivity.this, SendMediaArticleActivity.class);
                startActivity(intent);
                // popWindow is set by the time this runs, because these entries live in popview,
                // which is shown only through the tv_title_right case that creates popWindow.
                popWindow.dissmiss();
                break;
            case R.id.tv_sendmedia:
                Intent intent1 = new Intent(PersonalMediaActivity.this, PublishVideoActivity.class);
                startActivity(intent1);
                popWindow.dissmiss();
                break;
            case R.id.tv_title_right:
                // Built once and reused on later taps.
                if (popWindow == null) {
                    popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                            .setView(popview)
                            .enableBackgroundDark(true)
                            .setFocusable(true)
                            .setOutsideTouchable(true)
                            .create();
                }
                // The x offset passed below equals screenWidth - b - a. For example, with
                // screenWidth 1080, b 960 and a 405 px, it is -285, so the popup starts at 675 and
                // its right edge lands on 1080, the screen's right edge.
                int a = BaseUtil.dip2px(this, 135);//popView宽度
                int b = tv_title_right.getLeft();//右边文本框左边位置
                // The vertical offset 0 places the popup directly under the title button.
                popWindow.showAsDropDown(tv_title_right, -(a - (screenWidth - b)), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Label and tag pair for one report reason; the title is shown on the sheet's TextView and the
     * id is stored as its tag.
     */
    private class Reportitem {
        private String title;
        private String id;

        public Reportitem(String title, String id) {
            this.title = title;
            this.id = id;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three checks are independent. Returning from the fans page with
        // RESULTCODE_HEADREFRESH, for example, calls initHeadData twice, once for the request code
        // and once for the result code.
        if (requestCode == REQUESTCODE_HEADREFRESH) {
            initHeadData();
        }

        // Lets child screens such as the edit or forward screen ask for the list to be reloaded
        // from page 1.
        if (resultCode == RESULTCODE_REFRESH) {
            refreshListData();
        }

        if (resultCode == RESULTCODE_HEADREFRESH) {
            initHeadData();
        }
    }

    /**
     * Delivered on the main thread, so the view work below is done there; the three flags are
     * checked independently, so one event can reload the header, scroll to the top and reload the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.isRefreshHead()) {
            initHeadData();
        }

        if (event.isTop()) {
            mRv.smoothScrollToPosition(0);
        }

        if (event.isRefreshData()) {
            refreshListData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, ending event delivery that began with the register in
        // onCreate.
        EventBus.getDefault().unregister(this);
    }
}
