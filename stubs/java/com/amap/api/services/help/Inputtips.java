package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.SearchServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the map service's input tips: asks the search server (the backend stand-in)
 * for the places whose names match the words typed, and answers the listener on the main thread.
 */
public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	private InputtipsQuery query;
	private InputtipsListener listener;

	public Inputtips(Context context, InputtipsQuery query) {
		this.query = query;
	}

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void setInputtipsListener(InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtipsAsyn() {
		request(query.getKeyword(), query.getCity());
	}

	public void requestInputtips(String keyword, String city) throws AMapException {
		request(keyword, city);
	}

	private void request(String keyword, String city) {
		SearchServer.async("/v3/assistant/inputtips", new SearchServer.Callback() {
			@Override
			public void answer(JSONObject result, int code) {
				List<Tip> tips = new ArrayList<Tip>();
				JSONArray a = result == null ? null : result.optJSONArray("tips");
				for (int i = 0; a != null && i < a.length(); i++) {
					tips.add(Tip.fromJson(a.optJSONObject(i)));
				}
				if (listener != null) {
					listener.onGetInputtips(tips, code);
				}
			}
		}, "keywords", keyword, "city", city);
	}
}
