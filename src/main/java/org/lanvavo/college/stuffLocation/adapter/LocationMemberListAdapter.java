/*
 * Binds a list of people's location-sharing entries to two row layouts and fills in rows of item
 * type 2, the only type `convert` handles. A row's look comes from the adapter-wide `isManage`
 * flag plus the item's status, address, distance and online flag. These are applied in order:
 * status first, then online styling, then an override for the signed-in user's own row. In manage
 * mode a delete icon hands the tapped item to the listener set through `setOnDelClickLister`.
 * `isLocServiceEnable` decides whether a distance can be shown.
 */
package org.lanvavo.college.stuffLocation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.stuffLocation.entity.PersonLocationInfo;
import org.lanvavo.college.stuffLocation.interface2.IondelbtnClickListener;
import org.lanvavo.college.view.DingAvatarView;

public class LocationMemberListAdapter extends BaseMultiItemQuickAdapter<PersonLocationInfo, BaseViewHolder> {
    /**
     * Read on every bind, so rows already on screen keep their old look until they are bound again
     * after `setMode`.
     */
    private boolean isManage;
    /**
     * Called only from the delete icon, which is shown only while `isManage` is true.
     */
    private IondelbtnClickListener IondelbtnClickListener;

    public LocationMemberListAdapter(List<PersonLocationInfo> data) {
        super(data);
        // The item's `getItemType()` picks the layout: 1 maps to the distance row and 2 to the
        // group member row.
        addItemType(1, R.layout.item_rv_location_distance);
        addItemType(2, R.layout.item_rv_location_groupmember);
    }

    public void setMode(boolean isManage) {
        this.isManage = isManage;
    }

    public void setOnDelClickLister(IondelbtnClickListener IondelbtnClickListener){
        this.IondelbtnClickListener = IondelbtnClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final PersonLocationInfo item) {
        switch (item.getItemType()) {
            case 2:
                TextView tv_name = helper.getView(R.id.tv_name);
                DingAvatarView iv_tx = helper.getView(R.id.iv_tx);
                ImageView arrow = helper.getView(R.id.arrow);
                TextView tv_status = helper.getView(R.id.tv_status);
                TextView tv_distance = helper.getView(R.id.tv_distance1);
                ImageView iv_delete = helper.getView(R.id.iv_delete);
                TextView tv_location = helper.getView(R.id.tv_location);

                // Avatar is drawn at 34 by 34 from the avatar, name and id of the item.
                iv_tx.setAvatarInfoNoDef(item.getAvatar(), item.getUser_name(), item.getId(), 34, 34);
                tv_name.setText(item.getUser_name());

                if (isManage) {
                    tv_distance.setVisibility(View.GONE);
                    tv_location.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                    tv_status.setVisibility(View.GONE);
                    iv_delete.setVisibility(View.VISIBLE);
                    //删除事件,回调当前条目
                    iv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IondelbtnClickListener.onClick(item);
                        }
                    });
                } else {
                    //根据状态设置监听人的内容
                    tv_status.setVisibility(View.VISIBLE);
                    iv_delete.setVisibility(View.GONE);
                    // "1".equals also copes with a null status, which falls through to the else
                    // branch.
                    if ("1".equals(item.getStatus())) {
                        // With an address the location line replaces the status text; without one
                        // the row just reads as agreed.
                        if (!TextUtils.isEmpty(item.getAddress())) {
                            tv_status.setVisibility(View.GONE);
                            tv_location.setVisibility(View.VISIBLE);
                            tv_location.setText("当前位置:" + item.getAddress());
                            arrow.setVisibility(View.VISIBLE);
                        } else {
                            tv_status.setVisibility(View.VISIBLE);
                            tv_status.setText("已同意");
                            arrow.setVisibility(View.GONE);
                            tv_location.setVisibility(View.GONE);
                        }
                        // The distance text is set independently of the address. Example:
                        // providers on and distance "2.5" gives "(距我2.5公里)"; providers off always
                        // shows the cannot-locate message.
                        if (isLocServiceEnable(mContext)) {
                            if (!TextUtils.isEmpty(item.getDistance())) {
                                tv_distance.setVisibility(View.VISIBLE);
                                tv_distance.setText("(距我" + item.getDistance() + "公里)");
                            } else {
                                tv_distance.setVisibility(View.GONE);

                            }
                        } else {
                            tv_distance.setVisibility(View.VISIBLE);
                            tv_distance.setText("(获取不到您的位置，无法查看距离)");
                        }
                    } else {
                        arrow.setVisibility(View.GONE);
                        tv_distance.setVisibility(View.GONE);
                        tv_location.setVisibility(View.GONE);
                        // Any status other than "0" or "1", null included, is shown as refused.
                        if ("0".equals(item.getStatus())) {
                            tv_status.setText("等待同意");
                        } else {
                            tv_status.setText("已拒绝");
                        }
                    }
                }
                //定义颜色    在线,非在线
                if (item.isOnline()) {
                    tv_distance.setTextColor(Color.parseColor("#8A8A8A"));
                    tv_location.setTextColor(Color.parseColor("#8A8A8A"));
                    iv_tx.setNoFilter();
                } else {
                    tv_distance.setText("");
                    tv_distance.setTextColor(Color.parseColor("#C3C3C3"));
                    tv_location.setTextColor(Color.parseColor("#C3C3C3"));
                    iv_tx.setBlcakWhiteFilter();
                }
                //当前用户自己的条目只显示箭头
                if (item.getUid().equals(((DingdingApplication)mContext.getApplicationContext()).getCurrentUser().getId())) {
                    arrow.setVisibility(View.VISIBLE);
                    tv_status.setVisibility(View.GONE);
                    tv_distance.setVisibility(View.GONE);
                    tv_location.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 查看GPS和网络定位是否开启
     *
     * @return GPS或网络定位是否开启
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }
}
