/*
 * Shows one-time onboarding hints for the must-arrive message feature: a circular highlight with a
 * tip image over a target view, a second highlight whose tip sits just below its target, and a
 * full-screen dialog with a close image. Each show method first checks a boolean in Prefs and
 * saves it as true before building anything, so a given hint appears at most once per stored flag.
 * The two highlight methods share the one viewHelper field. onKeyBack uses that field to let the
 * hosting screen close the most recently shown highlight on a back press.
 */
package org.lanvavo.college.messagearrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.guideview.GuideView;
import com.guideview.GuideViewHelper;
import com.guideview.HighlightShape;
import com.guideview.ViewInfo;
import com.guideview.decoration.BaseDecoration;
import com.guideview.decoration.TipDecoration;

import org.lanvavo.college.R;

import xtom.frame.util.Prefs;

/**
 *  关于必达信的新手引导
 *
 */
public class GuideArriveMsgUtil {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance; the outer null check skips the lock after the first call.
     */
    private volatile static GuideArriveMsgUtil singleton = null;
    public static GuideArriveMsgUtil getInstance() {
        if (singleton == null) {
            synchronized (GuideArriveMsgUtil.class) {
                if (singleton == null) {
                    singleton = new GuideArriveMsgUtil();
                }
            }
        }
        return singleton;
    }

    /**
     * 新的群聊天界面引导 和 必达信的引导
     */
    private GuideViewHelper viewHelper = null;
    /**
     * Highlights tragerView with a circle padded by 20 and shows the tipResId image through a
     * TipDecoration; autoDismiss lets the guide close itself, and the listener does nothing. The
     * helper is stored in viewHelper, replacing any earlier one, so onKeyBack acts on the latest
     * guide.
     */
    public void showArriveTopGuide(Activity act,View tragerView,int tipResId){

        if(!Prefs.getBoolean(act,"701_chat_send_tips")){
            // The flag is saved before the guide is built, so if inflation or show fails the hint
            // is still not offered again.
            Prefs.save(act,"701_chat_send_tips",true);
            // The decor view is passed only so the inflated root gets proper layout params; with
            // attachToRoot false it is not added to the window here.
            LayoutInflater layoutInflater = LayoutInflater.from(act);
            //可以直接穿一个布局在这
            View layout = layoutInflater.inflate(R.layout.guide_mode_layout,
                    (ViewGroup) act.getWindow().getDecorView(), false);
            ImageView img=(ImageView)layout.findViewById(R.id.img);
            img.setImageResource(tipResId);
            viewHelper =new GuideViewHelper(act)
                    .addView(tragerView,new TipDecoration(layout,0))
                    .type(HighlightShape.Circle)
                    .padding(20)
                    .autoDismiss().listener(new GuideView.GuideListener(){
                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void areaClick(boolean click) {

                        }
                    });
            viewHelper.show();
        }
    }

    /**
     * 点击消息的提示
     * @param act
     * @param tragerView
     * @param tipResId
     */
    public void showArriveNoReadGuide(final Activity act, View tragerView, int tipResId){
        // Same once-only pattern as showArriveTopGuide, but a custom decoration places the tip
        // directly under the highlighted target, and the circle padding is 10.
        if(!Prefs.getBoolean(act,"701_noreadpeople_activity_tips")){
            Prefs.save(act,"701_noreadpeople_activity_tips",true);
            LayoutInflater layoutInflater = LayoutInflater.from(act);
            //可以直接穿一个布局在这
            View layout = layoutInflater.inflate(R.layout.guide_arrive,null,false);
            ImageView img=(ImageView)layout.findViewById(R.id.img);
            img.setImageResource(tipResId);

            viewHelper =new GuideViewHelper(act)
                    .addView(tragerView,new BaseDecoration(layout,0){
                        @Override
                        public void showDecorationOnScreen(final ViewInfo decorationViewInfo, ViewGroup parent) {
                            // decoView, layoutRes and offset are inherited from BaseDecoration;
                            // the view is inflated once and reused on later calls.
                            if (decoView == null) {
                                decoView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
                            }
                            parent.addView(decoView);
                            //先设为不可见
                            decoView.setVisibility(View.INVISIBLE);

                            // Two one-shot layout passes: the first runs once the decoration has
                            // been measured and moves it, and the second runs after that new
                            // layout and only then reveals it. This way the tip never flashes at
                            // its default position.
                            decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Each listener removes itself first so it runs only once;
                                    // below API 16 only the older removeGlobalOnLayoutListener
                                    // name exists.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        //noinspection deprecation
                                        decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    // The cast assumes parent hands out FrameLayout.LayoutParams.
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) decoView.getLayoutParams();
                                    layoutParams.leftMargin = 10;
                                    layoutParams.rightMargin = 10;
                                    layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                                    // Puts the tip just under the target: for a target at offsetY
                                    // 300 with height 80 and offset 0, topMargin becomes 380.
                                    layoutParams.topMargin = decorationViewInfo.offsetY + decorationViewInfo.height + offset;
                                    decoView.requestLayout();

                                    //待高度设置生效后再将View显示出来
                                    decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                //noinspection deprecation
                                                decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            } else {
                                                decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                            decoView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            });
                        }
                    })
                    .type(HighlightShape.Circle)
                    .padding(10).autoDismiss().listener(new GuideView.GuideListener(){

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void areaClick(boolean click) {

                        }
                    });
            viewHelper.show();
        }
    }

    /**
     * 按钮返回键消失
     * @return 是否消失
     */
    public boolean onKeyBack(){
        // Returns true only when it actually closed a showing guide, so the caller can treat the
        // back press as consumed.
        if (viewHelper != null
                && viewHelper.isShowing()) {
            viewHelper.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Kept between calls so a dialog that is still open is reused rather than stacked; the close
     * image resets it to null.
     */
    private AlertDialog dlg;
    public void showGuideGroupChat(Context act){
        if(!Prefs.getBoolean(act,"701_arrive_msg_guide")) {

            Prefs.save(act,"701_arrive_msg_guide",true);

            if(dlg==null) {
                dlg = new AlertDialog.Builder(act,
                        R.style.defdialog).create();
                // Touches outside the dialog do not close it, leaving the close image as the way
                // out.
                dlg.setCanceledOnTouchOutside(false);
            }
            if (!dlg.isShowing()) {
                dlg.show();
            }
            // Animation, content and click listener are set after show(), because AlertDialog
            // installs its own layout when first shown and would replace content set earlier.
            Window window = dlg.getWindow();
            window.setWindowAnimations(R.style.dialog_style);
            window.setContentView(R.layout.guide_img_close);
            ImageView closeImg=(ImageView)window.findViewById(R.id.guide_close_img);
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check guards against a second click after the dialog is gone;
                    // clearing dlg makes any later call build a fresh dialog.
                    if(dlg!=null) {
                        dlg.dismiss();
                        dlg = null;
                    }
                }
            });
        }
    }

}
