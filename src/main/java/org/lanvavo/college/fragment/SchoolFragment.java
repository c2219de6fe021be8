/*
 * Hosts the school home web page inside the shared web fragment and answers bridge calls that the
 * page makes. onCreate fills in the url and the argument flags before the base creation runs, then
 * adjusts the title bar. otherMothdForH5 routes audio method names to private handlers that all
 * drive one AudioUtil instance, fetched lazily, and status queries answer through completion
 * handlers held by jsApi. h5openWebView either loads a page in place or opens SchoolWebActivity,
 * and the hasclass flag it records later decides whether page title updates are applied. Searches
 * send an action report as request 403.
 */
package org.lanvavo.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brirobex.audio.AudioInfo2;
import com.brirobex.audio.AudioUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SchoolWebActivity;
import org.lanvavo.college.util.H5UrlFactory;

import wendu.dsbridge.CompletionHandler;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;

public class SchoolFragment extends CommenWebFragment {
	
	private ImageView right1;
	/**
	 * Starts true so that title updates pass through until the page reports hasclass false through
	 * h5openWebView.
	 */
	private boolean hasclass = true;
	/**
	 * Stays null until the first audio bridge call, and each handler fetches it through
	 * AudioUtil.getInstance before using it.
	 */
	private AudioUtil audioRecordUtil ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The url and these argument entries are set before super.onCreate runs. getArguments()
		// must be non-null, so this fragment has to be created with an arguments Bundle.
		url = H5UrlFactory.getH5SchoolFullHttpUrl("index/index1.html");
		getArguments().putBoolean("has_search_view", true);
		getArguments().putBoolean("refreshable", true);
		getArguments().putBoolean("has_statuslay", false);
		getArguments().putString("search_url", H5UrlFactory.getH5SchoolFullHttpUrl("sousuo/sousuo.html?keyword="));
		getArguments().putInt("max_searchlength", 50);
		super.onCreate(savedInstanceState);
		// title, top_status_layout, rootView and left are only used after super.onCreate has
		// returned.
		titlestr = "\u6211\u7684\u8bfe\u5802";
		title.setText(titlestr);
		
		top_status_layout.setVisibility(View.GONE);
		
