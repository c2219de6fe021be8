/*
 * Shows one row per OKRScoreInfo: the score, the comment or a fallback string, "匿名" with a
 * shortened time, and a role tag that becomes "(我)" on the viewer's own entries. The first row
 * also shows the top header carrying finalScore. Each row's tips link opens OKRScoreTipsActivity
 * through mActivity.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.OKRScoreTipsActivity;
import org.lanvavo.college.entity.OKRScoreInfo;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class OKRScoreListAdapter extends XtomAdapter {
    private ArrayList<OKRScoreInfo> orkList = new ArrayList<OKRScoreInfo>();
    private XtomListView mListView;
    private BaseActivity mActivity;
    private String finalScore;

    /**
     * This constructor takes mActivity from the context when it is a BaseActivity. Binding rows
     * in setDate needs it.
     */
    public OKRScoreListAdapter(Context con) {
        super(con);
        if (con instanceof BaseActivity) {
            mActivity = (BaseActivity) con;
        }
    }

    /**
     * Casts the context directly, so the context must be a BaseActivity.
     */
    public OKRScoreListAdapter(Context con,
                               ArrayList<OKRScoreInfo> dataList,
                               XtomListView mListView, String finalScore) {
        super(con);
        orkList = dataList;
        mActivity = (BaseActivity) con;
        this.mListView = mListView;
        this.finalScore = finalScore;
    }

    @Override
    public int getCount() {
        // Null and empty lists both yield zero rows.
        return orkList != null && !orkList.isEmpty() ? orkList.size() : 0;
    }

    private static final int VIEWTYPE_1 = 1;

    @Override
    public OKRScoreInfo getItem(int arg0) {
        return orkList != null && !orkList.isEmpty() ? orkList.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {

        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        int type = getItemViewType(arg0);
        if (arg1 == null) {
            arg1 = get(type);
        }

        setDate(arg1, arg0, type);

        return arg1;
    }

    private void setDate(View arg1, final int arg0, int type) {

        final ViewHolder tag = (ViewHolder) arg1.getTag();
        final OKRScoreInfo bean = orkList.get(arg0);

        tag.score.setText(bean.getScore());
        // An empty comment shows the okr_score_no_message string instead.
        tag.content.setText(isNull(bean.getContent()) ? mActivity.getResources().getString(R.string.okr_score_no_message) : bean.getContent());

        tag.contentTitle.setText("匿名 " + freshTime(bean.getCreate_time()));

        tag.adminFlag.setText(getFlag(bean.getAdmin_flag()));

        // The "(我)" tag replaces the role text when the entry's uid equals the current user's id.
        if (mActivity.getCurrentUser().getId().equals(bean.getUid())) {
            tag.adminFlag.setText("(我)");
        }

        // 第一条显示TOP_VIEW
        boolean topViewShow = (arg0 == 0);
        tag.topview.setVisibility(topViewShow ? View.VISIBLE : View.GONE);

        // finalScore is written only to the first row, the only row whose top view is visible.
        if (arg0 == 0) {
            tag.finalScoreTxt.setText(finalScore);
        }

        tag.score_tips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, OKRScoreTipsActivity.class));
            }
        });

    }

    /**
     * For a "yyyy-MM-dd HH:mm:ss" string, dashes become dots and the seconds are cut, giving
     * "yyyy.MM.dd HH:mm"; a string shorter than 16 characters is returned unchanged, dashes
     * included.
     */
    private String freshTime(String time) {

        String dateStr = (time.length() >= 16) ? time.replace('-', '.').substring(0, 16) : time;

        return dateStr;
    }

    /**
     * "0" maps to the member tag, "1" and "2" both map to the admin tag, and any other value gives
     * an empty string.
     */
    private String getFlag(String adminFlag) {
        String txt = "";

        switch (adminFlag) {
            case "0":
                txt = "(队员)";
                break;
            case "1":
                txt = "(管理员)";
                break;
            case "2":
                txt = "(管理员)";
                break;
        }

        return txt;
    }

    @Override
    public int getItemViewType(int arg0) {
        // All rows share one type, so get inflates listitem_okr_score_list for every row.
        return VIEWTYPE_1;
    }

    private View get(int type) {
        View tag = null;
        ViewHolder holder = new ViewHolder();
        switch (type) {
            case VIEWTYPE_1:
                tag = LayoutInflater.from(mContext).inflate(R.layout.listitem_okr_score_list, null);
                findView(holder, tag);

                tag.setTag(holder);
                break;
        }
        return tag;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private void findView(ViewHolder holder, View tag) {
        holder.finalScoreTxt = (TextView) tag.findViewById(R.id.final_score_text);
        holder.score_tips = (TextView) tag.findViewById(R.id.score_tips);
        holder.score = (TextView) tag.findViewById(R.id.score);
        // The role text is shown in the view whose id is nickname.
        holder.adminFlag = (TextView) tag.findViewById(R.id.nickname);
        holder.contentTitle = (TextView) tag.findViewById(R.id.content_title);
        holder.content = (TextView) tag.findViewById(R.id.content);
        holder.topview = tag.findViewById(R.id.top);
    }

    /**
     * Replaces the list reference without refreshing the view.
     */
    public void setScoresList(ArrayList<OKRScoreInfo> list) {
        orkList = list;
    }

    static class ViewHolder {
        TextView finalScoreTxt;
        TextView score;
        TextView score_tips;
        TextView adminFlag;
        TextView contentTitle;
        TextView content;
        View topview;
    }


}
