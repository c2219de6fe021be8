package org.lanvavo.college.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.GroupHomePageActivity;
import org.lanvavo.college.activity.GroupPageActivity2;
import org.lanvavo.college.activity.ShowLargePicActivity;
import org.lanvavo.college.entity.NearGroup;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;

/**
 * List adapter for groups found nearby or by search. Tapping a row opens the group home page if
 * the user has already joined, or the join page otherwise.
 */
public class SeaTeamListAdapter extends XtomAdapter {

    private ArrayList<NearGroup> userList;


    /**
     * size mirrors the list length at set time, but getCount reads the list directly, so size is
     * not consulted anywhere shown.
     */
    private int size;

    private Activity mActivity;

    private DisplayImageOptions options;
    private DisplayImageOptions option_company;
    private XtomListView mListView;

    /**
     * paramContext must be an Activity, because it is cast here and used to read display metrics
     * and start activities.
     */
    public SeaTeamListAdapter(Context paramContext, ArrayList<NearGroup> paramArrayList, XtomListView paramXtomListview) {
        super(paramContext);
        this.userList = paramArrayList;
        this.mActivity = ((Activity) paramContext);
        this.mListView = paramXtomListview;
        if (paramArrayList == null) {
            this.size = 0;
        } else {
            this.size = paramArrayList.size();
        }

        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        // Two image option sets share the same settings and differ only in the placeholder.
        // Company groups use the company drawable and all other groups use the team drawable.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image).showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();

        option_company = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.creat_company).showImageForEmptyUri(R.drawable.creat_company).showImageOnFail(R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
    }

    public void setList(ArrayList<NearGroup> paramArrayList) {
        this.userList = paramArrayList;
        if (paramArrayList == null) {
            this.size = 0;
        } else {
            this.size = paramArrayList.size();
        }
    }

    @Override
    public int getCount() {
        if (this.userList == null) {
            return 0;
        }
        return userList.size();
    }

    @Override
    public Object getItem(int paramInt) {
        // getItem and getItemId return fixed values. Rows carry their NearGroup in the view tag
        // instead, so click handlers must read the tag and not call getItem.
        return null;
    }

