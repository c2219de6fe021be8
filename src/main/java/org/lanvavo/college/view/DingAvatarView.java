/*
 * Shows a member avatar. When an image URL is given, Glide loads it into imgAvatar. With no URL,
 * or when the load fails, it falls back to a coloured oval picked from the last digit of the uid,
 * with the name's last two characters written on it. mRequestOptions is shared by every load, and
 * the oval and NoDef variants replace it, so the new options also apply to any later call on the
 * same view. A red-point badge and a greyscale filter can be toggled on top.
 */
package org.lanvavo.college.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Field;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.GlideRoundTransform;

public class DingAvatarView extends RelativeLayout {

    /**
     * Holds the loaded photo; it is swapped with color_avatar, which holds the oval background
     * (color_img) and the name text (avatar_name).
     */
    private final ImageView imgAvatar;
    private final ImageView redpoint;
    private final ImageView color_img;
    private final TextView avatar_name;
    private final View color_avatar;

    private Context mContext;
    private DisplayImageOptions options;
    /**
     * Options for every Glide call on this view; the constructor gives them a placeholder, and the
     * variants below overwrite them.
     */
    private RequestOptions mRequestOptions;
    private final RoundedCorners roundedCorners;
    private ColorMatrixColorFilter mGrayColorFilter;

    public DingAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflates with this as the root, so the child views exist before the findViewById calls
        // that follow.
        LayoutInflater.from(context).inflate(R.layout.view_ding_avatar, this);

        imgAvatar = (ImageView) findViewById(R.id.list_member_img);
        redpoint = (ImageView) findViewById(R.id.redpoint);
        color_img = (ImageView) findViewById(R.id.color_img);
        avatar_name = (TextView) findViewById(R.id.avatar_name);
        color_avatar = findViewById(R.id.color_avatar);

