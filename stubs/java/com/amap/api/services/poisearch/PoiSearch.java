package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SearchServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Replacement for the map service's place search: asks the search server (the backend stand-in,
 * over the places it holds) for the places matching the words and types, in the city or around
 * a point, one page at a time, and answers the listener on the main thread.
 */
public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	/** What to look for: words, types ("a|b"), the city, and the page. */
	public static class Query {
		private final String query;
		private final String category;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 1;

		public Query(String query, String category, String city) {
			this.query = query;
			this.category = category;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public int getPageSize() {
			return pageSize;
		}

		public int getPageNum() {
			return pageNum;
		}

		public String getQueryString() {
			return query;
		}
	}

	/** A circle to look in: its centre and radius in metres. */
	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;

		public SearchBound(LatLonPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}

	}

	private Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setQuery(Query query) {
		this.query = query;
	}

	public Query getQuery() {
		return query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		final Query query = this.query;
		SearchServer.async(bound == null ? "/v3/place/text" : "/v3/place/around", new SearchServer.Callback() {
			@Override
			public void answer(JSONObject result, int code) {
				PoiResult poiResult = null;
				if (result != null) {
					ArrayList<PoiItem> items = new ArrayList<PoiItem>();
					JSONArray a = result.optJSONArray("pois");
					for (int i = 0; a != null && i < a.length(); i++) {
						items.add(PoiItem.fromJson(a.optJSONObject(i)));
					}
					int count = result.optInt("count");
					poiResult = new PoiResult(query, items, (count + query.pageSize - 1) / query.pageSize);
				}
				if (listener != null) {
					listener.onPoiSearched(poiResult, code);
				}
			}
		}, "keywords", query.query, "types", query.category, "city", query.city,
				"location", bound == null ? "" : SearchServer.location(bound.center),
				"radius", bound == null ? "" : String.valueOf(bound.radius),
				"page", String.valueOf(query.pageNum), "offset", String.valueOf(query.pageSize));
	}
}