    @Override
    public long getItemId(int paramInt) {
        return 0L;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        // Reuses a convertView only when one is supplied. The holder lives under R.id.TAG so that
        // the plain tag stays free for the bound NearGroup.
        if (paramView == null) {
            paramView = get();

        }
        NearGroup localNearGroup = this.userList.get(paramInt);
        setData_1(paramView, localNearGroup, paramInt);
        paramView.setTag(localNearGroup);
        // A new listener is created on every bind. It reads the group from the tag at click time,
        // so recycled rows still open the group they currently show.
        paramView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                NearGroup item = (NearGroup) paramView.getTag();
                // Company groups (type 2) that are not yet joined cannot be opened once companyNum
                // is at least 1. The caller must keep the count current
                // through setCompanyNum.
                if (item.getGroup_type() == 2 && companyNum >= 1 && !"1".equals(item.getis_added())) {
                    ToastUtils.showLongToast(mContext, "只能加入一家企业哦~");
                } else {
                    if ("1".equals(item.getis_added())) {//判断是否已经加入群
                        Intent intent = new Intent(mActivity, GroupHomePageActivity.class);
                        intent.putExtra("groupnamestr", item.getgroup_name());
                        intent.putExtra("groupidstr", item.getid());
                        intent.putExtra("type", item.getGroup_type());
                        mActivity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity, GroupPageActivity2.class);
                        intent.putExtra("groupavatorstr", item.getgroup_avatar());
                        intent.putExtra("groupnamestr", item.getgroup_name());
                        intent.putExtra("groupidstr", item.getid());
                        intent.putExtra("groupcode", item.getgroup_code());
                        intent.putExtra("grouppositionstr", item.getlocation());
                        intent.putExtra("groupavatar_large", item.getgroup_avatar_large());
                        // fromstr and fromtype both follow isFromSearch: search gives type 4, and
                        // nearby gives type 2 with the near_team label.
                        String fromstr = "搜索";
                        if (isFromSearch) {
                            fromstr = "搜索";
                        } else {
                            fromstr = mActivity.getResources().getString(R.string.near_team);
                        }
                        intent.putExtra("fromstr", fromstr);
                        intent.putExtra("groupAttestation_status", item.getAttestation_status());
                        if (isFromSearch) {
                            intent.putExtra("fromtype", 4);
                        } else {
                            intent.putExtra("fromtype", 2);
                        }
                        intent.putExtra("type", item.getGroup_type());
                        mActivity.startActivity(intent);
                    }
                }
            }

        });
        return paramView;
    }

    private View get() {
        View localView = LayoutInflater.from(mContext).inflate(R.layout.listitem_seateam, null);
        ViewHolder1 localview = new ViewHolder1();
        findViewText1(localview, localView);
        localView.setTag(R.id.TAG, localview);

        return localView;
    }

    private void setData_1(View paramView, NearGroup paramGroupBean, int paramInt) {

        setDataText((ViewHolder1) paramView.getTag(R.id.TAG), paramGroupBean, paramInt);
        paramView.setTag(R.id.index, paramInt);


    }

    private void setDataText(ViewHolder1 paramView, NearGroup paramGroupBean, int paramInt) {
        paramView.name.setText(paramGroupBean.getgroup_name());
        // Only string concatenation happens inside the try, so the fallback text is not reached by
        // the code shown.
        try {
            paramView.user_id.setText("盯盯号：" + paramGroupBean.getgroup_code());
        } catch (NumberFormatException e) {
            paramView.user_id.setText(R.string.nolocation);
        }
        // The spacer appears only above the first row. The last row swaps the separator line for
        // the end image, and these flags are reset on every bind for recycled rows.
        if (paramInt == 0) {
            paramView.view_emp.setVisibility(View.VISIBLE);
        } else {
            paramView.view_emp.setVisibility(View.GONE);
        }

        if (paramInt == getCount() - 1) {
            paramView.lastimg.setVisibility(View.VISIBLE);
            paramView.lineimg.setVisibility(View.GONE);
        } else {
            paramView.lastimg.setVisibility(View.GONE);
            paramView.lineimg.setVisibility(View.VISIBLE);
        }

        // The add button gets the listener and tag only for groups not yet joined. If
        // setaddlisener was never called, the listener is null and the button does nothing.
        if ("1".equals(paramGroupBean.getis_added())) {//判断是否已经加入群
            paramView.havetxt.setVisibility(View.VISIBLE);
            paramView.addbtn.setVisibility(View.GONE);
        } else {
            paramView.havetxt.setVisibility(View.GONE);
            paramView.addbtn.setVisibility(View.VISIBLE);
            paramView.addbtn.setOnClickListener(addclicklistener);
            paramView.addbtn.setTag(paramGroupBean);
        }

        paramView.avator.setTag(paramGroupBean.getgroup_avatar());
        // Group type 2 is a company. Only certified companies (status 1) get the badge drawable,
        // and every other case clears it so recycled rows drop a stale badge.
        if (paramGroupBean.getGroup_type() == 2) {// 企业

            if (paramGroupBean.getAttestation_status() == 1) {// 是否认证
                BaseUtil.setTextViewRightDrawable(mContext, paramView.name, R.drawable.ico_company);
            } else {
                BaseUtil.setTextViewNullDrawable(mContext, paramView.name);
            }
            ImageLoader.getInstance().displayImage(paramGroupBean.getgroup_avatar(), paramView.avator, option_company, null);

        } else {
            BaseUtil.setTextViewNullDrawable(mContext, paramView.name);
            ImageLoader.getInstance().displayImage(paramGroupBean.getgroup_avatar(), paramView.avator, options, null);
        }

        // The avatar holds the NearGroup under R.id.TAG for the large-image listener.
        // imgclicklistener is never attached to any view in this file.
        paramView.avator.setTag(R.id.TAG, paramGroupBean);
    }

    private void findViewText1(ViewHolder1 paramView, View paramvView) {

        paramView.name = ((TextView) paramvView.findViewById(R.id.list_member_name));
        paramView.user_id = ((TextView) paramvView.findViewById(R.id.list_member_id));
        paramView.avator = ((ImageView) paramvView.findViewById(R.id.list_member_img));
        paramView.addbtn = ((android.widget.ImageButton) paramvView.findViewById(R.id.addbtn));
        paramView.havetxt = ((TextView) paramvView.findViewById(R.id.havetxt));
        paramView.view_emp = paramvView.findViewById(R.id.view_emp);
        paramView.lineimg = paramvView.findViewById(R.id.lineimg);
        paramView.lastimg = (ImageView) paramvView.findViewById(R.id.lastimg);

    }


    private android.view.View.OnClickListener imgclicklistener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View paramView) {
            NearGroup item = (NearGroup) paramView.getTag(R.id.TAG);
            Intent intent = new Intent(mContext, ShowLargePicActivity.class);
            ArrayList<String> list = new ArrayList<String>();
            list.add(item.getgroup_avatar_large());
            intent.putStringArrayListExtra("imagelist", list);
            intent.putExtra("position", 0);
            mContext.startActivity(intent);

        }
    };

    public void setaddlisener(android.view.View.OnClickListener listener) {

        addclicklistener = listener;
    }

    private android.view.View.OnClickListener addclicklistener;


    private boolean isFromSearch = false;

    public void setSearch(boolean val) {
        this.isFromSearch = val;

    }

    private int companyNum = 0;

    public void setCompanyNum(int num) {
        this.companyNum = num;
    }


    private static class ViewHolder1 {
        TextView name;// 团队名称
        TextView user_id;// 团队号
        ImageView avator;// 头像

        ImageButton addbtn;
        TextView havetxt;
        View lineimg;
        ImageView lastimg;
        View view_emp;

    }

}