        roundedCorners = new RoundedCorners(6);
        mRequestOptions =
                new RequestOptions().transform(new GlideRoundTransform(context, 3))
                        .placeholder(R.drawable.headtest);
    }

    /**
     * Shows the photo container at once, before the load finishes; the placeholder fills it until
     * the image arrives.
     */
    public void setAvatarInfo(String imgsrc, final String name, final String uid, boolean showredpoint) {

        redpoint.setVisibility(showredpoint ? View.VISIBLE : View.GONE);

        if ((imgsrc != null) && (!imgsrc.isEmpty())) {

            imgAvatar.setVisibility(VISIBLE);
            color_avatar.setVisibility(GONE);

            // Loads through the application context, so the request is not tied to the lifecycle
            // of the hosting Activity.
            Glide.with(DingdingApplication.getmAppContext())
                    .load(imgsrc)
                    .apply(mRequestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            imgLoadFailed(name, uid);
                            // Returning true marks the failure as handled, so Glide does not put
                            // an error drawable into imgAvatar; the fallback shows instead.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the drawable on imgAvatar as usual.
                            return false;
                        }
                    })
                    .into(imgAvatar);

        } else {
            imgLoadFailed(name, uid);
        }

    }

    /**
     * Builds the text-and-colour fallback; uid must not be null because isEmpty() is called on it.
     */
    private void imgLoadFailed(String name, String uid) {

        imgAvatar.setVisibility(View.INVISIBLE);
        color_avatar.setVisibility(VISIBLE);

        int resNum = 0;
        // Takes the last character of the uid as the colour index; for example, uid "1234" gives
        // 4, while a non-digit ending keeps 0.
        if (!uid.isEmpty()) {
            String temp = uid.substring(uid.length() - 1);
            try {
                resNum = Integer.parseInt(temp);
            } catch (NumberFormatException e) {
            }
        }

        //默认0
        int res = R.drawable.bg_oval_0;
        try {
            Class rClass = R.drawable.class;
            // Looks up the drawable named bg_oval_ plus that index through reflection; if no such
            // field exists, the exception leaves res at bg_oval_0.
            Field field = rClass.getDeclaredField("bg_oval_" + resNum);
            res = Integer.parseInt(field.get(null).toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Glide.with rejects a destroyed Activity, so the oval load is skipped in that case.
        boolean destoried = (mContext instanceof Activity) && ((Activity) mContext).isDestroyed();
        if (!destoried) {
            Glide.with(mContext).load(res).apply(mRequestOptions).into(color_img);
        }

        String nameString = null;
        if (!TextUtils.isEmpty(name)) {
            int length = name.length();
            if (length > 2) {
                // Keeps the last two characters, so "abcde" becomes "de"; an empty or null name
                // clears the text.
                nameString = name.substring(length - 2);
            } else {
                nameString = name;
            }
        }
        avatar_name.setText(nameString);

    }

    public void setAvatarInfo(String imgsrc, String name, String uid) {
        setAvatarInfo(imgsrc, name, uid, false);
    }

    public void setAvatarInfo(String imgsrc, String name, String uid, int width, int height) {
        // The same LayoutParams object goes to both views, so the photo and the fallback get the
        // same size, converted with BaseUtil.dp2px.
        RelativeLayout.LayoutParams params = (LayoutParams) color_avatar.getLayoutParams();
        params.width = (int) (BaseUtil.dp2px(mContext.getResources(), width));
        params.height = (int) (BaseUtil.dp2px(mContext.getResources(), height));
        color_avatar.setLayoutParams(params);
        imgAvatar.setLayoutParams(params);
        setAvatarInfo(imgsrc, name, uid, false);
    }

    public void setAvatarovalInfo(String imgsrc, String name, String uid, int width, int height) {
        // Circle-crop options without a placeholder replace the shared options and stay in force
        // for later calls.
        mRequestOptions = RequestOptions.circleCropTransform();
        RelativeLayout.LayoutParams params = (LayoutParams) color_avatar.getLayoutParams();
        params.width = (int) (BaseUtil.dp2px(mContext.getResources(), width));
        params.height = (int) (BaseUtil.dp2px(mContext.getResources(), height));
        color_avatar.setLayoutParams(params);
        imgAvatar.setLayoutParams(params);
        setAvatarInfo(imgsrc, name, uid, false);
    }

    public void setAvatarInfoNoDef(String imgsrc, String name, String uid, int width, int height) {
        // Replaces the shared options with ones that have no placeholder, so nothing shows in
        // imgAvatar while the load is pending.
        mRequestOptions = new RequestOptions().transform(new GlideRoundTransform(mContext, 3));
        RelativeLayout.LayoutParams params = (LayoutParams) color_avatar.getLayoutParams();
        params.width = (int) (BaseUtil.dp2px(mContext.getResources(), width));
        params.height = (int) (BaseUtil.dp2px(mContext.getResources(), height));
        color_avatar.setLayoutParams(params);
        imgAvatar.setLayoutParams(params);
        setAvatarInfoNodef(imgsrc, name, uid, false);
    }

    /**
     * Unlike setAvatarInfo, it leaves visibility as it is until the image is ready, so the current
     * view stays on screen during the load.
     */
    public void setAvatarInfoNodef(String imgsrc, final String name, final String uid, boolean showredpoint) {

        redpoint.setVisibility(showredpoint ? View.VISIBLE : View.GONE);

        if ((imgsrc != null) && (!imgsrc.isEmpty())) {

            Glide.with(DingdingApplication.getmAppContext())
                    .load(imgsrc)
                    .apply(mRequestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            imgLoadFailed(name, uid);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imgAvatar.setVisibility(View.VISIBLE);
                            color_avatar.setVisibility(GONE);
                            return false;
                        }
                    })
                    .into(imgAvatar);
        } else {
            imgLoadFailed(name, uid);
        }

    }

    /**
     * Shows a local drawable resource right away, without Glide or a fallback.
     */
    public void setAvatarImgsrcInfo(int imgsrc) {

        imgAvatar.setVisibility(View.VISIBLE);
        color_avatar.setVisibility(GONE);

        imgAvatar.setImageResource(imgsrc);

    }

    public void setBlcakWhiteFilter() {

        if (mGrayColorFilter == null) {
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 turns the colours to grey; the filter is built once and reused by later
            // calls.
            cm.setSaturation(0);
            mGrayColorFilter = new ColorMatrixColorFilter(cm);
        }
        // Greys both the photo and the oval fallback, so either one can be on screen.
        imgAvatar.setColorFilter(mGrayColorFilter);
        color_img.setColorFilter(mGrayColorFilter);
    }

    public void setNoFilter() {

        imgAvatar.setColorFilter(null);
        color_img.setColorFilter(null);
    }

}
