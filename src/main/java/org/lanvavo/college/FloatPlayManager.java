/*
 * Keeps one floating playback widget (cover, play/pause button, close button) shown over the
 * current activity's window through WindowManager. addFloatPlayView is the entry point: it checks
 * the "show_school_play_float" preference and the window token, moves the view off another window
 * if needed, adds it with the params from getFloatLayoutParams, then fills the cover and status
 * from Prefs. The buttons do not control playback themselves; they send local broadcasts for
 * close, pause and play, or a global broadcast with the stored web url. The singleton holds the
 * view, its child image views, the layout params and the image options, and closeFloatView drops
 * the view so the next add inflates a new one.
 */
package org.lanvavo.college;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.lanvavo.college.view.FloatPlayView;

import xtom.frame.R;
import xtom.frame.util.Prefs;

public class FloatPlayManager {
    private static FloatPlayManager mFloatManager;
    /**
     * Created once and reused: later activities only get their window token set, so the saved
     * position is read from Prefs only the first time.
     */
    private WindowManager.LayoutParams mLayoutParams;
    private FloatPlayView floatView;
    private String TAG = "FloatPlayManager";
    private ImageView coverImg;
    private ImageView statusImg;
    private ImageView closeImg;
    private View closeDevide;
    private DisplayImageOptions options;

    private FloatPlayManager() {
    }


    public static FloatPlayManager getInstance() {
        if (mFloatManager == null) {
            mFloatManager = new FloatPlayManager();
        }
        return mFloatManager;
    }


    /**
     * 获取布局参数
     */
    public WindowManager.LayoutParams getFloatLayoutParams(Activity activity) {
        if (mLayoutParams == null) {
            creatmLayoutParams(activity);
        } else {
            // The params carry the activity's window token, so each activity must supply its own
            // before addView.
            mLayoutParams.token = activity.getWindow().getDecorView().getWindowToken();
        }
        return mLayoutParams;
    }

