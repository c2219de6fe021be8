/*
 * Shows groups from a search or a nearby list in a ListView, each row with name, code, rounded
 * avatar and either a joined label or an add button. Company groups (type 2) get their own
 * placeholder image and a certified icon when attestation status is 1. Tapping a row opens the
 * group home page for joined groups, or the group info page with its details and origin otherwise,
 * and blocks unjoined company groups while companyNum is at least 1. The add-button listener,
 * search flag and company count come from the caller through setters, and setList swaps the data
 * without itself redrawing.
 */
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

public class SeaTeamListAdapter extends XtomAdapter {

    /**
     * May be null; getCount then reports 0 and getView is never asked for a row.
     */
    private ArrayList<NearGroup> userList;


    private int size;

    private Activity mActivity;

    /**
     * Avatar options for non-company groups; the team image covers loading, empty URI and failure.
     */
    private DisplayImageOptions options;
    /**
     * Same settings as options but with the company placeholder, used for group type 2.
     */
    private DisplayImageOptions option_company;
    private XtomListView mListView;

    /**
     * context must be an Activity, because it is cast here and used to read display metrics
     * and start activities.
     */
    public SeaTeamListAdapter(Context context, ArrayList<NearGroup> groups, XtomListView listView) {
        super(context);
        this.userList = groups;
        this.mActivity = ((Activity) context);
        this.mListView = listView;
        if (groups == null) {
            this.size = 0;
        } else {
            this.size = groups.size();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // RGB_565 drops alpha and uses 2 bytes per pixel instead of 4, and corners are rounded
        // with a 6-pixel radius; both memory and disk caching are on.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image).showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();

        option_company = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.creat_company).showImageForEmptyUri(R.drawable.creat_company).showImageOnFail(R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
    }

    /**
     * Only swaps the reference, so rows change on screen once the caller triggers a refresh.
     */
    public void setList(ArrayList<NearGroup> groups) {
        this.userList = groups;
        if (groups == null) {
            this.size = 0;
        } else {
            this.size = groups.size();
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
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder under R.id.TAG, so inflation happens only for
        // new rows.
        if (convertView == null) {
            convertView = get();

        }
        NearGroup group = this.userList.get(position);
        setData_1(convertView, group, position);
        // The plain tag holds the group for the click listener, while the holder lives under the
        // R.id.TAG key, so the two do not overwrite each other.
        convertView.setTag(group);
        // A fresh listener is attached on every bind; it reads the group from the tag at click
        // time, so it always matches the current row.
        convertView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NearGroup item = (NearGroup) v.getTag();
                // Company groups (type 2) that are not yet joined cannot be opened once companyNum
                // is at least 1. The caller must keep the count current
                // through setCompanyNum.
                if (item.getGroup_type() == 2 && companyNum >= 1 && !"1".equals(item.getis_added())) {
                    ToastUtils.showLongToast(mContext, "只能加入一家企业哦~");
                } else {
                    // Joined groups open the home page with name, id and type only.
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
                        // The origin label and fromtype follow isFromSearch: search gives the
                        // search label with fromtype 4, otherwise the nearby-team string with
                        // fromtype 2.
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
        return convertView;
    }

    private View get() {
        // Inflating with a null parent drops the layout params of the item's root element.
        View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_seateam, null);
        ViewHolder1 holder = new ViewHolder1();
        findViewText1(holder, view);
        // The holder is stored under a key so the plain tag stays free for the group set in
        // getView.
        view.setTag(R.id.TAG, holder);

        return view;
    }

    private void setData_1(View view, NearGroup group, int position) {

        setDataText((ViewHolder1) view.getTag(R.id.TAG), group, position);
        // The row position is also stored under R.id.index alongside the holder.
        view.setTag(R.id.index, position);


    }

    private void setDataText(ViewHolder1 holder, NearGroup group, int position) {
        holder.name.setText(group.getgroup_name());
        try {
            holder.user_id.setText("盯盯号：" + group.getgroup_code());
        } catch (NumberFormatException e) {
            holder.user_id.setText(R.string.nolocation);
        }
        // The top spacer appears only above row 0. The last row swaps the divider for the closing
        // image, so with 3 rows row 2 shows lastimg and rows 0 and 1 show lineimg.
        if (position == 0) {
            holder.view_emp.setVisibility(View.VISIBLE);
        } else {
            holder.view_emp.setVisibility(View.GONE);
        }

        if (position == getCount() - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }

        // Unjoined rows show the add button with the caller's listener and the group as its tag so
        // the listener can tell which group to add; without setaddlisener the listener is null and
        // taps do nothing.
        if ("1".equals(group.getis_added())) {//判断是否已经加入群
            holder.havetxt.setVisibility(View.VISIBLE);
            holder.addbtn.setVisibility(View.GONE);
        } else {
            holder.havetxt.setVisibility(View.GONE);
            holder.addbtn.setVisibility(View.VISIBLE);
            holder.addbtn.setOnClickListener(addclicklistener);
            holder.addbtn.setTag(group);
        }

        // The plain tag is the avatar URL, and the keyed tag set at the end holds the group.
        holder.avator.setTag(group.getgroup_avatar());
        // For company groups the name gets the company icon only when certified, otherwise the
        // icon is cleared. Other types always clear it, because a recycled row may still carry the
        // icon.
        if (group.getGroup_type() == 2) {// 企业

            if (group.getAttestation_status() == 1) {// 是否认证
                BaseUtil.setTextViewRightDrawable(mContext, holder.name, R.drawable.ico_company);
            } else {
                BaseUtil.setTextViewNullDrawable(mContext, holder.name);
            }
            ImageLoader.getInstance().displayImage(group.getgroup_avatar(), holder.avator, option_company, null);

        } else {
            BaseUtil.setTextViewNullDrawable(mContext, holder.name);
            ImageLoader.getInstance().displayImage(group.getgroup_avatar(), holder.avator, options, null);
        }

        holder.avator.setTag(R.id.TAG, group);
    }

    private void findViewText1(ViewHolder1 holder, View view) {

        holder.name = ((TextView) view.findViewById(R.id.list_member_name));
        holder.user_id = ((TextView) view.findViewById(R.id.list_member_id));
        holder.avator = ((ImageView) view.findViewById(R.id.list_member_img));
        holder.addbtn = ((android.widget.ImageButton) view.findViewById(R.id.addbtn));
        holder.havetxt = ((TextView) view.findViewById(R.id.havetxt));
        holder.view_emp = view.findViewById(R.id.view_emp);
        holder.lineimg = view.findViewById(R.id.lineimg);
        holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);

    }


    private android.view.View.OnClickListener imgclicklistener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NearGroup item = (NearGroup) v.getTag(R.id.TAG);
            Intent intent = new Intent(mContext, ShowLargePicActivity.class);
            ArrayList<String> list = new ArrayList<String>();
            list.add(item.getgroup_avatar_large());
            intent.putStringArrayListExtra("imagelist", list);
            intent.putExtra("position", 0);
            mContext.startActivity(intent);

        }
    };

    /**
     * Read while binding, so rows already bound keep the old listener until they are rebound.
     */
    public void setaddlisener(android.view.View.OnClickListener listener) {

        addclicklistener = listener;
    }

    private android.view.View.OnClickListener addclicklistener;


    /**
     * Read when a row is tapped, so changing it affects the next tap without a rebind.
     */
    private boolean isFromSearch = false;

    public void setSearch(boolean val) {
        this.isFromSearch = val;

    }

    /**
     * Read at click time by the row listener, so an updated count takes effect at once.
     */
    private int companyNum = 0;

    public void setCompanyNum(int num) {
        this.companyNum = num;
    }


    /**
     * Caches one row's child views; it is stored on the row under R.id.TAG.
     */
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
