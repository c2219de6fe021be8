/*
 * Shows a QR code for one of three targets picked by the "type" extra: the current user, a group
 * passed as a parcelable, or the app download page. It also lets the user share the framed code
 * through a slide-down menu. onCreate builds the code text, hint, title and avatar URL from the
 * type, encodes the text into qrCodeBitmap and shows it. The share button opens a PopupWindow
 * built on first use, whose three entries close it and hand the erweimalay frame to ShareSDK's
 * OnekeyShare for a single platform. isShareMenuDissing stays true while the close animation runs
 * and blocks menu clicks and back-key closing. Entry clicks and completed shares both go to Umeng
 * analytics under one event with different keys.
 */
package org.lanvavo.college.activity;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;
import com.zxing.encoding.QRCodeEncoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.Group;

import xtom.frame.http.HttpRequest;

public class MyErweimaActivity extends BaseActivity {

    private ImageButton back;
    private ImageButton share;
    private TextView title;

    private TextView hinttxt;
    private ImageView qrImgImageView;

    private FrameLayout erweimalay;

    /**
     * 0 个人二维码, 1 群组二维码, 2 应用下载二维码
     */
    private int type = 0;

    private Group groupinfo;
    private Bitmap qrCodeBitmap;
    private ImageView avatar;

    // 分享菜单
    private PopupWindow sharepopmenmnu;
    private ViewGroup mViewGroup;
    private LinearLayout bgContainerLayout;
    private LinearLayout shareContentLayout;
    private View upview;

    /**
     * 正在退出
     */
    private boolean isShareMenuDissing = false;

