/*
 * Starts the share flow from a calling activity and keeps the callback for it. The recent-share
 * database for the share type decides whether the target selection screen or the recent list
 * opens; both receive the same optional extras and are started for a result with requestcode. The
 * callback lives in a static field that getDdShareCallBack returns.
 */
package com.brirobex.share;

import android.app.Activity;
import android.content.Intent;

import com.brirobex.share.activity.DdShareRecentActivity;
import com.brirobex.share.activity.DdShareSelActivity;

import io.rong.imlib.model.MessageContent;

import org.lanvavo.college.db.RecentDbClient;

import xtom.frame.R;

public class DdShareManager
{
	
	/**
	 * 分享入口
	 * @param betype 分享的类型
	 * @param requestcode 请求的流水号
	 * @param title 分享标题
	 * @param shareword 分享文字
	 */
	public static void startShare(Activity srcactivity,MessageContent messageContent, String betype, int requestcode,String title,String shareword){
		// Passes no callback, so a plain share clears any callback left by an earlier startShare2.
		startShare2(srcactivity, messageContent, betype, requestcode,title,shareword,false,null);
	}
	public static void startShare2(Activity srcactivity,MessageContent messageContent, String betype, int requestcode,String title,String shareword,boolean rightin,DdShareCallBack _ddSharecb){
		// Overwritten on every call, so only the most recent share's callback is kept.
		ddShareCallBack=_ddSharecb;
		//该类型无最近分享记录时打开选择页，否则打开最近列表
		if(RecentDbClient.get(srcactivity, betype).isEmpty(betype)){
			Intent intent=new Intent(srcactivity,DdShareSelActivity.class);
			// Extras are added only when non-null, while rightin is always sent.
			if(messageContent!=null)
				intent.putExtra("messageContent", messageContent);
			if(title!=null)
				intent.putExtra("share_title", title);	
			if(shareword!=null)
				intent.putExtra("share_word", shareword);	
			intent.putExtra("rightin", rightin);	
			srcactivity.startActivityForResult(intent, requestcode);
			// rightin chooses a slide in from the right; otherwise the screen slides up from the
			// bottom with no exit animation.
			if(rightin)
				srcactivity.overridePendingTransition(R.anim.right_in,R.anim.left_out);
			else
				srcactivity.overridePendingTransition(R.anim.bottom_in,R.anim.none);
		}else{
			// Same extras and transition as the selection branch; only the target activity
			// differs.
			Intent intent=new Intent(srcactivity,DdShareRecentActivity.class);
			if(messageContent!=null)
				intent.putExtra("messageContent", messageContent);
			if(title!=null)
				intent.putExtra("share_title", title);
			if(shareword!=null)
				intent.putExtra("share_word", shareword);	
			intent.putExtra("rightin", rightin);	
			srcactivity.startActivityForResult(intent, requestcode);
			if(rightin)
				srcactivity.overridePendingTransition(R.anim.right_in,R.anim.left_out);
			else
				srcactivity.overridePendingTransition(R.anim.bottom_in,R.anim.none);
		}
	}
	
	//分享回调
	private static DdShareCallBack ddShareCallBack;

	/**
	 * Returns null after startShare or before any share has been started.
	 */
	public static DdShareCallBack getDdShareCallBack() {
		return ddShareCallBack;
	}


}
