/*
 * Bottom-sheet share menu for one lesson. onCreateView copies lesson and user details from the
 * fragment arguments, wires four share targets and docks the window full width at the bottom.
 * Choosing Wechat, WechatMoments or QQ passes that platform name to showShare, which builds a link
 * and message text from the stored fields, launches OnekeyShare for that platform and logs an
 * analytics event. Choosing dingding only forwards the click to a handler the host supplies. Each
 * handled tap then dismisses the sheet. Arguments must be set before the fragment is shown,
 * because getArguments is read without a null check.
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

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.SelOneActivity;
import org.lanvavo.college.util.BaseUtil;

public class ShareCommomFragment extends DialogFragment implements View.OnClickListener{

    /**
     * These eight fields are filled from argument keys of the same names in onCreateView and are
     * read later by showShare.
     */
    private String   lesson_id;
    private String    lesson_name;
    private String  lesson_subtitle;
    private String   lesson_img;
    private View wechat,wechat_moment,qq,dingding;
    /**
     * Optional share-result callback handed to OnekeyShare. It must be set before a platform is
     * tapped to take effect.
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
        // Compared with "1" in showShare; any other value, including a missing key, counts as not
        // bought.
        lesson_buyed=this.getArguments().getString("lesson_buyed");
        // Selects both the link builder and the message wording in showShare.
        lesson_type=this.getArguments().getString("lesson_type");
        myuid=this.getArguments().getString("myuid");

        View view = inflater.inflate(R.layout.share_dialogcommom, null);
        wechat=view.findViewById(R.id.wechat);
        wechat_moment=view.findViewById(R.id.wechat_moment);
        qq=view.findViewById(R.id.qq);
        dingding=view.findViewById(R.id.dingding);
        wechat.setOnClickListener(this);
        wechat_moment.setOnClickListener(this);
        qq.setOnClickListener(this);
        dingding.setOnClickListener(this);

        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置横向全屏
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置纵向自适应
        lp.gravity = Gravity.BOTTOM;//可以根据需要改变显示的位置
        lp.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        return view;
    }

    /**
     * Host-supplied handler for the dingding row; the fragment does no sharing of its own for that
     * target.
     */
    private View.OnClickListener ddonClickListener;
    public void setDdonClickListener(View.OnClickListener ddonClickListener) {
        this.ddonClickListener = ddonClickListener;
    }
    @Override
    public void onClick(View v) {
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
     * Version text placed into course share links. A subclass can override it to change every
     * course URL that showShare builds.
     */
    protected String getVersionString() {
        return "7.2.0";
    }

    /**
     * The platform name selects the from code for the course URL: "Wechat" gives "1",
     * "WechatMoments" gives "2" and "QQ" gives "3". Any other name returns before anything is
     * shared or logged.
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
        // Only the type "课程" builds a URL from from, version, user id and bought flag. Every other
        // type, including null, uses getH5SchoolZtShareUrl with the lesson id and name.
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
            // Title and text are always the same sentence. For example, myname "Li" and
            // lesson_name "Math" give Li觉得《Math》不错，你也来听听？
            title_string = myname +"觉得《" + lesson_name +"》不错，你也来听听？";
            text_string = myname +"觉得《" + lesson_name +"》不错，你也来听听？";
        }
        //课程
        else{
            //已购买
            if("1".equals(lesson_buyed)){
                // Bought lessons get the grab-it-first wording. Any lesson_buyed value other than
                // "1" falls to the else branch below.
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
        // For Wechat and QQ the body becomes the subtitle, so only WechatMoments posts the
        // generated sentence as its text. The title keeps that sentence on all three platforms.
        if("Wechat".equals(platfrom) || "QQ".equals(platfrom)){
            oks.setText(lesson_subtitle);
        }
        oks.setImageUrl(lesson_img);
        oks.setUrl(suffix);
        oks.setSilent(true);
        //设置主题风格（更多风格可参考OnekeyShareTheme中的常量）
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // Targets the tapped platform. Unknown names have already returned, so this always runs
        // here.
        if (platfrom != null) {
            oks.setPlatform(platfrom);
        }
        oks.addHiddenPlatform("QQ");
        oks.addHiddenPlatform("WechatFavorite");

        if(mplatformActionListener!=null){
            oks.setCallback(mplatformActionListener);
        }

        // showShare is called before dismiss in onClick, while getActivity still returns the host
        // that OnekeyShare and the analytics call need.
        oks.show(getActivity());
        //统计课程分享事件
        HashMap<String, String> diantu = new HashMap<String, String>();
        // The event carries the lesson id under key cid. It is logged when the share is launched,
        // whatever the share's outcome.
        diantu.put("cid", lesson_id);
        MobclickAgent.onEvent(getActivity(), "472_share_course", diantu);

    }
 }
