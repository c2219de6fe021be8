/*
 * Bottom-sheet share dialog for one lesson, with a header showing the lesson name, cover image and
 * a rule text. onCreateView reads the lesson and user details from the fragment arguments, fills
 * the header, and wires a close icon and four share targets. Wechat, WechatMoments and QQ go
 * through showShare, which derives the share URL and message from the stored fields, launches
 * OnekeyShare aimed at that platform, and records an analytics event with the lesson id. dingding
 * is delegated to a host listener. Every handled tap closes the dialog. The fragment requires
 * arguments to be present before it is shown.
 */
package org.lanvavo.college.dialog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.SelOneActivity;
import org.lanvavo.college.util.BaseUtil;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener{
    //四个共有属性:1.bookname 2.shuoming 3.bookimg 4.close_img
    private TextView bookname,shuoming;
    /**
     * Header views; bookname and shuoming come from the temp0 and temp2 ids.
     */
    private ImageView bookimg,close_img;
    /**
     * Set in onCreateView from arguments with matching keys; showShare relies on them, so it only
     * works once the view has been created.
     */
    private String   lesson_id;
    private String    lesson_name;
    private String  lesson_subtitle;
    private String   lesson_img;
    private View wechat,wechat_moment,qq,dingding;
    /**
     * Share-result callback, passed to OnekeyShare only when non-null at share time.
     */
    private PlatformActionListener mplatformActionListener;
    private String myuid;
    private String myname;
    private String lesson_buyed;
    private String lesson_type;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        lesson_name=this.getArguments().getString("lesson_name");
         lesson_subtitle=this.getArguments().getString("lesson_subtitle");
        lesson_img=this.getArguments().getString("lesson_img");
        lesson_id=this.getArguments().getString("lesson_id");
        myname=this.getArguments().getString("myname");
        // Drives both the rule text below and the share wording; only the exact string "1" means
        // bought.
        lesson_buyed=this.getArguments().getString("lesson_buyed");
        // "课程" selects the course URL builder in showShare; any other value selects the generic
        // one.
        lesson_type=this.getArguments().getString("lesson_type");
        myuid=this.getArguments().getString("myuid");

       /* 1.bookname 2.shuoming 3.bookimg 4.close_img*/
        View view = inflater.inflate(R.layout.share_dialogfragment, null);
        // Nothing is added to the header before the layout is inflated; the views are looked up by
        // id on the new root.
        bookimg=(ImageView)view.findViewById(R.id.bookimg);
        close_img=(ImageView)view.findViewById(R.id.close_img);
        bookname=(TextView)view.findViewById(R.id.temp0);
        shuoming=(TextView)view.findViewById(R.id.temp2);
        bookname.setText(lesson_name);
        // Loads the cover asynchronously with the image loader's default options; the dialog opens
        // without waiting for it.
        ImageLoader.getInstance().displayImage(lesson_img,bookimg);

        // Bought lessons show the rule about sharing the lesson free with up to five friends,
        // first come first served. Otherwise the rule says that when a friend claims it, both get
        // the lesson, with at most one claimed per share.
        if("1".equals(lesson_buyed)){
            shuoming.setText("1、您可将此课程免费分享给5个微信/QQ好友来听。\n" +
                    "2、采取抢课程的方式，先到先得。");
        }else{
            shuoming.setText("1、好友领取后，好友和您均可免费获得此课程。\n" +
                    "2、最多可免费领取1本您分享的课程。");
        }

        wechat=view.findViewById(R.id.wechat);
        wechat_moment=view.findViewById(R.id.wechat_moment);
        qq=view.findViewById(R.id.qq);
        dingding=view.findViewById(R.id.dingding);
        // close_img is wired here, so its onClick case dismisses without sharing.
        close_img.setOnClickListener(this);
        wechat.setOnClickListener(this);
        wechat_moment.setOnClickListener(this);
        qq.setOnClickListener(this);
        dingding.setOnClickListener(this);

        // Window changes are applied after inflation, docking the dialog full width at the bottom
        // and sizing its height to the content.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置横向全屏
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置纵向自适应
        lp.gravity = Gravity.BOTTOM;//可以根据需要改变显示的位置
        lp.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(lp);
        // The transparent drawable replaces the default dialog frame so the layout's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable());

        return view;
    }

    /**
     * When unset, tapping dingding only dismisses the dialog.
     */
    private View.OnClickListener ddonClickListener;
    public void setDdonClickListener(View.OnClickListener ddonClickListener) {
        this.ddonClickListener = ddonClickListener;
    }
    @Override
    public void onClick(View v) {
        // Each of the five wired ids ends with dismiss; the three share ids call showShare first
        // so it runs while the fragment is attached.
        switch (v.getId()){
            case R.id.dingding:
                if(ddonClickListener!=null){
                    ddonClickListener.onClick(v);
                }
               this.dismiss();
                break;
            case R.id.wechat_moment:
                showShare("WechatMoments");
                this.dismiss();
                break;
            case R.id.qq:
                showShare("QQ");
                this.dismiss();
                break;
            case  R.id.wechat:
                showShare("Wechat");
                this.dismiss();
                break;
            case  R.id.close_img:
                this.dismiss();
                break;
        }
    }
    public void setMplatformActionListener(PlatformActionListener mplatformActionListener) {
        this.mplatformActionListener = mplatformActionListener;
    }
    private void selonemember() {
        Intent intent=new Intent(getActivity().getApplicationContext(),SelOneActivity.class);
        getActivity().startActivityForResult(intent,10001);
    }

    /**
     * Passed as the version argument of the course share URL only; topic and channel links do not
     * use it.
     */
    protected String getVersionString() {
        return "7.2.0";
    }

    /**
     * Maps the platform to a from code, "Wechat" to "1", "WechatMoments" to "2" and "QQ" to "3".
     * Any other name leaves without sharing or logging.
     */
    private void showShare(String platfrom) {
        OnekeyShare oks = new OnekeyShare();
        String from = "";
        //微信
        if("Wechat".equals(platfrom)){
            from = "1";
        }
        //朋友圈
        else if("WechatMoments".equals(platfrom)){
            from = "2";
        }
        // QQ
        else if("QQ".equals(platfrom)){
            from = "3";
        }
        else{
            return;
        }
        String version = getVersionString();
        String suffix = "";
        // For "课程" the URL includes from, version, myuid and lesson_buyed. Other types build it
        // from the lesson id and name with the flag false.
        if("课程".equals(lesson_type)){
            suffix = BaseUtil.getH5SchoolShareUrl(from, lesson_id,version,myuid,lesson_buyed);
        }else{
            suffix = BaseUtil.getH5SchoolZtShareUrl(false, lesson_id, lesson_name);
        }
        //微信、QQ透传链接
        oks.setTitleUrl(suffix);
        //构造字符串
        String title_string = "";
        String text_string = "";
        //专题和频道
        if("专题".equals(lesson_type) || "频道".equals(lesson_type)){
            // Topic and channel wording ignores lesson_buyed. For myname "Li" and lesson_name
            // "Art" the title is Li觉得《Art》不错，你也来听听？
            title_string = myname +"觉得《" + lesson_name +"》不错，你也来听听？";
            text_string = myname +"觉得《" + lesson_name +"》不错，你也来听听？";
        }
        //课程
        else{
            //已购买
            if("1".equals(lesson_buyed)){
                // Course and bought: the title invites friends to grab the lesson first.
                title_string = myname + "在锦囊里塞进了《"+lesson_name+"》，先到先得哦~";
                text_string = myname + "在锦囊里塞进了《"+lesson_name+"》，先到先得哦~";
            }
            //未购买
            else{
                title_string = myname + "觉得《" + lesson_name +"》不错，你也来听听？";
                text_string = myname + "觉得《" + lesson_name +"》不错，你也来听听？";
            }
        }
        oks.setTitle(title_string);
        oks.setText(text_string);
        // Wechat and QQ show the subtitle as the body, so the generated sentence appears as text
        // only on WechatMoments.
        if("Wechat".equals(platfrom) || "QQ".equals(platfrom)){
            oks.setText(lesson_subtitle);
        }
        oks.setImageUrl(lesson_img);
        oks.setUrl(suffix);
        oks.setSilent(true);
        //设置主题风格（更多风格可参考OnekeyShareTheme中的常量）
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // Always true at this point, since unknown platform names returned earlier.
        if (platfrom != null) {
            oks.setPlatform(platfrom);
        }
        oks.addHiddenPlatform("QQ");
        oks.addHiddenPlatform("WechatFavorite");

        if(mplatformActionListener!=null){
            oks.setCallback(mplatformActionListener);
        }

        // Launches the share UI on the host activity; the analytics event below is sent right
        // after, independent of the share result.
        oks.show(getActivity());
        //统计课程分享事件
        HashMap<String, String> diantu = new HashMap<String, String>();
        // The lesson id is sent under key cid with the fixed event id, once per launched share.
        diantu.put("cid", lesson_id);
        MobclickAgent.onEvent(getActivity(), "472_share_course", diantu);

    }
 }