    /**
     * Reports a completed share under the event "share_dingding" with key "success" set to qq,
     * weixin or wechatcircle, picked by the ShareSDK platform name; other platform names, errors
     * and cancels report nothing.
     */
    private PlatformActionListener mplatformActionListener = new PlatformActionListener() {

        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            String platformname = platform.getName();
            if ("QQ".equals(platformname)) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("success", "qq");
                MobclickAgent.onEvent(mappContext, "share_dingding", datas);
            } else if ("Wechat".equals(platformname)) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("success", "weixin");
                MobclickAgent.onEvent(mappContext, "share_dingding", datas);
            } else if ("WechatMoments".equals(platformname)) {

                // 友盟统计
                HashMap<String, String> datas = new HashMap<>();
                datas.put("success", "wechatcircle");
                MobclickAgent.onEvent(mappContext, "share_dingding", datas);
            }
        }

        public void onError(Platform platform, int action, Throwable t) {
        }

        public void onCancel(Platform platform, int action) {
        }
    };
    /**
     * 分享menu的listener
     */
    private View.OnClickListener shareviewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks that arrive while the close animation runs are dropped, so a second tap
            // cannot open another share or restart the exit animation.
            if (!isShareMenuDissing) {
                switch (v.getId()) {
                    case R.id.temp1:// 微信朋友圈
                        // Each entry starts the menu's exit animation, then opens the share for
                        // its platform; the analytics key here is "entry", unlike the "success"
                        // key sent once the share completes.
                        if (sharepopmenmnu != null) {
                            popmenuAnimationDissmiss();
                        }
                        // Passes silent as true with a fixed platform name and useOneKeyShare as
                        // true, so showShare takes its first branch and targets that platform
                        // directly.
                        showShare(true, "WechatMoments", true, true);
                        // 友盟统计
                        HashMap<String, String> datas = new HashMap<>();
                        datas.put("entry", "wechatcircle");
                        MobclickAgent.onEvent(mappContext, "share_dingding", datas);

                        break;
                    case R.id.temp2:// 微信
                        if (sharepopmenmnu != null) {
                            popmenuAnimationDissmiss();
                        }
                        showShare(true, "Wechat", true, true);
                        // 友盟统计
                        datas = new HashMap<>();
                        datas.put("entry", "weixin");
                        MobclickAgent.onEvent(mappContext, "share_dingding", datas);
                        break;
                    case R.id.temp3:// QQ
                        if (sharepopmenmnu != null) {
                            popmenuAnimationDissmiss();
                        }
                        showShare(true, "QQ", true, true);
                        // 友盟统计
                        datas = new HashMap<>();
                        datas.put("entry", "qq");
                        MobclickAgent.onEvent(mappContext, "share_dingding", datas);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
        public void onDismiss() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The code after super.onCreate reads type, groupinfo and the view fields, which only
        // getExras and findView assign, so both must have run by that point.
        setContentView(R.layout.activity_qrcode);
        super.onCreate(savedInstanceState);

        String qrtext = "";
        String avatarurl = "";
        // Type 1 needs the groupinfo extra, because its code, avatar and nickname are read without
        // a null check; type 2 leaves avatarurl empty, so no avatar is loaded; any other value
        // leaves qrtext empty and the hint and title unset.
        if (type == 0) {
            String usercode = getCurrentUser().getusercode();
            // The code text is the system website address with the user code as a query parameter,
            // e.g. usercode 12345 gives "<website>?usercode=12345"; the group branch does the same
            // with group_code.
            qrtext = getSysInitInfo().getsys_website_url() + "?usercode=" + usercode;
            avatarurl = getCurrentUser().getAvatar();
            hinttxt.setText("扫一扫上面的二维码, 加我瞧瞧");
            title.setText("我的二维码");
        } else if (type == 1) {
            String code = groupinfo.getGroup_usercode();
            qrtext = getSysInitInfo().getsys_website_url() + "?group_code=" + code;
            avatarurl = groupinfo.getgroup_avatar();
            hinttxt.setText("扫一扫上面的二维码, 加入" + groupinfo.getNickname());
            title.setText(groupinfo.getNickname() + "二维码");

        } else if (type == 2) {
            qrtext = "http://a.app.qq.com/o/simple.jsp?pkgname=org.lanvavo.college&g_f=991653";
            hinttxt.setText("扫一扫上面的二维码图案, 下载瞧瞧");
            title.setText("瞧瞧二维码");

        }

        log_w("qrtext =" + qrtext);

        try {
            // The text is turned into bytes with the platform default charset and decoded again as
            // UTF-8, which on Android (default UTF-8) leaves it unchanged; that constructor's
            // checked UnsupportedEncodingException is why the second catch exists, and on either
            // exception the image view stays empty and qrCodeBitmap stays null.
            qrCodeBitmap = QRCodeEncoder.createBitmap(new String(qrtext.getBytes(), "utf-8"), 240, 54);
            qrImgImageView.setImageBitmap(qrCodeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty URL, as for the download code, leaves the avatar view as laid out.
        if (!isNull(avatarurl))
            loadImageround(avatarurl, R.drawable.small_launcher, avatar);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
    }

    @Override
    protected void onDestroy() {
        // qrCodeBitmap is only set when encoding succeeded; if createBitmap threw in onCreate,
        // this call meets a null field.
        qrCodeBitmap.recycle();
        qrCodeBitmap = null;
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        boolean returnval = false;
        // Back closes the open menu with its animation and returns true so the press is consumed;
        // when the menu is hidden or already closing it returns false.
        if (sharepopmenmnu != null && sharepopmenmnu.isShowing() && !isShareMenuDissing) {
            popmenuAnimationDissmiss();
            returnval = true;
        }
        return returnval;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        share = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        hinttxt = (TextView) findViewById(R.id.hinttxt);
        qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);

        erweimalay = (FrameLayout) findViewById(R.id.erweimalay);
        avatar = (ImageView) findViewById(R.id.avatar);
    }

    @Override
    protected void getExras() {
        // type falls back to 0, the personal code, when the extra is absent; groupinfo is null
        // unless a group was passed.
        type = mIntent.getIntExtra("type", 0);
        groupinfo = mIntent.getParcelableExtra("groupinfo");
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The menu opens for every type, but only type 2 logs the share-button entry to analytics.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showshareMenu(v);
                if (type == 2) {
                    // 友盟统计
                    HashMap<String, String> datas = new HashMap<>();
                    datas.put("entry", "button");
                    MobclickAgent.onEvent(mappContext, "share_dingding", datas);
                }
            }
        });
    }

    /**
     * 显示分享目标
     */
    private void showShare(boolean silent, String platformToShare, boolean showContentEditor,
                           boolean useOneKeyShare) {
        // This branch titles the share with an invite string carrying the current user's nickname
        // and uses fixed invite text from resources, whatever the type.
        if (useOneKeyShare) {
            OnekeyShare oks = new OnekeyShare();
            String sharecontent = getSysInitInfo().getsys_share_content();
            // 标题
            String titile = getResources().getString(R.string.share_invite_tile);
            // share_invite_tile is a format string; its placeholder receives the current user's
            // nickname.
            oks.setTitle(String.format(titile, getCurrentUser().getNickname()));
            // 标题的网络链接
            oks.setTitleUrl("http://www.teamtasks.example/");
            // 分享文本
            oks.setText(getResources().getString(R.string.share_invite_content));
            oks.setUrl("http://www.teamtasks.example/");
            oks.setVenueName("ShareSDK");
            oks.setVenueDescription("This is a beautiful place!");
            // 即时分享
            oks.setSilent(silent);

            // 生成要分享的View
            oks.setViewToShare(erweimalay);

            // 设置分享主题
            oks.setTheme(OnekeyShareTheme.CLASSIC);

            // erweimalay is set above as the view to share, so the shared image is made from that
            // frame, not from qrCodeBitmap alone.
            if (platformToShare != null) {// 指定要直接分享的平台
                oks.setPlatform(platformToShare);
            }

            oks.setDialogMode(true);// 分享平台列表进入对话框模式
            // 去除微信收藏
            oks.addHiddenPlatform("WechatFavorite");

            oks.setInstallUrl("http://www.mob.com");// 设置该应用的下载地址
            oks.setExecuteUrl("kakaoTalkTest://starActivity");

            oks.setCallback(mplatformActionListener);

            // Options must all be set before show; setCallback routes completed shares back to
            // mplatformActionListener for analytics.
            oks.show(this);

        }
        else {
            OnekeyShare oks = new OnekeyShare();
            String text;
            // For a group code with groupinfo present, title and text are a group invitation
            // naming the current user and the group; otherwise both use the system share content.
            if (type == 1 && groupinfo != null) {
                text = "瞧瞧小伙伴 \"" + getCurrentUser().getNickname() + "\"邀请你加入团队 \"" + groupinfo.getNickname()
                        + "\"，抓紧扫描加入吧~";
            } else {
                text = getSysInitInfo().getsys_share_content();
            }
            oks.setTitle(text);
            oks.setTitleUrl("http://www.teamtasks.example/");
            oks.setText(text);
            oks.setUrl("http://www.teamtasks.example/");
            oks.setSilent(silent);
            oks.setViewToShare(erweimalay);
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            // 去除微信收藏
            oks.addHiddenPlatform("WechatFavorite");
            oks.setCallback(mplatformActionListener);
            if (platformToShare != null) {// 指定要直接分享的平台
                oks.setPlatform(platformToShare);
            }
            oks.setDialogMode(true);// 分享平台列表进入对话框模式
            oks.show(MyErweimaActivity.this);
        }
    }

    /**
     * 显示分享menu
     */
    private void showshareMenu(View v) {
        // The popup and its child views are built once and reused; later calls only reset colour,
        // visibility, clickability and animations.
        if (sharepopmenmnu == null) {
            sharepopmenmnu = new PopupWindow(this);
            sharepopmenmnu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sharepopmenmnu.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
            // Not focusable, so key presses stay with the activity, which lets onKeyBack close the
            // menu.
            sharepopmenmnu.setFocusable(false);
            LayoutInflater inflater = LayoutInflater.from(mappContext);
            mViewGroup = (ViewGroup) inflater.inflate(R.layout.popupshare2, null);

            mViewGroup.setFocusable(true);
            View moment = mViewGroup.findViewById(R.id.temp1);
            View wechat = mViewGroup.findViewById(R.id.temp2);
            View qq = mViewGroup.findViewById(R.id.temp3);
            moment.setOnClickListener(shareviewListener);
            wechat.setOnClickListener(shareviewListener);
            qq.setOnClickListener(shareviewListener);

            bgContainerLayout = (LinearLayout) mViewGroup.findViewById(R.id.pop_layout_bg);
            shareContentLayout = (LinearLayout) mViewGroup.findViewById(R.id.share_content_layout);
            upview = mViewGroup.findViewById(R.id.upview);
            // upview disables itself on tap so repeated taps cannot restart the exit animation;
            // showshareMenu makes it clickable again on each open.
            upview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setClickable(false);
                    popmenuAnimationDissmiss();
                }
            });

            sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
            sharepopmenmnu.setOnDismissListener(mDismissListener);
            sharepopmenmnu.setContentView(mViewGroup);

        }
        int moveup = (int) (v.getTranslationY());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int yb = location[1];

        // The half-transparent backdrop is set again on every open because the close animation's
        // end sets it transparent.
        bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transhalf));
        // Offsetting by minus the anchor's height moves the popup up from just below the anchor to
        // the anchor's top edge.
        sharepopmenmnu.showAsDropDown(v, 0, -v.getHeight());

        bgContainerLayout.setVisibility(View.VISIBLE);
        Animation bganimation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        bgContainerLayout.setAnimation(bganimation);

        shareContentLayout.setVisibility(View.VISIBLE);
        upview.setClickable(true);
        Animation animation = AnimationUtils.loadAnimation(MyErweimaActivity.this, R.anim.top_in2);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After top_in2 ends, the content is nudged from 5 px down back to 0 over 500 ms.
                ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(shareContentLayout, "translationY", 5, 0);
                mObjectAnimator.setDuration(500);
                mObjectAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        shareContentLayout.setAnimation(animation);
    }

    /**
     * 分享菜单 退出
     */
    private void popmenuAnimationDissmiss() {
        // Content goes invisible with top_out2 and the backdrop with alpha_out; the popup itself
        // is dismissed only when alpha_out ends, so the exit stays visible until then.
        Animation animationout = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
        animationout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The flag is true from start to end of alpha_out; in that window share clicks and
                // back-key closing are ignored.
                isShareMenuDissing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShareMenuDissing = false;
                bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                sharepopmenmnu.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        shareContentLayout.setVisibility(View.INVISIBLE);// 向上滑出
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.top_out2);
        shareContentLayout.setAnimation(animation);
        bgContainerLayout.setVisibility(View.INVISIBLE);
        bgContainerLayout.setAnimation(animationout);
    }
}
