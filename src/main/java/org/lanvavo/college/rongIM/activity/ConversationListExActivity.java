/*
 * Hosts the chat library's conversation list with a custom adapter, which also receives
 * announcements read from a local database and note names held by the application context. Local
 * broadcasts keep these two lists and the adapter in step, and connection status changes arrive
 * through the library's event bus. If the connection is DISCONNECTED when the activity is created,
 * building the list fragment waits, flagged by wait_status, for the first connected or
 * network-unavailable event. The receiver and the event bus subscription are registered in
 * onCreate and released in onDestroy.
 */
package org.lanvavo.college.rongIM.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SearchActivity;
import org.lanvavo.college.db.GongGaoDBClient;
import org.lanvavo.college.entity.GongGao;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.rongIM.adapter.ConverListAdapter;

import xtom.frame.http.HttpRequest;

public class ConversationListExActivity extends BaseCompatActivity {

    private int del_position =0;
    /**
     * This stays null until the list fragment is built, which is why every broadcast branch checks
     * it before refreshing.
     */
    private ConverListAdapter adapter;
    private View search_lay;
    private TextView emptytxt;

    private ArrayList<NoteName> note_names;

    /**
     * Announcements for the current user. The same list is handed to the adapter, and the
     * broadcast handlers add, replace or mark items in it before setting it on the adapter again.
     */
    private ArrayList<GongGao> ggs;
    private GongGaoDBClient gonggaodb;
    private ImageButton leftbtn;
	private boolean loaded_group = false;
    /**
     * This is true while building the fragment waits for a connection; clearing it keeps later
     * status events from adding a second fragment.
     */
    private boolean wait_status;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private AlertDialog dlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.frag_conversationlist);
        Log.w("ConversationListEx", "oncreat  0807");
        note_names=getApplicationContext().getnote_names();
        // mappContext and getCurrentUser must be ready before onCreate's body runs; a null user throws
        // here.
        gonggaodb=GongGaoDBClient.get(mappContext,getCurrentUser().getId());
        ggs=gonggaodb.select(getCurrentUser().getId());
        // Every action added to this filter is routed to handleEvent by the receiver below.
        mFilter = new IntentFilter("org.lanvavo.college.newschanged");
        mFilter.addAction("org.lanvavo.college.change.notename");
        mFilter.addAction("org.lanvavo.college.gg.read");
        mFilter.addAction("org.lanvavo.college.gg.change");
        mFilter.addAction("org.lanvavo.college.teammsg.read");
        mFilter.addAction("org.lanvavo.college.workmsg.read");
        mFilter.addAction("org.lanvavo.college.companychanged");
        // 实例化broadcastReciver,并且复写onReceive方法,接到广播后将其推送消息进行分类处理
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // The local manager only delivers broadcasts sent within this app's process; onDestroy
        // unregisters the receiver so the finished activity stops getting them.
        broadcastManager.registerReceiver(mReceiver, mFilter);
        // 注册EventBus
        RongContext.getInstance().getEventBus().register(this);
        // Only DISCONNECTED defers the build, and any other status builds the list straight away.
        // emptytxt must already be bound by findView at this point.
        if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            emptytxt.setText("正在连接服务器～");
            emptytxt.setVisibility(View.VISIBLE);
            wait_status=true;
        }else{
            //初始化 ConversationListFragment
            final ConversationListFragment fragment=new ConversationListFragment();

            // Both lists are set on the adapter before setAdapter; the status handler repeats this
            // same sequence when the build was deferred.
            adapter = new ConverListAdapter(RongContext.getInstance(), getCurrentUser().getId());
            adapter.setggs(ggs);
            adapter.setnote_names(note_names);
            fragment.setAdapter(adapter);

            // The URI's host is this app's package name, and each "false" query value applies to
            // one conversation type.
            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                    .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话非聚合显示
                    .appendQueryParameter(Conversation.ConversationType.CUSTOMER_SERVICE.getName(), "false")//设置客服会话非聚合显示
                    .build();
            fragment.setUri(uri);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.rong_content, fragment);
            // The fragment is placed into the rong_content container of frag_conversationlist.
            transaction.commit();
            emptytxt.setVisibility(View.GONE);
            wait_status=false;
        }
	}

    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.college.newschanged".equals(action)) {

        }else if("org.lanvavo.college.change.notename".equals(action)){
            //刷新备注名字
            note_names=getApplicationContext().getnote_names();
            // Note names are reread from the application context in full rather than patched one
            // by one.
            if (adapter!=null){
                adapter.setnote_names(note_names);
                adapter.notifyDataSetChanged();
            }

        }else if ("org.lanvavo.college.gg.change".equals(action)){
            // Announcements are upserted by id. With stored ids [5, 8], an incoming id 8 stops the
            // loop at update_index 1 and replaces that entry, while id 9 runs the loop to the end
            // and is appended. A null list is replaced by a new list holding just this
            // announcement.
            GongGao gg=intent.getParcelableExtra("gginfo");
            boolean isupadte=false;
            if (ggs==null){
                ggs=new ArrayList<GongGao>();
                ggs.add(gg);
            }else{
                if(ggs.size()!=0){
                    int update_index=0;
                    for(GongGao one:ggs){
                        if(one.getid() == gg.getid()){
                            isupadte=true;
                            break;
                        }
                        update_index++;
                    }
                    if (isupadte){
                        ggs.set(update_index,gg);
                    }else {
                        ggs.add(gg);
                    }

                }else{
                    ggs.add(gg);
                }
            }

            if (adapter!=null){
                adapter.setggs(ggs);
                adapter.notifyDataSetChanged();
            }
        }else if("org.lanvavo.college.gg.read".equals(action)){
            //更新公告已读状态
            int read_gg_id=intent.getIntExtra("ggid",0);
            if (ggs!=null && ggs.size()>0){
                for (GongGao one:ggs){
                    if(one.getid()==read_gg_id){
                        one.setis_read("1");
                        break;
                    }
                }
            }
            if (adapter!=null){
                adapter.setggs(ggs);
                adapter.notifyDataSetChanged();
            }
        }else if("org.lanvavo.college.teammsg.read".equals(action)){

        }else if ("org.lanvavo.college.companychanged".equals(action)){
            // The rows are only redrawn, with no data reloaded, and only when teamchanged is true
            // and isNull(teamid) is false.
            boolean teamchanged=intent.getBooleanExtra("teamchanged",false);
            String teamid=intent.getStringExtra("teamid");
            if (teamchanged&&!isNull(teamid)){
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }



        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}

    @Override
    public void onDestroy() {
        dlg=null;
        // Each registration made in onCreate is undone here, before super.onDestroy.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * 接收消息进度条事件
     *
     * @param ev 消息
     */
    public void onEventMainThread(Event.OnReceiveMessageProgressEvent ev) {
    }

    /**
     * 接收连接状态变化事件
     *
     * @param status 连接状态
     */
    public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        RLog.d(TAG, "ConnectionStatus, " + status.toString()+",wait_status= "+wait_status);
        // This only acts while the build is deferred. CONNECTED and NETWORK_UNAVAILABLE both build
        // the list, so it still appears while the network is down, and clearing wait_status makes
        // every later status event a no-op.
        if(wait_status){
            if(status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)
                    || status.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE)
                    ) {
                // This repeats the onCreate build, using ggs and note_names as updated by any
                // broadcasts that arrived while waiting.
                final ConversationListFragment fragment=new ConversationListFragment();
                adapter = new ConverListAdapter(RongContext.getInstance(), getCurrentUser().getId());
                adapter.setnote_names(note_names);
                adapter.setggs(ggs);
                fragment.setAdapter(adapter);

                Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversationlist")
                        .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                        .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话非聚合显示
                        .appendQueryParameter(Conversation.ConversationType.CUSTOMER_SERVICE.getName(), "false")//设置客服会话非聚合显示
                        .build();
                fragment.setUri(uri);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.rong_content, fragment);
                transaction.commit();
                emptytxt.setVisibility(View.GONE);
                wait_status=false;
            }
        }

    }
	@Override
	public void callBackForServerSucess(HttpRequest request,BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request,BaseResult result) {

	}

	@Override
	protected boolean onKeyBack() {

		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
        // These views are bound here and then used by onCreate and the status handler, so this
        // lookup must run before either of them.
        emptytxt=(TextView) findViewById(R.id.emptytxt);
        search_lay=findViewById(R.id.search_lay);
        leftbtn=(ImageButton) findViewById(R.id.button_title_left);

    }

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
        // The search bar opens SearchActivity, and the left title button closes this screen.
        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gotosearch();
            }
        });

        leftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
	}

    private void gotosearch() {
        startActivity(new Intent(mappContext, SearchActivity.class));
    }

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}


	
}
