/*
 * Shows a screen offering two actions on one file path received in the intent: saving it through
 * FileIndexer, or sending it into a chat with a chosen contact or group. onCreate checks login,
 * asks for the external storage permission with request code 100, and registers a local receiver
 * for copy-task broadcasts. Saving hands the path to the indexer, and the matching broadcast
 * closes the progress dialog, reports the outcome and finishes. Sending opens a share picker, and
 * onActivityResult turns the picked user or group into a conversation link that carries the path.
 * has_permission gates both actions, and file_path ties each broadcast to this screen.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.filemanager.FileIndexer;
import com.brirobex.share.DdShareManager;

import io.rong.imlib.model.Conversation;

import java.io.File;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.ActivityStack;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class FileDdDealActivity extends BaseActivity{

	/**
	 * Path handed in by the caller; broadcasts whose file_path extra differs from it are ignored.
	 */
	private String file_path;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private boolean has_permission=false;//外部存储权限
	private View savelay,sendlay;
	private View root_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_filedeal);
		super.onCreate(savedInstanceState);
		
		// When checkLoginStatus returns true, onCreate stops here, so no permission request is
		// made and no receiver is registered; onDestroy relies on mReceiver staying null in that
		// case.
		if(checkLoginStatus())
			return;
		root_layout.setVisibility(View.VISIBLE);
		// Until the grant arrives in onRequestPermissionsResult with code 100, has_permission
		// stays false and both buttons only show a toast.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        		!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
        			new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
        			100);
        } else {
        	has_permission=true;
        }
		
        // This action string is the same one handleEvent checks, so the receiver only ever sees
        // copy-task results.
        mFilter = new IntentFilter("com.brirobex.filemanager.CopyTask");  
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {  
				handleEvent(intent);
			}
		};
		// The local manager only delivers broadcasts sent inside this process; the receiver is
		// unregistered in onDestroy and again before leaving for a conversation.
		broadcastManager=LocalBroadcastManager.getInstance(mContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);  
	}
	
	private void handleEvent(Intent intent){
		if("com.brirobex.filemanager.CopyTask".equals(intent.getAction())){
			// A missing "suc" extra defaults to false, so it is reported as a failed save.
			boolean suc=intent.getBooleanExtra("suc", false);
			String path=intent.getStringExtra("file_path");
			
			// Matching is exact string equality, so a result for another file, or the same file
			// written differently, leaves the dialog open and the screen unchanged.
			if(file_path.equals(path)){
				cancelProgressDialog();
				if(suc){
					ToastUtils.showLongToast(mContext, "保存成功!");
					// The first page is started if needed before finishing, so a successful save
					// does not leave the task empty.
					checkfinish();
					finish();
				}else{
					ToastUtils.showLongToast(mContext, "保存文件出现错误!");
				}
			}
		}
	}
	
	
	/**
	 * Looks up FirstPageActivity on the activity stack and starts a new one only when none is
	 * found.
	 */
	private void checkfinish(){
		///判断FirstPage是否活着,如果不是，则启动它
		if(ActivityStack.getTopActivity(FirstPageActivity.class)==null)
			startActivity(new Intent(mContext,FirstPageActivity.class));
	}
	
	
	
	
	@Override
	public void onDestroy() {
		// The null check covers the early return in onCreate, where no receiver was ever
		// registered.
		if(mReceiver!=null)
			broadcastManager.unregisterReceiver(mReceiver);
		log_w("onDestroy  ---");
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		switch (requestCode) {
		case 100:
            // An empty grant array, as when the request is cancelled, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	has_permission=true;
            } else {
            	has_permission=false;
            	ToastUtils.showLongToast(mappContext,"您现在禁止了盯盯的文件读取权限，请在安全设置中开启!");
            }
            break;
  
         default:
        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
		}
    }
	
	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	/**
	 * Every exit from this screen goes through here, so the bottom_out animation is played after
	 * each finish.
	 */
	@Override
    public void finish(){
        super.finish();
        overridePendingTransition(R.anim.none,R.anim.bottom_out);
    }


	
	private ImageButton back;
	private Button right;
	private TextView title;
	@Override
	protected void findView() {
		back=(ImageButton)findViewById(R.id.button_title_left);
		right=(Button)findViewById(R.id.button_title_right);
		title=(TextView)findViewById(R.id.text_title);
		savelay=findViewById(R.id.savelay);
		sendlay=findViewById(R.id.sendlay);
		root_layout=findViewById(R.id.root_layout);
	}

	@Override
	protected void getExras() {
		file_path=getIntent().getStringExtra("file_path");
	}

	@Override
	protected void setListener() {
		back.setImageResource(R.drawable.dd_close);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
		title.setText("发送文件");
				
		// Both checks come first: without permission or with an empty path nothing is saved. Files
		// over 5242880 bytes (5 × 1024 × 1024) show a progress dialog that handleEvent cancels. A
		// missing file has length 0 and is saved without one.
		savelay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!has_permission){
					ToastUtils.showLongToast(mappContext,"您现在禁止了盯盯的文件读取权限，请在安全设置中开启!");
					return;
				}
				if(TextUtils.isEmpty(file_path)){
					ToastUtils.showLongToast(mappContext,"文件读取错误，请退出重试!");
					return;
				}else{
					File file=new File(file_path);
					if(file.length()>5242880){
						showProgressDialog("正在保存");
					}
					FileIndexer.getInstance(mContext).addFile(file_path,getCurrentUser().getId(),false);
				}
			}
		});
		
		sendlay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!has_permission){
					ToastUtils.showLongToast(mappContext,"您现在禁止了盯盯的文件读取权限，请在安全设置中开启!");
					return;
				}
				if(TextUtils.isEmpty(file_path)){
					ToastUtils.showLongToast(mappContext,"文件读取错误，请退出重试!");
					return;
				}
				
				// The 10 passed here is the same value onActivityResult switches on to read the
				// picked user or group.
				DdShareManager.startShare2(mContext,null,getCurrentUser().getId(),10,"选择联系人","发送",true,null);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A picker closed without data is ignored and the screen stays open.
    	if(data==null)return;
    	switch(requestCode){
    	case 10:
    		Group group=(Group) data.getParcelableExtra("selgroup");
			SimpleUser user=(SimpleUser) data.getParcelableExtra("seluser");
			if(user!=null){
				if(mReceiver!=null)
					broadcastManager.unregisterReceiver(mReceiver);
				Uri uri = Uri.parse("rong://"+getApplicationInfo().packageName)
						.buildUpon()
						.appendPath("conversation")
						.appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
						.appendQueryParameter("targetId", user.getClient_id())
		                .appendQueryParameter("title", user.getNickname())
		                .build();
				
				// The path travels as the send_file_path extra, and only when it is non-null.
				Intent intent = new Intent("android.intent.action.VIEW").setData(uri);
				if(file_path!=null){
					intent.putExtra("send_file_path", file_path);
				}
				startActivity(intent);
				
				finish();
			}
			// Checked separately from the user branch; it builds the same link with the group
			// type, group_id and group nickname.
			if(group!=null){
				if(mReceiver!=null)
					broadcastManager.unregisterReceiver(mReceiver);
				Uri uri = Uri.parse("rong://"+getApplicationInfo().packageName)
						.buildUpon()
						.appendPath("conversation")
						.appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
						.appendQueryParameter("targetId", group.getGroup_id())
		                .appendQueryParameter("title", group.getNickname())
		                .build();
				
				Intent intent = new Intent("android.intent.action.VIEW").setData(uri);
				if(file_path!=null){
					intent.putExtra("send_file_path", file_path);
				}
				startActivity(intent);
				
				finish();
			}
    		break;
    	}
    }

}