		right1 = (ImageView) rootView.findViewById(R.id.button_title_right1);
		right1.setImageResource(R.drawable.school_exchange);
		// The button starts hidden; once shown, a tap opens the code page in a new
		// SchoolWebActivity.
		right1.setVisibility(View.GONE);
		right1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mappContext,SchoolWebActivity.class);
				intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("code/code.html"));
				startActivity(intent);
			}
		});
		// Back closes the hosting activity instead of stepping back through web history.
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		log_w("SchoolFragment  oncreat");
	}
	
	@Override
	public void onDestroy() {
		log_w("onDestroy  ---");
		super.onDestroy();
	}
	@Override
	public void otherMothdForH5(String method, JSONObject jsonObject) {
		// The base class handles the call first. Names not listed below get no further handling
		// here.
		super.otherMothdForH5(method, jsonObject);
		if("h5AudioPlayList".equals(method)){
			log_w("mlp_0524 SchoolFragment h5AudioPlayList , jsonObject="+jsonObject.toString());
			h5AudioPlayList(jsonObject);
		}else if ("h5AudioProgress".equals(method)) {
			log_w("SchoolFragment h5AudioProgress=");
			h5AudioProgress();
		}else if("h5AudioPause".equals(method)){
			log_w("mlp_0524 SchoolFragment h5AudioPause");
			h5AudioPause();
		}else if("h5AudioStop".equals(method)){
			log_w("mlp_0524 SchoolFragment h5AudioStop");
			h5AudioStop();
		}else if("h5AudioSetPlayRate".equals(method)){
			h5AudioSetPlayRate(jsonObject);
		}else if("h5AudioPlay".equals(method)){
			log_w("mlp_0524 SchoolFragment h5AudioPlay");
			h5AudioPlay();
		}else if("h5AudioPlayNext".equals(method)){
			h5AudioPlayNext();
		}else if("h5AudioPlayPrevious".equals(method)){
			h5AudioPlayPrevious();
		}else if("h5AudioSeekToTime".equals(method)){
			h5AudioSeekToTime(jsonObject);
		}else if("h5AudioCurrentPlayItem".equals(method)){
			h5AudioCurrentPlayItem();
		}else if ("h5goCollageInfo".equals(method)) {
			h5goCollageInfo();
		}
		
	}
	/**** Audio playback bridge methods ****/
	private void h5AudioPlayList(JSONObject jsonObject){
		// Each playlist entry becomes an AudioInfo2 whose base url is this page's url. A missing
		// "playlist" key throws a JSONException, which is swallowed, and nothing is played.
		try {
			ArrayList<AudioInfo2> infos = new ArrayList<AudioInfo2>();
			JSONArray array = jsonObject.getJSONArray("playlist");
			String currentIndex = get(jsonObject, "currentIndex");
			String pr = get(jsonObject, "playRate");
			String xtra = get(jsonObject, "audioSource");
			// Rate defaults: an empty value gives 1, "0" parses to 0 and is replaced by 1, and
			// "1.5" stays 1.5.
			float playRate = !TextUtils.isEmpty(pr) ? Float.parseFloat(pr): 1f;
			if(playRate == 0) playRate = 1f;
			int beginIndex = 0;
			// A missing currentIndex starts playback at the first entry, index 0.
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
	 * Reports progress and duration only when the stored playaudioSource is "Academy"; otherwise
	 * both stay 0. Integer division by 1000 turns a position of 65400 into "65". isPausing is the
	 * inverse of the stored audio_isPlaying flag. A reply is sent only if jsApi holds a handler.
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
	 * Pause, resume, stop and the next and previous calls take no arguments from the page and only
	 * forward to AudioUtil.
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
			// and the rate is left as it was.
			float playRate = Float.parseFloat(get(jsonObject, "playRate"));
			if(audioRecordUtil == null){
				audioRecordUtil = AudioUtil.getInstance(getActivity());
			}
			audioRecordUtil.setPlayRate(playRate);
		} catch (Exception e) {}
	}
	private void h5AudioSeekToTime(JSONObject jsonObject){
		try {
			// seekPercent must parse as a whole number, so "37.5" throws and the seek is skipped
			// without any reply.
			int seekPercent = Integer.parseInt(get(jsonObject, "seekPercent"));
			if(audioRecordUtil == null){
				audioRecordUtil = AudioUtil.getInstance(getActivity());
			}
			audioRecordUtil.seekTo(seekPercent);
		} catch (Exception e) {}
	}
	/** Reports the currently playing audio item to H5 **/
	private void h5AudioCurrentPlayItem(){
		// The current item is looked up only when the stored playaudioSource is "Academy". Any
		// other source, or no current item, leads to the empty reply below.
		AudioInfo2 ai = null;
		if("Academy".equals(Prefs.getString(getActivity(), "playaudioSource"))){
			if(audioRecordUtil == null){
				audioRecordUtil = AudioUtil.getInstance(getActivity());
			}
			ai = audioRecordUtil.getCurrentAudio();
		}
		
		JSONObject json = new JSONObject();
		// Fixed placeholder reply: empty strings, with isPausing false whatever the stored playing
		// flag says.
		if(ai == null){
			try {
				json.put("url", "");
				json.put("title", "");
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
			// When the page sends no isfinish, "1" is used, so the host activity is closed after
			// the new one opens.
			String isfinish = "1"; 
			if(jsonObject.has("isfinish"))
				isfinish = jsonObject.getString("isfinish");
			urlStr = H5UrlFactory.getH5FulHttpUrl(urlStr);
			// hasclass changes only when the page sends it. When it is false, the url is replaced,
			// history is cleared and the page loads in this web view, and the method returns
			// before isfinish is read.
			if(jsonObject.has("hasclass")){
				hasclass = jsonObject.getBoolean("hasclass");
				// Without a class the target page is loaded in this web view
				if(!hasclass){
					url = urlStr;
					try {
						webView.clearHistory();
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadUrl(urlStr);
					return;
				}
			}
			// "0" opens SchoolWebActivity and keeps this screen, "1" opens it and finishes the
			// host, and "2" or any other value does nothing.
			if (isfinish.equals("0")) {
				Intent intent = new Intent(getActivity(),SchoolWebActivity.class);
				intent.putExtra("weburl", urlStr);
				startActivity(intent);
			}else if (isfinish.equals("1")) {
				Intent intent = new Intent(getActivity(),SchoolWebActivity.class);
				intent.putExtra("weburl", urlStr);
				startActivity(intent);
				getActivity().finish();
			}else if (isfinish.equals("2")) {
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void goOtherTab() {
		// The JS handler is called only while the base isFinish flag is true; the log line runs in
		// either case.
		if(isFinish) webView.callHandler("goOtherTab", null);
		log_w("SchoolFragment goOtherTab  isFinish="+isFinish);
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Request 403 (the action report) needs no handling beyond what the base class does.
		super.callBackForServerSucess(request, result);
		switch (request.getId()) {
		case 403:
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onSearchDone(String key){
		// The search key is not sent; the report always uses keytype "search".
		addActionReport("search");
	}
	private void addActionReport(String key) {
		String url = addSysWebService("system_service.php?action=ac_add_action_report");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("v", getVersionString());
		params.put("keytype", key);
		// Id 403 ties this request to its case in callBackForServerSucess. The reply is parsed
		// into an MResult of BaseResult.
		getDataFromServer(new HttpRequest(403, url, params) {
			@Override
			public Object parse(JSONObject jobj) throws RequestException {
				return new MResult<BaseResult>(jobj) {
					@Override
					public BaseResult parse(JSONObject jobject) throws RequestException {
						return new BaseResult(jobject);
					}
				};
			}
		});
	}
	
	private void h5goCollageInfo() {
		// The broadcast goes through LocalBroadcastManager, so only receivers inside this app that
		// are registered for the action get it. The host activity then closes.
		Intent intent = new Intent("org.lanvavo.college.school.h5goCollageInfo");
		LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
		getActivity().finish();
	}
	
	@Override
	protected void h5SetTitleInfo(JSONObject json) {
		// While hasclass is false, title updates from the page are dropped.
		if(hasclass) super.h5SetTitleInfo(json);
	}
}
