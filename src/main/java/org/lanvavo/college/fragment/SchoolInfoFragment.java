/*
 * Hosts the college info web page inside the shared web fragment, with no status layout.
 * otherMothdForH5 forwards audio bridge calls from the page to private handlers that all drive one
 * AudioUtil instance, fetched lazily. Progress and current-item queries answer through completion
 * handlers held by jsApi. h5openWebView opens target pages in SchoolWebActivity and never closes
 * the host activity.
 */
package org.lanvavo.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brirobex.audio.AudioInfo2;
import com.brirobex.audio.AudioUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.activity.SchoolWebActivity;
import org.lanvavo.college.util.H5UrlFactory;

import wendu.dsbridge.CompletionHandler;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;

public class SchoolInfoFragment extends CommenWebFragment {
	/**
	 * Stays null until the first audio bridge call; each handler fetches it through
	 * AudioUtil.getInstance.
	 */
	private AudioUtil audioRecordUtil ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which needs a non-null arguments Bundle.
		url = H5UrlFactory.getH5SchoolFullHttpUrl("collageInfo/collageInfo.html");
		getArguments().putBoolean("has_statuslay", false);
		super.onCreate(savedInstanceState);
		top_status_layout.setVisibility(View.GONE);
		log_w("SchoolInfoFragment  oncreat");
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void otherMothdForH5(String method, JSONObject jsonObject) {
		// The base class handles the call first. There is no h5goCollageInfo case here, and
		// unlisted names get no further handling.
		super.otherMothdForH5(method, jsonObject);
		if("h5AudioPlayList".equals(method)){
			log_w("mlp_0524 SchoolInfoFragment h5AudioPlayList , jsonObject="+jsonObject.toString());
			h5AudioPlayList(jsonObject);
		}else if ("h5AudioProgress".equals(method)) {
			log_w("SchoolInfoFragment h5AudioProgress=");
			h5AudioProgress();
		}else if("h5AudioPause".equals(method)){
			log_w("mlp_0524 SchoolInfoFragment h5AudioPause");
			h5AudioPause();
		}else if("h5AudioStop".equals(method)){
			log_w("mlp_0524 SchoolInfoFragment h5AudioStop");
			h5AudioStop();
		}else if("h5AudioSetPlayRate".equals(method)){
			h5AudioSetPlayRate(jsonObject);
		}else if("h5AudioPlay".equals(method)){
			log_w("mlp_0524 SchoolInfoFragment h5AudioPlay");
			h5AudioPlay();
		}else if("h5AudioPlayNext".equals(method)){
			h5AudioPlayNext();
		}else if("h5AudioPlayPrevious".equals(method)){
			h5AudioPlayPrevious();
		}else if("h5AudioSeekToTime".equals(method)){
			h5AudioSeekToTime(jsonObject);
		}else if("h5AudioCurrentPlayItem".equals(method)){
			h5AudioCurrentPlayItem();
		}
	}
	
