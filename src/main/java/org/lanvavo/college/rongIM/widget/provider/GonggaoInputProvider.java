/*
 * Adds a notice entry to the chat extension panel and builds notice messages for a group
 * conversation. Clicking the entry opens SendGonggaoActivity for the current group and records an
 * analytics event. The activity is started through the extension under request code 20, so its
 * result is routed back to this plugin. The constructor starts a background HandlerThread whose
 * looper backs mUploadHandler, so work posted there runs off the UI thread. MyRunnable turns a
 * GongGao into an ExMessageContent, with getExtraGongGao building its JSON extra, and sends it to
 * the current conversation through RongIM.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SendGonggaoActivity;
import org.lanvavo.college.entity.GongGao;

public class GonggaoInputProvider extends ProviderFromIPluginModule {
    /**
     * Request code given to startActivityForPluginResult; the extension uses it to route the
     * activity result back to this plugin's onActivityResult.
     */
    private int REQUEST_GONGGAO = 20;
    Handler mUploadHandler;
    HandlerThread mWorkThread = new HandlerThread("RongDemo");


    public GonggaoInputProvider() {
        super();
        // getLooper only returns a looper once the thread is running, so the thread is started
        // before the Handler is built on it.
        mWorkThread.start();
        mUploadHandler = new Handler(mWorkThread.getLooper());
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_gonggao);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.string_gonggao);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        super.onClick(currentFragment, extension);
        Intent intent = new Intent();
        intent.setClass(context, SendGonggaoActivity.class);
        // The activity gets a fixed "from" value of 2 and the group id taken from the inherited
        // targetId.
        intent.putExtra("from", 2);
        intent.putExtra("workgroup_id", targetId);
        extension.startActivityForPluginResult(intent, REQUEST_GONGGAO, this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("entry", "workgroup_chat");
        MobclickAgent.onEvent(context, "workgroup_notice", map);// 友盟统计
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    /**
     * Serializes the notice into the message extra as JSON with category "1", the notice id as a
     * string, the group id and the author, title, body and time. If a put throws, the exception is
     * only printed and the fields added before it are still returned.
     */
    private String getExtraGongGao(GongGao gg) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("category", "1");
            extra.put("notice_id", String.valueOf(gg.getid()));
            extra.put("workgroup_id", targetId);
            extra.put("create_uid", gg.getcreate_uid());
            extra.put("title", gg.gettitle());
            extra.put("content", gg.getcontent());
            extra.put("create_nickname", gg.getcreate_nickname());
            extra.put("create_time", gg.getcreate_time());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extra.toString();
    }

    class MyRunnable implements Runnable {

        GongGao mGonggao = null;

        public MyRunnable(GongGao gg) {
            mGonggao = gg;
        }

        @Override
        public void run() {
            // Summary text is the notice string wrapped in brackets, shown in place of the JSON
            // extra.
            String gpdgdg = "[" + context.getResources().getString(R.string.string_gonggao) + "]";
            ExMessageContent exContent = ExMessageContent.obtain(gpdgdg, getExtraGongGao(mGonggao));
            // The fourth argument is the push text sent with the message; the remaining callbacks
            // are not used.
            RongIM.getInstance().sendMessage(conversationType, targetId, exContent,"你有一条新消息",
                    null, null, null);
        }
    }
}