    /**
     * 获取浮窗view
     */
    public View getFloatPlayView(final Context context) {
        // Inflated and wired only once; the child views are kept in fields for setCoveImg and
        // setStatusImg.
        if (floatView == null) {
            floatView =
                    (FloatPlayView) LayoutInflater.from(context).inflate(R.layout.floatplay, null);
            coverImg = (ImageView) floatView.findViewById(R.id.float_img);
            statusImg = (ImageView) floatView.findViewById(R.id.float_status);
            closeImg = (ImageView) floatView.findViewById(R.id.float_close);
            closeDevide = floatView.findViewById(R.id.float_close_devide);
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("org.lanvavo.college.float.close");
                    LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                }
            });
            statusImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag written by setStatusImg decides the action: "playing" sends pause,
                    // anything else sends play.
                    if ("playing".equals((String) v.getTag())) {
                        Intent intent = new Intent("org.lanvavo.college.float.pause");
                        LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("org.lanvavo.college.float.play");
                        LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                    }

                }
            });
            coverImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoWebView(v.getContext());
                }
            });
        }
        return floatView;
    }

    /**
     * 定义浮窗布局参数
     */
    private WindowManager.LayoutParams creatmLayoutParams(Activity activity) {
        mLayoutParams = new WindowManager.LayoutParams();
        // 类型
        mLayoutParams.type = 1000;
        // 不能抢占聚焦点
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.token = activity.getWindow().getDecorView().getWindowToken();
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        // 重力
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Starting position is read from Prefs.
        int x = Prefs.getInt(activity, "floatplay_x");
        int y = Prefs.getInt(activity, "floatplay_y");
        int maxx = Prefs.getInt(activity, "floatplay_maxx");
        // Both read as 0: y goes to the middle of miny..maxy and x to maxx less 109 dp, rounded.
        // With density 2, maxx 1080, miny 200, maxy 1600: x = 1080 - (int) 218.5 = 862 and y = 200
        // + 1400 / 2 = 900.
        if (x == 0 && y == 0) {
            int miny = Prefs.getInt(activity, "floatplay_miny");
            int maxy = Prefs.getInt(activity, "floatplay_maxy");
            y = miny + (maxy - miny) / 2;
            x = maxx - (int) (109 * activity.getResources().getDisplayMetrics().density + 0.5f);
        } else if (x > 0) {
            x = maxx - (int) (109 * activity.getResources().getDisplayMetrics().density + 0.5f);
        }
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        return mLayoutParams;
    }

    public void closeFloatView(Context context) {
        // Only an attached view is removed; a view that was never added stays cached.
        if (floatView != null && floatView.isAttachedToWindow()) {
            try {
                WindowManager mWindowManager =
                        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                mWindowManager.removeView(floatView);
            } catch (Exception e) {

            }
            // Dropping the view makes the next getFloatPlayView inflate and wire a fresh one.
            floatView = null;
        }
    }

    public void addFloatPlayView(Activity activity) {
        if (Prefs.getBoolean(activity, "show_school_play_float")) {
            IBinder binder = activity.getWindow().getDecorView().getWindowToken();
            // Without a window token the activity window is not attached yet, so nothing is added.
            if (binder != null) {
                View floatView = getFloatPlayView(activity);
                WindowManager mWindowManager =
                        (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                // A view cannot be added twice: if it already sits on this activity's window
                // nothing is done, and if it sits on another window it is removed first.
                if (floatView.isAttachedToWindow()) {
                    if (binder.equals(floatView.getWindowToken())) {
                        return;
                    } else {
                        try {
                            mWindowManager.removeView(floatView);
                        } catch (Exception e) {

                        }
                    }
                }
                WindowManager.LayoutParams lp = getFloatLayoutParams(activity);
                try {
                    // A failed addView is ignored, and the cover and status are still filled in
                    // below.
                    mWindowManager.addView(floatView, lp);
                } catch (Exception e) {

                }
                // Runs after addView, so the images reflect the current Prefs each time the view
                // is shown.
                setCoveImg(activity);
                setStatusImg(activity);
            }
        }
    }

    private void setCoveImg(Context activity) {
        String allcover = Prefs.getString(activity, "school_play_covepath");
        // An empty cover path leaves the image as it is. The options are built once: disk caching
        // and corners rounded with radius 6.
        if (!TextUtils.isEmpty(allcover)) {
            if (options == null) {
                options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                        .displayer(new RoundedBitmapDisplayer(6)).build();
            }
            ImageLoader.getInstance().displayImage(allcover, coverImg, options, null);
        }
    }

    public void setStatusImg(final Context context) {
        if (floatView != null && statusImg != null && closeImg != null) {
            // Playing shows the pause icon and hides the close button and its divider; not playing
            // shows the play icon and the close button.
            if (Prefs.getBoolean(context, "audio_isPlaying")) {
                statusImg.setImageResource(R.drawable.float_pause);
                statusImg.setTag("playing");
                closeImg.setVisibility(View.GONE);
                closeDevide.setVisibility(View.GONE);
                // The 100 ms delay gives the newly added view time to lay out before the side
                // animation starts; a view closed meanwhile is left alone.
                final FloatPlayView animView = floatView;
                animView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (animView.isAttachedToWindow())
                            animView.startSideAnimation();
                    }
                }, 100);

            } else {
                statusImg.setImageResource(R.drawable.float_play);
                statusImg.setTag("pause");
                closeImg.setVisibility(View.VISIBLE);
                closeDevide.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sent as a global broadcast, not a local one, with the url stored under "school_play_weburl".
     */
    public void gotoWebView(Context context) {
        Intent intent = new Intent("com.brirobex.audio.lay");
        intent.putExtra("weburl", Prefs.getString(context, "school_play_weburl"));
        context.sendBroadcast(intent);
    }
}