	/**** Audio playback bridge methods ****/
	private void h5AudioPlayList(JSONObject jsonObject){
		// A missing "playlist" key throws a JSONException, which is swallowed, and nothing is
		// played.
		try {
			ArrayList<AudioInfo2> infos = new ArrayList<AudioInfo2>();
			JSONArray array = jsonObject.getJSONArray("playlist");
			String currentIndex = get(jsonObject, "currentIndex");
			String pr = get(jsonObject, "playRate");
			String xtra = get(jsonObject, "audioSource");
			// An empty playRate gives 1, and "0" parses to 0 and is replaced by 1.
			float playRate = !TextUtils.isEmpty(pr) ? Float.parseFloat(pr): 1f;
			if(playRate == 0) playRate = 1f;
			int beginIndex = 0;
			// A missing currentIndex starts playback at index 0.
			if(!isNull(currentIndex))  beginIndex = Integer.parseInt(currentIndex);
			if(array != null && array.length()>0){
				JSONObject audioObject = null;
				for(int i=0,len=array.length();i<len;i++){
					audioObject = array.getJSONObject(i);
					AudioInfo2 ai = new AudioInfo2(audioObject);
					ai.setBaseUrl(url);
					infos.add(ai);
				}
			}
			if(audioRecordUtil == null){
				audioRecordUtil = AudioUtil.getInstance(getActivity());
			}
			audioRecordUtil.playList(infos,beginIndex,playRate,xtra);
		} catch (JSONException e) {}
	}
	/**
	 * Reports position and duration only for the "Academy" source; otherwise both are 0. Integer
	 * division by 1000 turns 65400 into "65".
	 */
	private void h5AudioProgress(){
		long progress = 0;
		long duration = 0;
		if(audioRecordUtil == null){
			audioRecordUtil = AudioUtil.getInstance(getActivity());
		}
		if("Academy".equals(Prefs.getString(getActivity(), "playaudioSource"))){
			progress = audioRecordUtil.getPosition()/1000;
			duration = audioRecordUtil.getDuration()/1000;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("progress", String.valueOf(progress));
			json.put("duration", String.valueOf(duration));
			// isPausing is the inverse of the stored audio_isPlaying flag.
			json.put("isPausing",!Prefs.getBoolean(getActivity(), "audio_isPlaying"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CompletionHandler handler = jsApi.getCompleteHandler_h5AudioProgress();
		if(handler != null) handler.complete(json.toString());
	}
	private void h5AudioPlayNext(){
		if(audioRecordUtil == null){
			audioRecordUtil = AudioUtil.getInstance(getActivity());
		}
		audioRecordUtil.playNext();
	}
	private void h5AudioPlayPrevious(){
		if(audioRecordUtil == null){
			audioRecordUtil = AudioUtil.getInstance(getActivity());
		}
		audioRecordUtil.playPrevious();
	}
	/**
	 * These calls take no arguments from the page and only forward to AudioUtil.
	 */
	private void h5AudioPause(){
		if(audioRecordUtil == null){
			audioRecordUtil = AudioUtil.getInstance(getActivity());
		}
		audioRecordUtil.pause();
	}
	private void h5AudioPlay(){
		if(audioRecordUtil == null){
			audioRecordUtil = AudioUtil.getInstance(getActivity());
		}
		audioRecordUtil.resume();
	}
	private void h5AudioStop(){
		if(audioRecordUtil == null){
			audioRecordUtil = AudioUtil.getInstance(getActivity());
		}
		audioRecordUtil.resetPlay();
	}
	private void h5AudioSetPlayRate(JSONObject jsonObject){
		try {
			// A missing or non-numeric playRate makes parsing throw; the exception is swallowed
			// and the rate is unchanged.
			float playRate = Float.parseFloat(get(jsonObject, "playRate"));
			if(audioRecordUtil == null){
				audioRecordUtil = AudioUtil.getInstance(getActivity());
			}
			audioRecordUtil.setPlayRate(playRate);
		} catch (Exception e) {}
	}
	private void h5AudioSeekToTime(JSONObject jsonObject){
		try {
			// A non-integer value such as "37.5" throws and the seek is skipped.
			int seekPercent = Integer.parseInt(get(jsonObject, "seekPercent"));
			if(audioRecordUtil == null){
				audioRecordUtil = AudioUtil.getInstance(getActivity());
			}
			audioRecordUtil.seekTo(seekPercent);
		} catch (Exception e) {}
	}
	/** Reports the currently playing audio item to H5 **/
	private void h5AudioCurrentPlayItem(){
		// The current item is looked up only for the "Academy" source; otherwise the empty reply
		// is sent.
		AudioInfo2 ai = null;
		if("Academy".equals(Prefs.getString(getActivity(), "playaudioSource"))){
			if(audioRecordUtil == null){
				audioRecordUtil = AudioUtil.getInstance(getActivity());
			}
			ai = audioRecordUtil.getCurrentAudio();
		}
		
		JSONObject json = new JSONObject();
		if(ai == null){
			try {
				json.put("url", "");
				json.put("title", "");
				// The empty reply always reports isPausing false.
				json.put("isPausing", false);
				json.put("extraInfo", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String res = json.toString();
			CompletionHandler handler = jsApi.getCompleteHandler_h5AudioCurrentPlayItem();
			if(handler != null) handler.complete(res);
		}else{
			try {
				json.put("url", ai.getUrl());
				json.put("title", ai.getTitle());
				json.put("extraInfo", ai.getExtraInfo());
				json.put("isPausing",!Prefs.getBoolean(getActivity(), "audio_isPlaying"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String res = json.toString();
			log_w("h5AudioCurrentPlayItem ="+res);
			CompletionHandler handler = jsApi.getCompleteHandler_h5AudioCurrentPlayItem();
			if(handler != null) handler.complete(res);
		}
	}

	
	
	@Override
	protected void h5openWebView(JSONObject jsonObject) {
		try {
			String urlStr = jsonObject.getString("url");
			// Defaults to "1", which behaves the same as "0" here.
			String isfinish = "1"; 
			if(jsonObject.has("isfinish"))
				isfinish = jsonObject.getString("isfinish");
			urlStr = H5UrlFactory.getH5FulHttpUrl(urlStr);
			// Both "0" and "1" open SchoolWebActivity and keep this screen; "2" or any other value
			// does nothing.
			if (isfinish.equals("0")) {
				Intent intent = new Intent(getActivity(),SchoolWebActivity.class);
				intent.putExtra("weburl", urlStr);
				startActivity(intent);
			}else if (isfinish.equals("1")) {
				Intent intent = new Intent(getActivity(),SchoolWebActivity.class);
				intent.putExtra("weburl", urlStr);
				startActivity(intent);
			}else if (isfinish.equals("2")) {
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		super.callBackForServerSucess(request, result);
	}
	
}
