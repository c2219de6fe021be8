/*
 * Runs the personal-center screen: the user card, media-account counters, wallet balance,
 * verification badge and a long menu of entries that open other screens, dial numbers, clear image
 * caches, export data, check for upgrades or share an invite. onCreate binds user data and starts
 * the wallet and header requests, and onResume refreshes the cached balance, the header counters
 * and the hint badges. Requests go out with numeric ids, and the
 * callBefore/callAfter/callBackForServer* overrides branch on those ids to show or cancel
 * progress, parse results and open screens. Local broadcasts about profile or verification changes
 * feed handleEvent. One AlertDialog field is shared by the QR, export and success dialogs.
 */
package org.lanvavo.college.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;
import com.zxing.encoding.QRCodeEncoder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BasePullFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.UpGrade;
import org.lanvavo.college.activity.AboutActivity;
import org.lanvavo.college.activity.AccountManageActivity;
import org.lanvavo.college.activity.AdviceActivity;
import org.lanvavo.college.activity.ExportActivity;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.GroupHomePageActivity;
import org.lanvavo.college.activity.GroupPageActivity2;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.MyInfoActivity;
import org.lanvavo.college.activity.MySchoolActivity;
import org.lanvavo.college.activity.PhoneMsgSetActivity;
import org.lanvavo.college.activity.RecommedAppsActivity;
import org.lanvavo.college.activity.SettingsActivity;
import org.lanvavo.college.activity.ShouceActivity;
import org.lanvavo.college.activity.StatisticsActivity;
import org.lanvavo.college.activity.WeChatAssistantActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.DingCoin;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.Thanks;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.college.mediaaccount.entity.MediaPersonalInfo;
import org.lanvavo.college.messagearrive.MyWalletListActivity;
import org.lanvavo.college.network.AbsNetWorkCallBack;
import org.lanvavo.college.network.BaseResult_New;
import org.lanvavo.college.network.NetWorkBuilder;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.UICheckMethod;
import org.lanvavo.college.view.PullRefreshView;
import org.lanvavo.college.view.SharePopupMenu;

import xtom.frame.exception.RequestException;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * Hosted only by FirstPageActivity in practice: checkhelptx and the move listener cast
 * getActivity() to it, so another host would throw ClassCastException.
 */
public class SettingsFragment extends BasePullFragment {

    private ImageView manage_userimg;
    private TextView manage_username;
    private TextView manage_userjob;
    private RelativeLayout manage_export;
    private View manage_zxl;
    private View manage_setting;



    private View color_avatar;
    private TextView avatar_name;

    private TextView telnumber;


    private TextView newexport;
    private View userinfolay;
    private View view;
    private ImageView qrcode;
    /**
     * Only nickName, userAvatar, userJob and usercode are filled, from getUser() in setuserinfo
     * and onActivityResult; the avatar fallback reads nickName and usercode.
     */
    private String nickName , userName, userAvatar, userJob, usercode, userId;
    /**
     * Shared by creatteamdialog, exportexcel_dialog and success_dialog, so opening one replaces
     * the reference to the previous one. The delayed runnable dismisses whichever dialog is
     * current when it fires.
     */
    private AlertDialog dlg;
    private ImageView color_img, newimg;
    /**
     * Main-thread handler that only carries the delayed auto-dismiss of the success dialog;
     * onDestroy removes that pending post.
     */
    private Handler handler = new Handler();
    private LinearLayout manage_fankui;
    private View manage_help;
    private View helpsettx, settingsettx;
    private View group_add;
    private LinearLayout contactUsTel;
    private LinearLayout inviteOther;
    private LinearLayout contactUsWechat;
    private View manage_wallet;
    private TextView wallet_txt;
    /**
     * Last value from onHiddenChanged; onResume checks it so the wallet text is not refreshed
     * while the fragment is hidden behind a sibling tab.
     */
    private boolean hidden;
    private View manage_ddxy;
    private ImageView mIvMediatx;
    private TextView mTvMediaTitle;
    private TextView mTvCountSend;
    private TextView mTvCountFans;
    private TextView mTvCountCare;

    /**
     * Local (in-process) broadcast channel: it receives profile and verification changes and sends
     * the thanks-list update; registered in onCreate and unregistered in onDestroy.
     */
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    /**
     * Red dot on the media-account entry, shown until the "action.media" preference is set by the
     * first tap on that entry.
     */
    private ImageView redpoint;
    private RelativeLayout mLayoutMedia;
    private LinearLayout manage_shouce;
    private ImageView manageAuthenticationIv;

    /**
     * Keeps the "new" badge on the export entry in step with two facts: whether the user is new
     * and whether "action.exportworks" is already set. If the badge is still visible but the flag
     * is now true, a system-wide clear broadcast is sent first, then the badge is hidden. For
     * example: flag true, badge visible, user not new gives one broadcast, then GONE. Flag false
     * and user not new gives VISIBLE and no broadcast.
     */
    private void exportShowNew() {
        if(newexport.getVisibility() == View.VISIBLE && Prefs.getBoolean(getActivity(), "action.exportworks")) {
            send_clear_msg_brodcast();
        }
        newexport.setVisibility(getUser().isNewUser() ||  Prefs.getBoolean(getActivity(), "action.exportworks")
                ? View.GONE : View.VISIBLE);
    }

    /**
     * Unlike the other broadcasts here, this one goes through the Activity's sendBroadcast, not
     * the LocalBroadcastManager, so receivers registered through the local manager will not get
     * it.
     */
    private void send_clear_msg_brodcast() {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.rmwork.msg.clear");
        this.getActivity().sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle arg0) {
        // The layout is set before the base onCreate runs, and the views used just below
        // (manage_username, newimg, redpoint, rootView) must already be bound when super.onCreate
        // returns, so this order must be kept.
        setContentView(R.layout.frag_setting);
        super.onCreate(arg0);
        setuserinfo();

        // Shows the update dot when the installed version is older than the last version the
        // server reports. If the package lookup fails, "1.0" is used, so any newer server version
        // still lights the dot.
        String version_ServerStr = getSysInitInfo().getSys_last_version();
        String versionStr = null;
        try {
            versionStr = AppInfoUtil.getVersionName(mappContext);
        } catch (PackageManager.NameNotFoundException e) {
            versionStr = "1.0";
        }
        if(BaseUtil.isNeedUpDate(versionStr,version_ServerStr)){
            newimg.setVisibility(View.VISIBLE);
        }else {
            newimg.setVisibility(View.GONE);
        }

        // Both actions are served by one receiver that forwards to handleEvent; the registration
        // is undone in onDestroy, so the receiver lives exactly as long as the fragment.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        mFilter = new IntentFilter("org.lanvavo.college.changemyinfo");
        mFilter.addAction("org.lanvavo.college.change.anthenticaiton");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };

        broadcastManager.registerReceiver(mReceiver,mFilter);

        setrmmsgnum();
        log_w("setting");
        // Fires request 378; its result arrives in callBackForServerSucess, which writes the
        // balance to the screen and to the per-user preference cache.
        get_my_wallet();

        // Pulling is used only as a visual effect: refreshing is turned off, and the move listener
        // drives the gradient header and the host's listener. The pull distance is 100 dp
        // converted to pixels for this device.
        pullRefreshView = (PullRefreshView) rootView.findViewById(R.id.frag_pull_view);
        rootView.findViewById(R.id.pullview).setTag(pullRefreshView);
        pullRefreshView.setRefreshable(false);
        pullRefreshView.setOnMoveListener(onMoveListener);
        pullDownDistance = BaseUtil.dip2px(mappContext,100);
        pullRefreshView.setPullDownDistance(pullDownDistance);

        // The red dot starts hidden in the layout, so it is only turned on here and only turned
        // off by the media click handler.
        if (!Prefs.getBoolean(mappContext,"action.media")) {
            redpoint.setVisibility(View.VISIBLE);
        }

        // Both server checks also run later: initHeadData on every onResume and
        // checkAuthentication on each verification-change broadcast.
        initHeadData();
        checkAuthentication();
    }

    /**
     * Dispatches on the intent action only; an action that is neither of the two registered ones
     * is ignored.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.college.changemyinfo".equals(action)) {
            setuserinfo();
        }
        else if ("org.lanvavo.college.change.anthenticaiton".equals(action)) {
            checkAuthentication();
        }
    }

    private void setrmmsgnum() {
    }

    /**
     * Each hint dot stays visible until its preference flag is set. The "action.usersethelp" flag
     * is set by the help entry; the other flag is not set by this class. Afterwards the host's
     * "more" badge count is written back to itself so the host redraws it with the current value.
     */
    private void checkhelptx() {
        if (!Prefs.getBoolean(mappContext,"action.usersethelp")) {
            helpsettx.setVisibility(View.VISIBLE);
        }else {
            helpsettx.setVisibility(View.GONE);
        }

        if (!Prefs.getBoolean(mappContext,"action.settingsethelp")) {
            settingsettx.setVisibility(View.VISIBLE);
        }else {
            settingsettx.setVisibility(View.GONE);
        }
        FirstPageActivity a = (FirstPageActivity) getActivity();
        a.setmoreimg_num(a.getmoreimg_num());
    }

    /**
     * Reads the cached user, then fills the name line and the code line. The code line is the
     * user_card_code string resource with usercode put into its format placeholder. userJob is
     * stored but not displayed here.
     */
    private void setuserinfo() {
        User user = getUser();
        nickName = user.getNickname();
        userAvatar = user.getAvatar();
        userJob = user.getTeamname();
        usercode = user.getusercode();

        manage_username.setText(nickName);
        String codestr = String.format(getResources().getString(R.string.user_card_code), usercode);
        manage_userjob.setText(codestr);
        setuseravatar();
    }

    /**
     * With a non-empty avatar URL, the round image is loaded and the coloured placeholder is
     * hidden. Otherwise the placeholder gets one of ten oval backgrounds picked by the last
     * character of usercode, plus the last two characters of the nickname. Example: usercode
     * "10237" gives "7", so bg_oval_7, and nickname "abcd" gives "cd". A one-character usercode
     * always maps to 0.
     */
    private void setuseravatar() {
        if (!isNull(userAvatar)) {
            manage_userimg.setVisibility(View.VISIBLE);
            color_avatar.setVisibility(View.GONE);
            loadImageround_all(userAvatar, manage_userimg, R.drawable.avator_up_img);
        }else {
            manage_userimg.setVisibility(View.GONE);
            color_avatar.setVisibility(View.VISIBLE);
            int length = usercode.length();
            String code ;
            if (length > 1) {
                code  = usercode.substring(length - 1);
            }else {
                code = "0";
            }
            // parseInt expects the last usercode character to be a decimal digit; only 0 to 9 have
            // a case, so no other value changes the image.
            switch (Integer.parseInt(code)) {
                case 0:
                    color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    color_img.setImageResource(R.drawable.bg_oval_2);
                    break;

                case 3:
                    color_img.setImageResource(R.drawable.bg_oval_3);
                    break;

                case 4:
                    color_img.setImageResource(R.drawable.bg_oval_4);
                    break;

                case 5:
                    color_img.setImageResource(R.drawable.bg_oval_5);
                    break;

                case 6:
                    color_img.setImageResource(R.drawable.bg_oval_6);
                    break;

                case 7:
                    color_img.setImageResource(R.drawable.bg_oval_7);
                    break;

                case 8:
                    color_img.setImageResource(R.drawable.bg_oval_8);
                    break;

                case 9:
                    color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
            }
            String avatarstr;
            // Names of one or two characters are shown whole; longer names are cut to their last
            // two characters.
            int avatar_length = nickName.length();
            if (avatar_length > 2) {
                avatarstr = nickName.substring(avatar_length - 2);
            }else {
                avatarstr = nickName;
            }
            avatar_name.setText(avatarstr);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a pending auto-dismiss of the success dialog so it cannot run after the fragment
        // is gone. Any exception from the removal is swallowed so teardown continues.
        try {
            if (null != handler && null != runnable)
                handler.removeCallbacks(runnable);
        } catch (Exception e) {

        }
        if (mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            setrmmsgnum();
            setwalletTxt();
        }
    }

    /**
     * On every return to the foreground: the wallet text is taken from cache (not the network),
     * then the export badge and help hints are re-evaluated, and the header counters are fetched
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
            setrmmsgnum();
            setwalletTxt();
        }
        exportShowNew();
        checkhelptx();
        animateUpFromCreat();

        initHeadData();
    }

    /**
     * Binds every view field from rootView, including the hotline, gradient and content views
     * declared elsewhere in this class. setListener and all later code expect these to be
     * non-null, so ids must match frag_setting.
     */
    @Override
    protected void findView() {
        this.userinfolay = rootView.findViewById(R.id.userinfolay);
        this.manage_userimg = (ImageView) rootView.findViewById(R.id.manage_userimg);
        this.manage_username = (TextView) rootView.findViewById(R.id.manage_username);
        this.manage_userjob = (TextView) rootView.findViewById(R.id.manage_userjob);
        this.manage_export = (RelativeLayout) rootView.findViewById(R.id.manage_export);
        this.manage_zxl = rootView.findViewById(R.id.manage_zxl);
        this.manage_setting = rootView.findViewById(R.id.manage_setting);
        this.telnumber = (TextView) rootView.findViewById(R.id.telnumber);
        this.newexport = (TextView) rootView.findViewById(R.id.newexport);
        this.color_avatar = rootView.findViewById(R.id.color_avatar);
        this.color_img = (ImageView) rootView.findViewById(R.id.color_img);
        this.avatar_name = (TextView) rootView.findViewById(R.id.avatar_name);
        this.newimg = (ImageView) rootView.findViewById(R.id.newimg);
        this.manage_fankui = (LinearLayout) rootView.findViewById(R.id.manage_fankui);
        this.manage_shouce = (LinearLayout) rootView.findViewById(R.id.manage_shouce);
        this.manage_help = rootView.findViewById(R.id.manage_help);
        this.helpsettx = rootView.findViewById(R.id.helpsettx);
        this.settingsettx = rootView.findViewById(R.id.settingsettx);
        this.qrcode = (ImageView) rootView.findViewById(R.id.qrcode);
        this.group_add =  rootView.findViewById(R.id.group_add);
        contactUsTel = (LinearLayout) rootView.findViewById(R.id.contact_us_tel_layout);
        inviteOther = (LinearLayout) rootView.findViewById(R.id.setting_invite);
        contactUsWechat = (LinearLayout) rootView.findViewById(R.id.contact_us_wechat);
        this.manage_wallet =  rootView.findViewById(R.id.manage_wallet);
        this.wallet_txt =  (TextView) rootView.findViewById(R.id.wallet_txt);
        this.manage_ddxy =  rootView.findViewById(R.id.manage_ddxy);
        collegeHotlineLayout = (LinearLayout) rootView.findViewById(R.id.college_hotline_layout);
        collegeHotlineTx = (TextView) rootView.findViewById(R.id.college_hotline);
        gradientTopView = rootView.findViewById(R.id.gradientTopView);
        contentView = rootView.findViewById(R.id.contentView);

        mIvMediatx = (ImageView) rootView.findViewById(R.id.iv_mediatx);
        mTvMediaTitle = (TextView) rootView.findViewById(R.id.tv_media_title);
        mTvCountSend = (TextView) rootView.findViewById(R.id.tv_count_send);
        mTvCountFans = (TextView) rootView.findViewById(R.id.tv_count_fans);
        mTvCountCare = (TextView) rootView.findViewById(R.id.tv_count_care);
        mLayoutMedia = (RelativeLayout) rootView.findViewById(R.id.layout_media);

        redpoint = (ImageView) rootView.findViewById(R.id.redpoint);
        manageAuthenticationIv = (ImageView) rootView.findViewById(R.id.manageAuthenticationIv);
    }

    /**
     * Requests the media-account counters for the current user id through NetWorkBuilder instead
     * of the base getDataFromServer, so the id-based callback overrides below never see request
     * 439. A failure is ignored and the header keeps its previous text.
     */
    private void initHeadData() {
        HashMap<String,String> args = new HashMap<String, String>();

        args.put("user_id",getUser().getId());

        NetWorkBuilder.get().getDataFromServer(new HttpRequest(439, "http://flow.vendor.example/app/user/center", args) {
            @Override
            public Object parse(JSONObject o) {
                // The whole JSON body is re-serialised and parsed into a MediaPersonalInfo
                // wrapper; onSuccess receives the inner object.
                return BaseResult_New.fromJsonObject(o.toString(), MediaPersonalInfo.class);
            }
        }, new AbsNetWorkCallBack<MediaPersonalInfo>(){

            @Override
            public void onSuccess(HttpRequest request, MediaPersonalInfo result) {
                refreshHead(result);
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {

            }
        });
    }

    /**
     * Fills the title from the user name plus a fixed suffix, and the three counters with fixed
     * prefixes. A null count would show as the text "null".
     */
    private void refreshHead(MediaPersonalInfo userInfo) {
        mTvMediaTitle.setText(userInfo.getUserName() + "的媒体号");
        mTvCountCare.setText("关注 " + userInfo.getAttentionNum());
        mTvCountFans.setText("粉丝 " + userInfo.getFansNum());
        mTvCountSend.setText("发布 " + userInfo.getArticleNum());
    }

    @Override
    protected void setListener() {
        // One shared listener switches on the clicked view's id; every entry below only starts an
        // Activity, dials, or calls a helper of this class.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.manage_accountmang:
                        Intent intent = new Intent(mappContext, AccountManageActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.telnumber:
                    case R.id.contact_us_tel_layout:
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed; the number comes from SysInitInfo on every click.
                        Intent call_phone = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + getSysInitInfo().getSys_service_phone()));
                        getActivity().startActivity(call_phone);
                        break;
                    case R.id.qrcode:
                        String usercode = getUser().getusercode();
                        String usertouxiang = getUser().getAvatar();
                        // The QR payload is the site URL from SysInitInfo with "?usercode=" and
                        // the user's code appended.
                        String txt3 = getSysInitInfo().getsys_website_url() + "?usercode=" + usercode;
                        creatteamdialog(txt3,usertouxiang);
                        break;
                    case R.id.manage_pingjia:
                        // Opens the store page for this package; if no app can handle the market
                        // scheme, a toast is shown instead of crashing.
                        try {
                            Uri uri = Uri.parse("market://details?id="
                                    + mappContext.getPackageName());
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(it);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.showLongToastRes(mappContext, R.string.need_market);
                        }
                        break;
                    case R.id.manage_cleancache:
                        clear();
                        break;
                    case R.id.manage_feedback:
                        Intent feedintent = new Intent(mappContext, AdviceActivity.class);
                        startActivity(feedintent);
                        break;
                    case R.id.manage_luntan:
                        try {
                            // The forum link is built by plain concatenation of the configured
                            // base URL, the user id and the user's sign value. The base URL is
                            // expected to end so that "uid=" can follow it directly.
                            String bbsString = getSysInitInfo().getsys_bbs_url() + "uid="
                                    + getUser().getId() + "&sign=" + getUser().getSign();
                            Intent it = new Intent(Intent.ACTION_VIEW);
                            it.setData(Uri.parse(bbsString));
                            startActivity(it);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.showLongToastRes(mappContext, R.string.need_webviewer);
                        }
                        break;
                    case R.id.manage_recommend:
                        Intent zuixinintent = new Intent(mappContext, RecommedAppsActivity.class);
                        startActivity(zuixinintent);
                        break;
                    case R.id.manage_about:
                        Intent aboutintent = new Intent(mappContext, AboutActivity.class);
                        startActivity(aboutintent);
                        break;
                    case R.id.userinfolay:
                        Intent myintent = new Intent(mappContext, MyInfoActivity.class);
                        myintent.putExtra("formset", true);
                        // Request code 1 is what onActivityResult checks for; the "formset" extra
                        // is passed to MyInfoActivity.
                        startActivityForResult(myintent, 1);
                        break;
                    case R.id.manage_userimg:
                        gotomyhomepage();
                        break;
                    case R.id.layout_media:
                        // First tap hides the red dot and persists the flag, so onCreate will not
                        // show the dot again on later launches.
                        if (!Prefs.getBoolean(mappContext,"action.media")) {
                            redpoint.setVisibility(View.GONE);
                            Prefs.putBoolean(mappContext, "action.media",true);
                        }
                        startActivity(new Intent(getActivity(), PersonalMediaActivity.class));
                        break;
                    case R.id.manage_zxl:
                        Intent statisticintent = new Intent(mappContext, StatisticsActivity.class);
                        startActivity(statisticintent);
                        break;
                    case R.id.manage_export:
                        Intent exportIntent = new Intent(mappContext, ExportActivity.class);
                        startActivity(exportIntent);

                        // Records an analytics event marking that the export screen was opened
                        // from this menu.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("entry","more");
                        MobclickAgent.onEvent(mappContext,"export_excel",map);
                        break;
                    case R.id.manage_wallet:
                        Intent walletIntent = new Intent(getContext(), MyWalletListActivity.class);
                        startActivity(walletIntent);
                        break;
                    case R.id.manage_ddxy:
                        Intent ddxyIntent = new Intent(getContext(), MySchoolActivity.class);
                        startActivity(ddxyIntent);
                        break;
                    case R.id.manage_fankui:
                        Intent aintent = new Intent(mappContext, AdviceActivity.class);
                        startActivity(aintent);
                        break;
                    case R.id.manage_seriessoft:
                        checkupgrade();
                        break;
                    case R.id.manage_shouce:
                        Intent ashouceintent = new Intent(mappContext, ShouceActivity.class);
                        ashouceintent.putExtra("type", 200);
                        startActivity(ashouceintent);
                        break;
                    case  R.id.manage_help:
                        // Chooses a help target in three ways. For three vendor system UIs
                        // detected by UICheckMethod and a short list of manufacturers, it opens
                        // PhoneMsgSetActivity. For one manufacturer it opens ShouceActivity with a
                        // help URL that carries the app version. All others get ShouceActivity
                        // with type 100. If the version lookup fails in the URL branch, go_shouce
                        // stays false and the generic type-100 page opens instead.
                        boolean go_help = false;
                        boolean go_shouce = false;
                        if (UICheckMethod.isMIUI()) {
                            go_help = true;
                        } else if (UICheckMethod.isMeizuFlymeOS()) {
                            go_help = true;
                        } else if (UICheckMethod.isEMUI()) {
                            go_help = true;
                        } else {
                            String deviceType = Build.MANUFACTURER;
                            if ("LeMobile".equals(deviceType)) {
                                go_help = true;
                            } else if("oppo".equalsIgnoreCase(deviceType)) {
                                go_help = true;
                            } else if("vivo".equalsIgnoreCase(deviceType)) {
                                go_help = true;
                            } else if("samsung".equalsIgnoreCase(deviceType)) {
                                Intent samsungintent = new Intent(mappContext, ShouceActivity.class);
                                String version = null;
                                try {
                                    version = AppInfoUtil.getVersionName(mappContext);
                                    samsungintent.putExtra("urlpath", getSysInitInfo().getSys_web_root() + "taste.php?m=Mobilesetting&a=help&device=samsung&v=" + version);
                                    samsungintent.putExtra("type", 18);
                                    startActivity(samsungintent);
                                    go_shouce = true;
                                } catch (PackageManager.NameNotFoundException e) {
                                }

                            }else {
                                go_help = false;
                            }
                        }
                        if (go_help) {
                            Intent helpintent = new Intent(mappContext, PhoneMsgSetActivity.class);
                            startActivity(helpintent);
                        }else {
                            if (!go_shouce) {
                                Intent ishouceintent = new Intent(mappContext, ShouceActivity.class);
                                ishouceintent.putExtra("type", 100);
                                startActivity(ishouceintent);
                            }
                        }
                        // Whatever target was opened, the help hint is marked as seen and the hint
                        // dots are redrawn at once.
                        Prefs.putBoolean(mappContext,"action.usersethelp",true);
                        checkhelptx();
                        break;
                    case R.id.setting_invite:
                        // Opens the share menu and counts a view of the invite feature, apart from
                        // the per-channel events sent later.
                        showInviteMenu();
                        MobclickAgent.onEvent(mappContext,"view_invite");
                        break;
                    case R.id.manage_setting:
                        Intent settingintent = new Intent(mappContext, SettingsActivity.class);
                        startActivity(settingintent);
                        break;
                    case R.id.college_hotline_layout:
                    case R.id.college_hotline:
                        // Dials whatever text the hotline view currently shows, so its content
                        // must be a dialable number.
                        Intent call_college_phone = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + collegeHotlineTx.getText()));
                        getActivity().startActivity(call_college_phone);
                        break;
                    case R.id.group_add:
                        get_group_feedback();
                        break;
                    case R.id.contact_us_wechat:
                        startActivity(new Intent(getContext(), WeChatAssistantActivity.class));
                        break;
                }
            }
        };

        // Only the views registered below reach the shared listener.
        this.telnumber.setText(getSysInitInfo().getSys_service_phone());
        this.telnumber.setOnClickListener(onClickListener);
        this.userinfolay.setOnClickListener(onClickListener);
        this.qrcode.setOnClickListener(onClickListener);
        this.manage_export.setOnClickListener(onClickListener);
        this.manage_zxl.setOnClickListener(onClickListener);
        this.manage_setting.setOnClickListener(onClickListener);
        this.manage_wallet.setOnClickListener(onClickListener);
        this.manage_ddxy.setOnClickListener(onClickListener);
        this.manage_fankui.setOnClickListener(onClickListener);
        this.manage_shouce.setOnClickListener(onClickListener);
        this.manage_help.setOnClickListener(onClickListener);
        contactUsTel.setOnClickListener(onClickListener);
        this.group_add.setOnClickListener(onClickListener);
        inviteOther.setOnClickListener(onClickListener);
        contactUsWechat.setOnClickListener(onClickListener);

        collegeHotlineLayout.setOnClickListener(onClickListener);
        collegeHotlineTx.setOnClickListener(onClickListener);

        mLayoutMedia.setOnClickListener(onClickListener);
    }

    /**
     * Sends request 452 with the user id, or null when there is no user. The badge is updated from
     * the raw response in callBackForServerData, not from the parsed BaseResult.
     */
    private void checkAuthentication() {
        HashMap<String, String> args = new HashMap<>();
        args.put("uid",getUser() == null ? null : getUser().getId());
        getDataFromServer(new HttpRequest(452, "https://auth.vendor.example/aliauth/check.php",args) {
            @Override
            public Object parse(JSONObject o) throws RequestException {
                return new BaseResult(o);
            }
        });
    }

    /**
     * Only the export (159) and feedback-group (437) requests block the screen with a progress
     * dialog; the wallet, verification and header requests run silently.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 159:
            case 437:
                showProgressDialog("请稍后");
                break;
        }
    }

    /**
     * Mirrors callBeforeDataBack for 159 and 437, and clears the wallet flag once request 378
     * ends, whether it succeeded or failed.
     */
    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 159:
            case 437:
                cancelProgressDialog();
                break;
            case 378:
                getting_wallet = false;
                break;
        }
    }

    /**
     * Reads the raw body for request 452: the badge is shown only when "code" is present and
     * equals 0. A missing or null "code" stays -1 and hides it. Bad JSON is only logged, so the
     * badge keeps its earlier state.
     */
    @Override
    public void callBackForServerData(HttpRequest request, String data) {
        switch (request.getId()) {
            case 452:
                //解析data 查看是否实名认证
                try {
                    JSONObject object = new JSONObject(data);
                    if (object != null) {
                        int code = -1;//-1未实名认证;0已实名认证
                        if (!object.isNull("code")) {
                            code = object.getInt("code");
                        }
                        log_i("--------------------------------------code:" + code);
                        if (code == 0) {
                            manageAuthenticationIv.setVisibility(View.VISIBLE);
                        }else {
                            manageAuthenticationIv.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    ;
    @SuppressWarnings({
            "unchecked",
            "rawtypes"
    })
    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result) {
        int id = req.getId();
        switch (id) {
            case 159:
                success_dialog();
                break;

            case 167:
                // Joins the thanks nicknames with "@~" and cuts the trailing separator. Example:
                // "a" and "b" become "a@~b@~", then "a@~b". The string is stored in preferences,
                // and listeners are told through a local broadcast. An empty list leaves "" with
                // length 0, and substring(0, -2) throws.
                Iterator<Thanks> it = ((MResult<Thanks>) result).getObjects().iterator();
                String msgs = "";
                while(it.hasNext()) {
                    msgs += it.next().getnickname() + "@~";
                }
                msgs = msgs.substring(0, msgs.length() - 2);
                Prefs.putString(mappContext, "thankslist", msgs);
                Intent intent = new Intent("org.lanvavo.college.thankslist");
                broadcastManager.sendBroadcast(intent);
                break;
            case 378:
                // Uses only the first DingCoin. Zero shows "0.00"; any other amount goes through
                // BaseUtil.formatDouble3. The text is cached under "coin_num_" plus the user id,
                // for example "coin_num_42", which is what setwalletTxt reads. A coin_num that is
                // not numeric skips both the display and the cache.
                DingCoin dccoin = ((MResult<DingCoin>)result).getObjects().get(0);
                try {
                    double coin_num = Double.parseDouble(dccoin.getCoin_num());
                    String add_num = "0.00";
                    if (coin_num == 0){
                        add_num = "0.00";
                    }else{
                        add_num = BaseUtil.formatDouble3(coin_num);
                        wallet_txt.setText(add_num);
                    }

                    wallet_txt.setText(add_num);
                    String coin_num_key = "coin_num_" + getUser().getId();
                    Prefs.putString(getActivity(),coin_num_key,add_num);
                } catch (NumberFormatException e) {
                }

                break;
            case 437:
                // Opens the first returned group. If it is already joined, according to both local
                // databases, the group home page opens; otherwise the join page opens with the
                // avatar and group code added.
                Group group = ((MResult<Group>)result).getObjects().get(0);
                boolean joined;
                joined = isGroupAdded(getActivity(), getUser().getId(), group.getGroup_id()) ? true : false;
                Intent i = new Intent();
                if(joined) {
                    i.setClass(getActivity(), GroupHomePageActivity.class);
                    i.putExtra("groupidstr", group.getGroup_id());
                    i.putExtra("groupnamestr", group.getNickname());
                    i.putExtra("type", 0);
                }else {
                    i.setClass(getActivity(), GroupPageActivity2.class);
                    i.putExtra("groupavatorstr", group.getgroup_avatar());
                    i.putExtra("groupnamestr", group.getNickname());
                    i.putExtra("groupidstr", group.getGroup_id());
                    i.putExtra("groupcode", group.getGroup_usercode());
                    i.putExtra("type", 0);
                }
                startActivity(i);
                break;
        }
    }

    /**
     * Shows the server message only for the requests that also showed a progress dialog; failures
     * of the others are silent.
     */
    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result) {
        switch (req.getId()) {
            case 159:
            case 437:
                ToastUtils.showLongToast(mappContext, result.getMsg());
                break;
        }
    }

    ;

    /**
     * Handles only the profile screen started with code 1. If it reports "changed", name and
     * avatar are reloaded from the cached user; the code line is not. The base implementation is
     * called only for RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 1:
                    boolean ischanged = data.getBooleanExtra("changed", false);
                    if (ischanged) {
                        User user = getUser();
                        nickName = user.getNickname();
                        userAvatar = user.getAvatar();
                        setuseravatar();
                        manage_username.setText(nickName);
                    }
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 进入个人主页面
     */
    private void gotomyhomepage() {
        // Passes the cached user's fields as string extras; HomePageActivity reads the same keys,
        // so the names here must stay in step with it.
        Intent i = new Intent(mappContext, HomePageActivity.class);
        User user = getUser();
        i.putExtra("useravatorstr", user.getAvatar());
        i.putExtra("useravatar_large", user.getAvatarbig());
        i.putExtra("usernamestr", user.getNickname());
        i.putExtra("useridstr", user.getId());
        i.putExtra("usercode", user.getusercode());
        i.putExtra("userjob", user.getUserjob());
        i.putExtra("usercompany", user.getcompany());
        startActivity(i);
    }

    /**
     * 检测本地版本，版本升级
     */
    private void checkupgrade() {
        // Compares the installed version with the server's last version, falling back to "1.0" if
        // the package lookup fails. No update: toast and stop. Update with sys_must_update "1":
        // forced path. Any other update: optional path. Both paths reuse an earlier download when
        // "loadversion" equals the server version and the file still exists, showing the install
        // dialog and returning.
        SysInitInfo mSysInitInfo = getSysInitInfo();
        String version_ServerStr = mSysInitInfo.getSys_last_version();
        String versionStr = null;
        try {
            versionStr = AppInfoUtil.getVersionName(mappContext);
        } catch (PackageManager.NameNotFoundException e) {
            versionStr = "1.0";
        }
        boolean ret = BaseUtil.isNeedUpDate(versionStr, version_ServerStr);

        boolean must_flag = false;
        if (!ret) {
            ToastUtils.showLongToast(mappContext, "已经是最新版本了!");
        } else if (("1".equals(mSysInitInfo.getSys_must_update()) && ret)) {
            must_flag = true;
        }

        if (must_flag) {
            UpGrade ugrade = new UpGrade(getActivity());
            // 是否第一次下载
            if (version_ServerStr.equals(Prefs.getString(mappContext,"loadversion"))) {// 二次下载
                String path = Prefs.getString(mappContext, "saveappdir");
                String name = Prefs.getString(mappContext, "saveappname");
                File f = new File(path, name);
                if (f.exists()) {
                    ugrade.alertmust_2(
                            mSysInitInfo.getupdate_log(),
                            mSysInitInfo.getpackage_filesize());
                    return;
                } else
                    Prefs.putString(mappContext, "loadversion", "1.0.0");

            }
            ugrade.alertmust(
                    mSysInitInfo.getupdate_log(),
                    mSysInitInfo.getpackage_filesize(),
                    mSysInitInfo.getandroid_update_url());
        } else if (ret) {
            UpGrade ugrade = new UpGrade(getActivity());
            // 是否第一次下载
            if (version_ServerStr.equals(Prefs.getString(mappContext,"loadversion"))) {
                String path = Prefs.getString(mappContext, "loadnewversionpath");
                File file = new File(path);
                if (file.exists()) {

                    ugrade.alert3(
                            installisener,
                            cancellisener,
                            getSysInitInfo().getupdate_log(),
                            mSysInitInfo.getpackage_filesize(),
                            mSysInitInfo.getandroid_update_url());
                    return;
                } else
                    Prefs.putString(mappContext, "loadversion", "1.0.0");

            }
            ugrade.alert2(
                    cancellisener,
                    mSysInitInfo.getupdate_log(),
                    mSysInitInfo.getpackage_filesize(),
                    mSysInitInfo.getandroid_update_url(),
                    version_ServerStr);
        }
    }

    /**
     * 导出表格
     */
    private void export_excel() {
        // Precondition: exportexcel_dialog must have run first, since emailedittext is only set
        // there. The dialog already rejected text without "@", so this check only catches an empty
        // field.
        String useremail = emailedittext.getText().toString();
        if (isNull(useremail)) {
            ToastUtils.showLongToast(mappContext, "请输入邮箱!");
            return;
        } else {// 表格发送到服务器
            String url = addSysWebService("system_service.php?action=export_excel");
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("token", getToken());
            args.put("email", useremail);
            // Request 159 drives the whole flow: progress in callBeforeDataBack, success_dialog on
            // success, a toast with the server message on failure.
            getDataFromServer(new HttpRequest(159, url,
                            args) {

                @Override
                public Object parse(JSONObject jsonObj) throws RequestException {
                    return new MResult<BaseResult>(jsonObj) {

                        @Override
                        public BaseResult parse(JSONObject obj)
                                throws RequestException {
                            return new BaseResult(obj);
                        }
                    };
                }
            });
        }
    }

    /**
     * Installs the downloaded package from the saved directory and file name. The start goes
     * through mappContext rather than the Activity, and starting from a non-Activity context needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private DialogInterface.OnClickListener installisener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            String path = Prefs.getString(mappContext, "saveappdir");
            String name = Prefs.getString(mappContext, "saveappname");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path, name)),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mappContext.startActivity(intent);
        }
    };
    private DialogInterface.OnClickListener cancellisener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    /**
     * Besides dismissing, this finishes the host Activity.
     */
    private DialogInterface.OnClickListener finishlisener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            getActivity().finish();
        }
    };

    /**
     * 清理缓存
     */
    private void clear() {

        // The Handler is built here on the calling UI thread, so its handleMessage runs on that
        // thread, where the progress dialog can be touched. The worker thread clears both image
        // caches off the UI thread and then posts one empty message to signal completion.
        Handler handler = new ClearHandler(mappContext);
        showProgressDialog("请稍后");
        new Thread(new Runnable() {

            @Override
            public void run() {
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                Message m = handler.obtainMessage();
                handler.sendMessage(m);
            }
        }).start();
    }

    /**
     * Holds the context for the toast; its only job is to close the progress dialog and announce
     * completion once the clearing thread posts.
     */
    private class ClearHandler extends Handler {
        Context ac;

        public ClearHandler(Context ac) {
            this.ac = ac;
        }

        @Override
        public void handleMessage(Message msg) {
            cancelProgressDialog();
            ToastUtils.showLongToast(ac, "清除完成。");
            super.handleMessage(msg);
        }
    }

    /**
     * Set only by exportexcel_dialog and read by export_excel; stays null until the dialog has
     * been shown once.
     */
    private EditText emailedittext;

    /**
     * 导出表格的dialog
     */
    protected void exportexcel_dialog() {
        // Builds the export dialog with a custom layout and clears FLAG_ALT_FOCUSABLE_IM so the
        // soft keyboard can appear for the email field. The field is pre-filled with the user's
        // email and the cursor placed at its end.
        this.dlg = new AlertDialog.Builder(getActivity(), R.style.defdialog)
                .create();
        this.dlg.show();
        Window window = dlg.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.dialog_exportexcel);
        emailedittext = (EditText) window.findViewById(R.id.edittext);
        String useremail = getUser().getEmail();
        if (!isNull(useremail)) {
            emailedittext.setText(useremail);
            emailedittext.setSelection(useremail.length());
        }
        Button btn = (Button) window.findViewById(R.id.exportbtn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only checks for an "@" character; anything containing one is accepted and
                // export_excel runs after the dialog closes.
                if (!emailedittext.getText().toString().contains("@")) {
                    ToastUtils.showLongToastRes(mappContext,
                            R.string.error_code_102);
                    return;
                } else {
                    dlg.dismiss();
                    export_excel();
                }
            }
        });
    }

    /**
     * Dismisses whatever dialog dlg holds when it runs, which may be a newer dialog than the one
     * that scheduled it.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if(null != dlg)
                dlg.dismiss();
        }
    };

    /*
     * 导出项目成功后弹出的dialog
     */
    protected void success_dialog() {
        // Shows a non-cancellable confirmation and schedules the shared runnable to close it after
        // 2500 ms; onDestroy removes that pending post.
        this.dlg = new AlertDialog.Builder(getActivity(), R.style.defdialog)
                .create();
        this.dlg.setCanceledOnTouchOutside(false);
        this.dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.toast_my);
        handler.postDelayed(runnable, 2500);
    }

    /**
     * Only completed shares are counted, tagged by platform name; errors, cancels and unknown
     * platform names send nothing.
     */
    private PlatformActionListener mplatformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
        }

        @Override
        public void onComplete(Platform platform, int arg1,
                               HashMap<String, Object> arg2) {
            String platname = platform.getName();
            if ("QQ".equals(platname)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("success","qq");
                MobclickAgent.onEvent(mappContext,"share_invite",map);
            }else if ("Wechat".equals(platname)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("success","weixin");
                MobclickAgent.onEvent(mappContext,"share_invite",map);
            }else if ("WechatMoments".equals(platname)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("success","wechatcircle");
                MobclickAgent.onEvent(mappContext,"share_invite",map);
            }
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
        }
    };

    /**
     * Builds a deep-link intent with the key appended to a fixed URI and tries to start it.
     * Returns true when the start worked and false on any exception, such as no app able to handle
     * the URI.
     */
    private boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Created on the first invite tap and reused afterwards, so its listeners are attached only
     * once.
     */
    private SharePopupMenu mShareMenu;

    /**
     * The channel entry event is sent when a share button is tapped; the success event comes later
     * from mplatformActionListener. The title uses the share_invite_tile resource with the user's
     * nickname, resolved at tap time, so a renamed user gets the new name.
     */
    private void showInviteMenu() {

        if(mShareMenu == null) {
            mShareMenu = new SharePopupMenu(getActivity(),rootView.findViewById(R.id.top_title_view));
            mShareMenu.setActionListener(mplatformActionListener);
            mShareMenu.setOnShareBtnClickListener(new SharePopupMenu.OnShareBtnClickListener() {
                @Override
                public void onShareBtnCLick(String channel) {
                    HashMap<String,String> value = new HashMap<String, String>();
                    if ("WechatMoments".equals(channel)) {
                        value.put("entry", "wechatcircle");
                    } else if ("Wechat".equals(channel)) {
                        value.put("entry","weixin");
                    }else if ("QQ".equals(channel)) {
                        value.put("entry", "qq");
                    }
                    MobclickAgent.onEvent(mappContext, "share_invite", value);
                    String title = String.format(getResources().getString(R.string.share_invite_tile),getUser().getNickname());
                    String content =  getResources().getString(R.string.share_invite_content);
                    String url = "http://www.share-site.example/";
                    mShareMenu.share(title,url,content);

                }
            });
            mShareMenu.setOnOtherBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra SMS button closes the menu and opens the messaging app with no
                    // recipient and the invite text as the body. Because no completion callback
                    // exists for this path, the entry and success events are both sent right away.
                    mShareMenu.dissmiss();
                    //利用uri传递手机号，没有则为空
                    Uri smsToUri = Uri.fromParts("smsto", "", null);
                    //创建intent，传入发送信息动作和手机号码地址
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    String imsg = String.format(getResources().getString(R.string.share_invite_tile),getUser().getNickname());
                    imsg += getResources().getString(R.string.share_invite_content);
                    //putextra填充短信内容
                    sendIntent.putExtra("sms_body", imsg);
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(sendIntent);
                    HashMap<String,String> value = new HashMap<String, String>();
                    value.put("entry","message");
                    MobclickAgent.onEvent(mappContext, "share_invite", value);

                    HashMap<String,String> value2 = new HashMap<String, String>();
                    value2.put("success","message");
                    MobclickAgent.onEvent(mappContext,"share_invite",value2);
                }
            });
            mShareMenu.setOtherShareView(getResources().getString(R.string.share_message),R.drawable.share_message_bg);
        }
        mShareMenu.show();
    }

    /**
     * Returns true only when it actually closed a visible menu, and false when there is no menu or
     * it is already hidden.
     */
    public boolean hideInviteMenu() {
        boolean result = false;
        if(mShareMenu != null && mShareMenu.isShowing()) {
            mShareMenu.dissmiss();
            result = true;
        }
        return result;
    }



    /**
     * Shows the user's QR card. The payload is re-encoded through a UTF-8 round trip before
     * QRCodeEncoder draws it. An encoding or writer error is only logged, leaving the image empty.
     * The avatar is loaded only for a non-empty URL, otherwise the layout's default image stays.
     */
    private void creatteamdialog(String result, String usertouxiang) {
        this.dlg = new AlertDialog.Builder(getActivity(), R.style.defdialog)
                .create();
        this.dlg.setCanceledOnTouchOutside(true);
        this.dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_teamqrcode);
        ImageView iv = (ImageView) window.findViewById(R.id.iv_qr_image);
        ImageView avatorimg = (ImageView) window.findViewById(R.id.avatar);
        TextView temptxt = (TextView) window.findViewById(R.id.temptxt);
        temptxt.setText("扫一扫，加我为盯友");
        Bitmap qrCodeBitmap = null;
        try {
            qrCodeBitmap = QRCodeEncoder.createBitmap(new String(result.getBytes(), "utf-8"), 165, 37);
            iv.setImageBitmap(qrCodeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (!isNull(usertouxiang)) {
            loadRoundImage(usertouxiang, R.drawable.small_launcher, avatorimg);
        }
    }


    /**
     * Reset to false after request 378 ends; nothing shown in this class reads it.
     */
    private boolean getting_wallet = false;

    /**
     * 获得钱包余额
     */
    private void get_my_wallet() {
        // The request carries the token and app version; the DingCoin parsed here is read in
        // callBackForServerSucess case 378.
        String url = addSysWebService("system_service.php?action=get_my_wallet");
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("token", getToken());
        args.put("v", getVersionString());
        getDataFromServer(new HttpRequest(378, url,
                        args) {

            @Override
            public Object parse(JSONObject jsonObj) throws RequestException {
                return new MResult<DingCoin>(jsonObj) {

                    @Override
                    public DingCoin parse(JSONObject obj)
                            throws RequestException {
                        return new DingCoin(obj);
                    }
                };
            }
        });
    }

    /**
     * 改变个人中心钱包栏目的钱数
     */
    private void setwalletTxt() {
        // Reads the balance cached per user by the wallet success handler, so switching accounts
        // shows that account's value. If nothing is cached yet, the field is cleared rather than
        // left with the previous user's amount.
        String coin_num_key = "coin_num_" + getUser().getId();
        String coin_num = Prefs.getString(getActivity(),coin_num_key);
        if(!isNull(coin_num)) {
            wallet_txt.setText(coin_num);
        }else {
            wallet_txt.setText("");
        }
    }

    private void get_group_feedback() {
        // Request 437 shows progress while it runs and, on success, opens the first group it
        // returns.
        String url = addSysWebService("system_service.php?action=get_feedback_group");
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("token", getToken());
        getDataFromServer(new HttpRequest(437, url,
                        args) {

            @Override
            public Object parse(JSONObject jsonObj) throws RequestException {
                return new MResult<Group>(jsonObj) {

                    @Override
                    public Group parse(JSONObject obj)
                            throws RequestException {
                        return new Group(obj);
                    }
                };
            }
        });
    }

    private LinearLayout collegeHotlineLayout;
    private TextView collegeHotlineTx;

    private void setPullViewsStatus(int y) {
        setGradientTopView(y);
    }

    /**
     * Forwards each move to the host Activity's own listener first, then updates this fragment's
     * gradient header. On release the gradient is reset to 0 and hideMe is called.
     */
    private PullRefreshView.OnMoveListener onMoveListener = new PullRefreshView.OnMoveListener() {
        @Override
        public void onMove(int value) {

            ((FirstPageActivity) getActivity()).getOnMoveListener().onMove(value);
            setPullViewsStatus(value);
        }

        @Override
        public void onDown() {
            ((FirstPageActivity) getActivity()).getOnMoveListener().onDown();
            setGradientTopView(0);
            hideMe();
        }

        @Override
        public void onRefreshFinish() {
        }
    };

    /**
     * A group counts as joined only if its id is among the user's stored group ids and the
     * all-user database also reports membership. An empty or null id set, or a null gId, gives
     * false.
     */
    private boolean isGroupAdded(Context context,String userId, String gId) {
        Log.d("tag","groupid==>" + gId);
        Set<String> idset = GroupListDBClient.get(context).selectall_id(userId);
        if (idset != null && idset.size() > 0){
            Iterator<String> it = idset.iterator();
            while(it.hasNext()) {
                String id = it.next();
                if (id != null && id.equals(gId) && AllUserDBClient.get(context,userId).isInGroup(userId,gId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
