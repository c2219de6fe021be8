/*
 * Hosts an H5 page and answers its bridge calls with native audio playback through a shared
 * AudioUtil, payments through the Alipay and WxPay helpers, and page navigation. Each instance
 * takes an id from a counter kept in Prefs. The "playinfo_*" Prefs keys record which instance owns
 * the college audio player; other instances read those keys to stop it or to return to it, and the
 * owner clears them on destroy. Local broadcasts for pause, resume and stop are forwarded to the
 * page as JS handler calls. Results go back to the page through completion handlers that jsApi
 * holds per call.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.brirobex.audio.AudioInfo2;
import com.brirobex.audio.AudioUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.Alipay;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.WxPay;
import org.lanvavo.college.entity.WxPayOrderInfo;
import org.lanvavo.college.interface2.PayListener;
import org.lanvavo.college.qyxy.QyxyWebActivity;

import wendu.dsbridge.CompletionHandler;
import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.http.HttpRequest;

public class SchoolWebActivity extends CommonWebActivity
{
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the page only hears play broadcasts
	 * while this instance is alive.
	 */
	protected BroadcastReceiver mReceiver_school;
	protected IntentFilter mFilter_school;
	
	/**
	 * Obtained lazily with AudioUtil.getInstance(this) by every audio handler before use, so any
	 * handler can be the first one called.
	 */
	private AudioUtil audioRecordUtil;
	/**
	 * When true, closing this page reopens FirstPageActivity if none is on the stack, so leaving a
	 * page opened from a notification does not exit the app.
	 */
	private boolean from_notify;
	
	private String broadcast_id;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate; getActivityById, finishAboveId and the playinfo ownership
		// checks all match on the id assigned here.
		setActivity_id();
		mFilter_school = new IntentFilter("org.lanvavo.college.play.Pause");
		mFilter_school.addAction("org.lanvavo.college.play.Resume");
		mFilter_school.addAction("org.lanvavo.college.play.Stop");
		
		// Pause and Stop both map to htmlAudioPause and Resume maps to htmlAudioPlay; any other
		// action is ignored.
		mReceiver_school = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if ("org.lanvavo.college.play.Pause".equals(action))
				{
					webView.callHandler("htmlAudioPause", null);
				}
				else if ("org.lanvavo.college.play.Resume".equals(action))
				{
					webView.callHandler("htmlAudioPlay", null);
				}
				else if ("org.lanvavo.college.play.Stop".equals(action))
				{
					webView.callHandler("htmlAudioPause", null);
				}
			}
		};
		// Uses the local broadcast manager, so only broadcasts sent inside the app reach this
		// receiver.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver_school, mFilter_school);
        from_notify = getIntent().getBooleanExtra("from_notify", false);
        
        broadcast_id = getIntent().getStringExtra("broadcast_id");
        // The click report is sent only when the intent carries a broadcast id.
        if (!isNull(broadcast_id)) {
			saveBdMsgClickNum();
		}
	}
	
	@Override
	protected void initwebparame() {
		super.initwebparame();
		// The X5 extension can be null, for example when the X5 core is unavailable, so the video
		// parameters are set only when it exists.
		if(webView!=null && webView.getX5WebViewExtension()!=null){
			Bundle data = new Bundle();
			//是否支持webview内的小窗口
			data.putBoolean("standardFullScreen", true);
			data.putBoolean("supportLiteWnd", false);
			data.putInt("DefaultVideoScreen", 1);
			webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
		}
	}

	@Override
	protected void onDestroy()
	{
		// This check runs before super.onDestroy, while this activity is still on the stack.
		if (from_notify && ActivityStack.getTopActivity(FirstPageActivity.class)==null) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
		}
		// Release the payment helpers and drop the references, since their listeners call back
		// into this activity.
		if (alipay!=null) {
			alipay.onDestroy();
			alipay = null;
		}
		if (wxPay!=null) {
			wxPay.onDestroy();
			wxPay = null;
		}
		if (broadcastManager!=null) {
			broadcastManager.unregisterReceiver(mReceiver_school);
		}
		// The playinfo keys are cleared only when this instance owns them. For example, if
		// instance 5 is playing and instance 6 closes, the ids differ and 5's record is kept.
		if (Prefs.getBoolean(mappContext, "playinfo_isPlaying") && Prefs.getInt(mappContext, "playinfo_activity_id")==activity_id) {
			Prefs.remove(mappContext, "playinfo_isPlaying");
			Prefs.remove(mappContext, "playinfo_audioName");
			Prefs.remove(mappContext, "playinfo_audioImage");
			Prefs.remove(mappContext, "playinfo_activity_id");
		}
		super.onDestroy();
	}
	
	@Override
	protected void h5openWebView(JSONObject jsonObject)
	{
		// URLs containing either path fragment open in QyxyWebActivity. Any other URL, or a
		// request whose "url" is missing (JSONException), falls through to a new
		// SchoolWebActivity.
		try
		{
			String key = jsonObject.getString("url");
			if (key.contains("orderDetail/orderDetail.html?order_number=") || key.contains("company_college/qyxy/v1/")) {
				h5openWebView(jsonObject, QyxyWebActivity.class, null);
				return;
			}
		}
		catch (JSONException e)
		{
			
		}
		h5openWebView(jsonObject, SchoolWebActivity.class, null);
	}
	@Override
	public void otherMothdForH5(String key, JSONObject jsonObject)
	{
		// The superclass handles its own keys first. Keys matched neither there nor below do
		// nothing.
		super.otherMothdForH5(key, jsonObject);
		if ("h5XYPlayAudio".equals(key)) {
			h5XYPlayAudio(jsonObject);
		}else if ("h5XYGetPlayAudioInfo".equals(key)) {
			h5XYGetPlayAudioInfo();
		}else if ("h5XYReturnPlayView".equals(key)) {
			h5XYReturnPlayView();
		}else if ("h5AudioPlayList".equals(key)) {
			log_w("mlp_0524 SchoolWebActivity h5AudioPlayList , jsonObject="+jsonObject.toString());
			h5AudioPlayList(jsonObject);
		}
		else if ("h5AudioProgress".equals(key)) {//获取录音文件当前播放的进度。
			h5AudioProgress();
		}else if ("h5AudioPause".equals(key)) {
			log_w("mlp_0524 SchoolWebActivity h5AudioPause");
			h5AudioPause();//暂停播放当前音频
		}else if ("h5AudioStop".equals(key)) {
			log_w("mlp_0524 SchoolWebActivity h5AudioStop");
			h5AudioStop();//停止当前播放
		}else if ("h5AudioSetPlayRate".equals(key)) {
			h5AudioSetPlayRate(jsonObject);//设置录音的播放速度。
		}else if ("h5AudioPlay".equals(key)) {
			log_w("mlp_0524 SchoolWebActivity h5AudioPlay");
			h5AudioPlay();//断点播放，继续上一次播放的进度。
		}else if ("h5AudioPlayNext".equals(key)) {
			h5AudioPlayNext();//播放下一首
		}else if ("h5AudioPlayPrevious".equals(key)) {
			h5AudioPlayPrevious();//播放上一首
		}else if ("h5AudioSeekToTime".equals(key)) {
			h5AudioSeekToTime(jsonObject);//设置录音播放的进度
		}else if ("h5AudioCurrentPlayItem".equals(key)) {
			h5AudioCurrentPlayItem();//获取当前正在播放的录音的信息
		}else if ("h5PayforAli".equals(key)) {
			h5PayforAli(jsonObject);
		}else if ("h5PayforWx".equals(key)) {
			h5PayforWx(jsonObject);
		}else if ("h5goRecommendInfo".equals(key)) {
			h5goRecommendInfo(jsonObject);
		}else if ("collegePaySuccess".equals(key)) {
			collegePaySuccess();
		}
	}
	private void collegePaySuccess() {
		// Only in-app receivers get this broadcast; the intent carries no extras.
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mappContext);   //实例化
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.college.pay.success");
        mLocalBroadcastManager.sendBroadcast(intent);
		
	}

	/**
	 * Builds the playlist and hands it to AudioUtil with a start index, a rate and a source tag.
	 * An empty or "0" playRate becomes 1.0, so "1.5" plays at 1.5 and "" plays at 1.0. An empty
	 * currentIndex starts at 0. An empty array still passes an empty list to playList. A
	 * JSONException anywhere abandons the request without touching playback.
	 */
	private void h5AudioPlayList(JSONObject jsonObject) {
		try
		{
			ArrayList<AudioInfo2> playlist = new ArrayList<AudioInfo2>();
			JSONArray jsonArray = jsonObject.getJSONArray("playlist");
			String currentIndex = get(jsonObject, "currentIndex");
			String playRate = get(jsonObject, "playRate");
			String audioSource = get(jsonObject, "audioSource");
			float playRate2;
			if (!TextUtils.isEmpty(playRate)) {
				playRate2 = Float.parseFloat(playRate);
			}else {
				playRate2 = 1.0f;
			}
			if (playRate2==0) {
				playRate2 = 1.0f;
			}
			boolean onTime = false;
			// For the user whose id is "3", each item's limit time is set to 0.
			if ("3".equals(getCurrentUser().getId())) {
				onTime = true;
			}
			int current_position = 0;
			if (!isNull(currentIndex)) {
				current_position = Integer.parseInt(currentIndex);;
			}
			if (jsonArray!=null && jsonArray.length()>0) {
				int length = jsonArray.length();
				JSONObject itemInfo;
				AudioInfo2 audioInfo;
				for (int i = 0; i < length; i++) {
					itemInfo = jsonArray.getJSONObject(i);
					audioInfo = new AudioInfo2(itemInfo);
					// Each item records the URL of the page that queued it.
					audioInfo.setPageUrl(url);
					if (onTime) {
						audioInfo.setLimitTime(0);
					}
					playlist.add(audioInfo);
				}
			}
			if (audioRecordUtil == null) {
				audioRecordUtil = AudioUtil.getInstance(this);
			}
			audioRecordUtil.playList(playlist, current_position, playRate2, audioSource);
		}
		catch (JSONException e)
		{
		}
	}
	
	/**
	 * Progress and duration are reported only when the last source saved in Prefs is "Academy";
	 * otherwise both stay 0. Values are divided by 1000 with integer division, so a position of
	 * 65432 reports 65.
	 */
	private void h5AudioProgress() {
		JSONObject json = null;
		
		long progress = 0, duration = 0;
		if (audioRecordUtil == null) {
			audioRecordUtil = AudioUtil.getInstance(this);
		}
		String playaudioSource = Prefs.getString(this, "playaudioSource");
		if ("Academy".equals(playaudioSource)) {
			progress = audioRecordUtil.getPosition()/1000;
			duration=audioRecordUtil.getDuration()/1000;
		}

		json = new JSONObject();
		try
		{
			json.put("progress", String.valueOf(progress));
			json.put("duration", String.valueOf(duration));
			// isPausing is the negation of the audio_isPlaying pref rather than a query to the
			// player.
			json.put("isPausing", !Prefs.getBoolean(this, "audio_isPlaying"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// With no pending handler from the page, the computed reply is dropped.
		CompletionHandler completeHandler = jsApi.getCompleteHandler_h5AudioProgress();
		if (completeHandler!=null) {
			completeHandler.complete(json.toString());
		}
	}
	private void h5AudioPlayNext() {
		if (audioRecordUtil == null) {
			audioRecordUtil = AudioUtil.getInstance(this);
		}
		audioRecordUtil.playNext();
	}
	
	private void h5AudioPlayPrevious() {
		if (audioRecordUtil == null) {
			audioRecordUtil = AudioUtil.getInstance(this);
		}
		audioRecordUtil.playPrevious();
	}
	private void h5AudioPause() {
		if (audioRecordUtil == null) {
			audioRecordUtil = AudioUtil.getInstance(this);
		}
		// Pause keeps the position so that h5AudioPlay can resume from it.
		audioRecordUtil.pause();
	}
	private void h5AudioPlay() {
		if (audioRecordUtil == null) {
			audioRecordUtil = AudioUtil.getInstance(this);
		}
		audioRecordUtil.resume();
	}
	private void h5AudioStop() {
		if (audioRecordUtil == null) {
			audioRecordUtil = AudioUtil.getInstance(this);
		}
		// Stop maps to resetPlay, unlike pause, which keeps the position.
		audioRecordUtil.resetPlay();
	}
	/**设置播放率*/
	private void h5AudioSetPlayRate(JSONObject jsonObject) {
		try
		{
			// A missing or non-numeric playRate throws and is swallowed, leaving the rate
			// unchanged. Unlike h5AudioPlayList, a rate of 0 is passed through as is.
			float rate = Float.parseFloat(get(jsonObject, "playRate"));
			if (audioRecordUtil == null) {
				audioRecordUtil = AudioUtil.getInstance(this);
			}
			audioRecordUtil.setPlayRate(rate);
		}
		catch (Exception e)
		{
		}
	}
	/**设置播放position，seekPercent是当前进度所占比例*/
	private void h5AudioSeekToTime(JSONObject jsonObject) {
		try
		{
			// seekPercent goes to seekTo without scaling, so the player gets whatever scale the
			// page sends. A bad value is swallowed and playback does not move.
			float position = Float.parseFloat(get(jsonObject, "seekPercent"));
			if (audioRecordUtil == null) {
				audioRecordUtil = AudioUtil.getInstance(this);
			}
			audioRecordUtil.seekTo(position);
		}
		catch (Exception e)
		{
		}
	}
	
	private void h5AudioCurrentPlayItem() {//获取当前播放的audio信息 
		// Without an "Academy" source or a current track, the page gets empty url, title and
		// extraInfo with isPausing false.
		AudioInfo2 currentAudio = null;
		String playaudioSource = Prefs.getString(this, "playaudioSource");
		if ("Academy".equals(playaudioSource)) {
			if (audioRecordUtil == null) {
				audioRecordUtil = AudioUtil.getInstance(this);
			}
			currentAudio = audioRecordUtil.getCurrentAudio();
		}
		if (currentAudio==null) {
			JSONObject jSONObject = new JSONObject();
			try
			{
				jSONObject.put("url", "");
				jSONObject.put("title", "");
				jSONObject.put("isPausing", false);
				jSONObject.put("extraInfo", "");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			String data = jSONObject.toString();
			CompletionHandler h5AudioCurrentPlayItem = jsApi.getCompleteHandler_h5AudioCurrentPlayItem();
			if (h5AudioCurrentPlayItem!=null) {
				h5AudioCurrentPlayItem.complete(data);
			}
			return;
		}
		JSONObject jSONObject = new JSONObject();
		try
		{
			jSONObject.put("url", currentAudio.getUrl());
			jSONObject.put("title", currentAudio.getTitle());
			jSONObject.put("extraInfo", currentAudio.getExtraInfo());
			jSONObject.put("isPausing", !Prefs.getBoolean(this, "audio_isPlaying"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		String data = jSONObject.toString();
		// The reply reads isPausing from the same audio_isPlaying pref used by h5AudioProgress.
		log_w("h5AudioCurrentPlayItem ="+data);
		CompletionHandler h5AudioCurrentPlayItem = jsApi.getCompleteHandler_h5AudioCurrentPlayItem();
		if (h5AudioCurrentPlayItem!=null) {
			h5AudioCurrentPlayItem.complete(data);
		}
	}
	/**
	 * Both helpers are created on first use with their listener and released in onDestroy.
	 */
	private Alipay alipay;
	private WxPay wxPay;
	/**
	 * Reports to the page with result codes: 1 success, 0 failure, 2 for dealWithLogoutClick, 3
	 * still paying. The handler is fetched at callback time, so a missing one drops the result.
	 */
	private PayListener payListener_ali = new PayListener()
	{
		@Override
		public void doWhenPaySuccess()
		{
			CompletionHandler completeHandler_h5PayforAli = jsApi.getCompleteHandler_h5PayforAli();
			if (completeHandler_h5PayforAli!=null) {
				try
				{
					JSONObject data = new JSONObject();
					data.put("result", 1);
					completeHandler_h5PayforAli.complete(data.toString());
				}
				catch (JSONException e)
				{
				}
			}
		}

		@Override
		public void doWhenPayFailed()
		{
			CompletionHandler completeHandler_h5PayforAli = jsApi.getCompleteHandler_h5PayforAli();
			if (completeHandler_h5PayforAli!=null) {
				try
				{
					JSONObject data = new JSONObject();
					data.put("result", 0);
					completeHandler_h5PayforAli.complete(data.toString());
				}
				catch (JSONException e)
				{
					
				}
			}
		}
		
		@Override
		public void dealWithLogoutClick()
		{
			CompletionHandler completeHandler_h5PayforAli = jsApi.getCompleteHandler_h5PayforAli();
			if (completeHandler_h5PayforAli!=null) {
				try
				{
					JSONObject data = new JSONObject();
					data.put("result", 2);
					completeHandler_h5PayforAli.complete(data.toString());
				}
				catch (JSONException e)
				{
					
				}
			}
		}
		
		@Override
		public void doWhenPaying()
		{
			CompletionHandler completeHandler_h5PayforAli = jsApi.getCompleteHandler_h5PayforAli();
			if (completeHandler_h5PayforAli!=null) {
				try
				{
					JSONObject data = new JSONObject();
					data.put("result", 3);
					completeHandler_h5PayforAli.complete(data.toString());
				}
				catch (JSONException e)
				{
					
				}
			}
		}

		@Override
		public void showPayProgressDialog(String msg)
		{
			showProgressDialog(msg);
		}

		@Override
		public void cancelPayProgressDialog()
		{
			cancelProgressDialog();
		}
	};
	private void h5PayforAli(JSONObject jsonObject) {
		try
		{
			// An exception from reading orderInfo or from pay is swallowed and no result reaches
			// the page from here.
			String orderInfo = get(jsonObject, "orderInfo");
			if (alipay==null) {
				alipay = new Alipay(this, payListener_ali);
			}
			alipay.pay(orderInfo);
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Uses the same result codes as the Alipay listener, but completes the WxPay handler.
	 */
	private PayListener payListener_wx = new PayListener()
	{
		@Override
		public void doWhenPaySuccess()
		{
			CompletionHandler completeHandler_h5PayforWx = jsApi.getCompleteHandler_h5PayforWx();
			if (completeHandler_h5PayforWx!=null) {
				try
				{
					JSONObject data = new JSONObject();
					data.put("result", 1);
					completeHandler_h5PayforWx.complete(data.toString());
				}
				catch (JSONException e)
				{
				}
			}
		}

		@Override
		public void doWhenPayFailed()
		{
			CompletionHandler completeHandler_h5PayforWx = jsApi.getCompleteHandler_h5PayforWx();
			if (completeHandler_h5PayforWx!=null) {
				try
				{
					JSONObject data = new JSONObject();
					data.put("result", 0);
					completeHandler_h5PayforWx.complete(data.toString());
				}
				catch (JSONException e)
				{
					
				}
			}
		}
		
		@Override
		public void dealWithLogoutClick()
		{
			CompletionHandler completeHandler_h5PayforWx = jsApi.getCompleteHandler_h5PayforWx();
			if (completeHandler_h5PayforWx!=null) {
				try
				{
					JSONObject data = new JSONObject();
					data.put("result", 2);
					completeHandler_h5PayforWx.complete(data.toString());
				}
				catch (JSONException e)
				{
					
				}
			}
		}
		
		@Override
		public void doWhenPaying()
		{
			CompletionHandler completeHandler_h5PayforWx = jsApi.getCompleteHandler_h5PayforWx();
			if (completeHandler_h5PayforWx!=null) {
				try
				{
					JSONObject data = new JSONObject();
					data.put("result", 3);
					completeHandler_h5PayforWx.complete(data.toString());
				}
				catch (JSONException e)
				{
					
				}
			}
		}

		@Override
		public void showPayProgressDialog(String msg)
		{
			showProgressDialog(msg);
		}

		@Override
		public void cancelPayProgressDialog()
		{
			cancelProgressDialog();
		}
	};
	private void h5PayforWx(JSONObject jsonObject) {
		// There is no try block here, so an exception from building the order or from pay
		// propagates to the bridge caller.
		WxPayOrderInfo wxPayOrderInfo = new WxPayOrderInfo(jsonObject);
		if (wxPay==null) {
			wxPay = new WxPay(this, payListener_wx);
		}
		wxPay.pay(wxPayOrderInfo);
	}
	
	/**
	 * 打开学院音频播放器
	 * @param jsonObject
	 */
	private void h5XYPlayAudio(JSONObject jsonObject) {
		// Records which instance owns the college audio player. If the page was already taken by
		// another instance, that instance is told to stop first. A JSON error leaves the Prefs
		// untouched.
		try
		{
			boolean isPlaying = jsonObject.getBoolean("isPlaying");
			String audioName = jsonObject.getString("audioName");
			String audioImage = jsonObject.getString("audioImage");

			boolean isPlaying2 = Prefs.getBoolean(mappContext, "playinfo_isPlaying");
			if (isPlaying && isPlaying2) {//如果之前正在播放，则关闭播放器
				int activity_idint = Prefs.getInt(mappContext, "playinfo_activity_id");
				// Ids from setActivity_id are one above the stored counter, so this check skips
				// unset values and this instance itself. The other instance is told only if it is
				// still on the stack.
				if (activity_idint>0 && activity_idint!=activity_id) {
					SchoolWebActivity activityById = SchoolWebActivity.getActivityById(activity_idint);
					if (activityById!=null) {
						activityById.getWebView().callHandler("h5XYStopPlayAudio", null);
					}
				}
			}
			// A stop clears the record whichever instance wrote it, so the record never points to
			// a player that has stopped.
			if (isPlaying) {
				Prefs.putBoolean(mappContext, "playinfo_isPlaying", isPlaying);
				Prefs.putString(mappContext, "playinfo_audioName", audioName);
				Prefs.putString(mappContext, "playinfo_audioImage", audioImage);
				Prefs.putInt(mappContext, "playinfo_activity_id", activity_id);
			}else {
				Prefs.remove(mappContext, "playinfo_isPlaying");
				Prefs.remove(mappContext, "playinfo_audioName");
				Prefs.remove(mappContext, "playinfo_audioImage");
				Prefs.remove(mappContext, "playinfo_activity_id");
			}
		}
		catch (Exception e)
		{
		}
	}
	private void h5goRecommendInfo(JSONObject jsonObject) {
		// Notifies in-app receivers, then closes this page and the top WorkStoreActivity if one
		// exists.
		Intent intent = new Intent("org.lanvavo.college.school.h5goRecommendInfo");
		LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
		finish();
		Activity activityById = ActivityStack.getTopActivity(WorkStoreActivity.class);
		if (activityById!=null) {
			activityById.finish();
		}
	}
	/**返回当前正在播放学院音频的音频信息*/
	private void h5XYGetPlayAudioInfo() {
		// A JSON error completes the handler with an empty string instead of an object. When
		// nothing is playing, the name and image are sent empty.
		try
		{
			JSONObject jsonObject = new JSONObject();
			boolean isPlaying = Prefs.getBoolean(mappContext, "playinfo_isPlaying");;
			jsonObject.put("isPlaying", isPlaying);
			if (isPlaying) {
				String audioName = Prefs.getString(mappContext, "playinfo_audioName");
				String audioImage = Prefs.getString(mappContext, "playinfo_audioImage");
				jsonObject.put("audioName", audioName);
				jsonObject.put("audioImage", audioImage);
			}else {
				jsonObject.put("audioName", "");
				jsonObject.put("audioImage", "");
			}
			String json = jsonObject.toString();
			CompletionHandler completeHandler_h5XYGetPlayAudioInfo = jsApi.getCompleteHandler_h5XYGetPlayAudioInfo();
			if (completeHandler_h5XYGetPlayAudioInfo!=null) {
				completeHandler_h5XYGetPlayAudioInfo.complete(json);
			}
		}
		catch (JSONException e)
		{
			CompletionHandler completeHandler_h5XYGetPlayAudioInfo = jsApi.getCompleteHandler_h5XYGetPlayAudioInfo();
			if (completeHandler_h5XYGetPlayAudioInfo!=null) {
				completeHandler_h5XYGetPlayAudioInfo.complete("");
			}
		}
	}
	/**返回正在播放学院音频的界面*/
	private void h5XYReturnPlayView() {
		// Only a positive stored id acts; otherwise nothing is closed.
		int activity_idint = Prefs.getInt(mappContext, "playinfo_activity_id");
		if (activity_idint>0) {
			finishAboveId(activity_idint);
		}
	}
	
	/**
	 * Per-instance id taken from the Prefs counter in setActivity_id; playinfo_activity_id is
	 * compared with it.
	 */
	private int activity_id;
	
	public int getActivity_id()
	{
		return activity_id;
	}

	/**
	 * Reads the counter, increments it and writes it back. For example, a stored 7 gives this
	 * instance 8 and leaves 8 stored. The counter lives in Prefs, so ids keep growing across
	 * launches.
	 */
	private void setActivity_id()
	{
		activity_id = Prefs.getInt(mappContext, "activity_id");
		activity_id += 1;
		Prefs.putInt(mappContext, "activity_id", activity_id);
	}
	/**
	 * Scans ActivityStack in list order and returns the first SchoolWebActivity with the given id,
	 * or null when none matches.
	 */
	public static SchoolWebActivity getActivityById(int activity_id2) {
		SchoolWebActivity schoolWebActivity = null;
		ArrayList<Activity> activities = ActivityStack.getActivities();
		for (Activity activity : activities)
		{
			if (activity instanceof SchoolWebActivity) {
				schoolWebActivity = (SchoolWebActivity) activity;
				if (schoolWebActivity.getActivity_id()==activity_id2) {
					return schoolWebActivity;
				}
			}
		}
		return null;
	}
	/**
	 * The first pass confirms the target exists; without it the second loop would finish every
	 * activity. The second pass walks from the end of the list downward, finishing each activity
	 * until it reaches the target, which stays open. For example, with [A, S3, B, S4] and target
	 * 3, S4 and B finish and S3 remains.
	 */
	public static void finishAboveId(int activity_id2) {
		int length;
		ArrayList<Activity> activities = ActivityStack.getActivities();
		SchoolWebActivity schoolWebActivity = null;
		boolean have_find = false;
		for (Activity activity : activities)
		{
			if (activity instanceof SchoolWebActivity) {
				schoolWebActivity = (SchoolWebActivity) activity;
				if (schoolWebActivity.getActivity_id()==activity_id2) {
					have_find = true;
					break;
				}
			}
		}
		if (have_find) {
			length=activities.size()-1;
			for (int i=length; i>=0; i--) {
				Activity activity = activities.get(i);
				if (activity instanceof SchoolWebActivity) {
					schoolWebActivity = (SchoolWebActivity) activity;
					if (schoolWebActivity.getActivity_id()==activity_id2) {
						break;
					}
				}
				activity.finish();
			}
		}
	}
	
	//保存公告消息点击数
		private void saveBdMsgClickNum() {
			// Sends the token and broadcast id with request id 404. The reply is parsed into a
			// BaseResult and not otherwise used here.
			String url = addSysWebService("system_service.php?action=click_message_broadcast");
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("broadcast_id", broadcast_id);
			getDataFromServer(new HttpRequest(404, url, params) {
				
				@Override
				public Object parse(JSONObject json) throws RequestException {
					return new MResult<BaseResult>(json) {

						@Override
						public BaseResult parse(JSONObject dataJson)
								throws RequestException {
							return new BaseResult(dataJson);
						}
					};
				}
			});
		}
	
	@Override
	protected void addFloatPlayView()
	{
		// The audio player page itself gets no floating play view.
		if (url.contains("academy/v15/playAudio/playAudio.html")) {
			return;
		}
		super.addFloatPlayView();
	}
}
