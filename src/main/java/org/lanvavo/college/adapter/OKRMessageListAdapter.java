/*
 * Binds OKRScoreInfo entries into list rows that show a sender label, a coloured badge, a time,
 * optional text and an optional thumbnail. The constructor reads the current user's id once. Each
 * bind compares the row's uid against that id, so only the viewer's own entries read "我" and every
 * other entry reads "匿名". The badge background is picked from the last character of the uid.
 * Tapping a thumbnail hands a one-item list to the activity's picture viewer.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.OKRScoreInfo;

import xtom.frame.XtomAdapter;

public class OKRMessageListAdapter extends XtomAdapter {
    private ArrayList<OKRScoreInfo> dataList;
    /**
     * Scratch flag that is rewritten on every bind; it holds the result only for the row currently
     * being bound.
     */
    private boolean isMe = false;
    private String myId = "";
    private BaseActivity mActivity;

    public OKRMessageListAdapter(Context con, ArrayList<OKRScoreInfo> dataList) {
        super(con);
        this.dataList = dataList;

        // The context must be a BaseActivity or this cast throws, and the current user must
        // already be available for the next line.
        mActivity = (BaseActivity) con;

        myId = mActivity.getCurrentUser().getId();

        // Shared by every row: RGB_565 halves bitmap memory, images are cached in memory and on
        // disk, and corners are rounded with radius 3.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(3))
                .build();
    }

    public void setDataList(ArrayList<OKRScoreInfo> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public OKRScoreInfo getItem(int arg0) {
        return dataList == null ?
                null : dataList.get(arg0);
    }


    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {

        if (arg1 == null) {
            // Only a freshly inflated row gets a new holder; recycled rows keep theirs and are
            // rebound below.
            arg1 = LayoutInflater.from(mContext).inflate(R.layout.listitem_okr_message_layout, null);

            ViewHolder holder = new ViewHolder();
            findView(holder, arg1);

            // The holder is stored under the R.id.TAG key, which leaves the view's plain tag free.
            arg1.setTag(R.id.TAG, holder);
        }

        setData_View(arg1, arg0);

        return arg1;
    }

    private void setData_View(View arg1, int arg0) {
        ViewHolder tag = (ViewHolder) arg1.getTag(R.id.TAG);

        final OKRScoreInfo bean = getItem(arg0);

        String post_uid = "";

        //赋值
        if (!isNull(bean.getUid())) {
            post_uid = bean.getUid();
        }

        // An empty or missing uid never matches, so such entries show as anonymous.
        isMe = (post_uid != null && post_uid.equals(myId));

        //分界线
        tag.top.setVisibility(arg0 == 0 ? View.VISIBLE : View.GONE);
        // Dividers depend on position: with 3 rows, row 0 shows top and bottom_lay, row 1 shows
        // only bottom_lay, and row 2 hides bottom_lay and shows bottom_view instead.
        tag.bottom.setVisibility(arg0 == getCount() - 1 ? View.GONE : View.VISIBLE);
        tag.bottomview.setVisibility(arg0 == getCount() - 1 ? View.VISIBLE : View.GONE);


        tag.name.setText(isMe ? "我" : "匿名");

        tag.nickname.setText(isMe ? "我" : "匿名");

        //背景颜色
        tag.nickname.setBackgroundResource(getBackResId(bean));

        //添加时间
        tag.time.setText(bean.getCreate_time().replace("-", "."));

        //内容
        tag.content.setText(bean.getContent());
        // The text is set first and the view is then hidden when the content is null or empty, so
        // an empty row leaves no blank gap.
        if (bean.getContent() != null
                && !bean.getContent().isEmpty()) {
            tag.content.setVisibility(View.VISIBLE);
        } else {
            tag.content.setVisibility(View.GONE);
        }

        if (bean.getImage() != null && !bean.getImage().isEmpty()) {
            tag.img.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(bean.getImage(), tag.img, options, null);
            // The bean is stored on the image view's tag so the shared click handler can read the
            // row's image paths.
            tag.img.setTag(bean);
            tag.img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    doWhenImgClick(arg0);
                }
            });
        } else {
            tag.img.setVisibility(View.GONE);
        }

    }

    private void doWhenImgClick(View arg0) {
        // Pairs the large image with the thumbnail and opens the viewer at index 0 of a one-entry
        // list.
        OKRScoreInfo bean = (OKRScoreInfo) arg0.getTag();
        ImageView v = (ImageView) arg0;
        ArrayList<ImageInfos> items = new ArrayList<ImageInfos>();
        items.add(getImageInfos(v, bean.getImage_large(), bean.getImage()));
        mActivity.startToShowPicAnimationActivity(0, items);
    }

    private void findView(ViewHolder holder, View tag) {
        holder.name = (TextView) tag.findViewById(R.id.name);
        holder.time = (TextView) tag.findViewById(R.id.time);
        holder.content = (TextView) tag.findViewById(R.id.content);
        holder.nickname = (TextView) tag.findViewById(R.id.nickname);
        holder.img = (ImageView) tag.findViewById(R.id.image);
        holder.top = tag.findViewById(R.id.top);
        holder.bottom = tag.findViewById(R.id.bottom_lay);
        holder.bottomview = tag.findViewById(R.id.bottom_view);
    }

    private int getBackResId(OKRScoreInfo data) {
        int num = 0;

        // the last digit of the uid picks one of the bg_oval_N drawables
        if (data != null && data.getUid() != null && data.getUid().length() > 0) {
            int len = data.getUid().length();
            // For uid "1037" the last character gives 7, so the lookup below asks for bg_oval_7; a
            // null or empty uid keeps num at 0.
            num = Integer.parseInt(data.getUid().substring(len - 1));
        }

        int resId = R.drawable.bg_oval_0;
        try {
            // Reflection resolves the drawable field by name; if no such field exists, the
            // exception is printed and resId stays bg_oval_0.
            resId = Integer.parseInt(R.drawable.class.getDeclaredField("bg_oval_" + num).get(null).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resId;
    }

    private DisplayImageOptions options;

    static class ViewHolder {
        TextView name;
        TextView time;
        TextView nickname;
        TextView content;
        ImageView img;
        View top;
        View bottom;
        View bottomview;
    }

    /**
     * Wraps the large and small image paths in an ImageInfos; both branches build it from the same
     * two values.
     */
    public ImageInfos getImageInfos(ImageView iv, String origin,
                                    String loacl) {
        ImageInfos info;

        if (iv != null) {
            Rect frame = new Rect();
            iv.invalidate();
            iv.getGlobalVisibleRect(frame);
            info = new ImageInfos(origin, loacl);
        } else {
            info = new ImageInfos(origin, loacl);
        }
        return info;
    }

}
