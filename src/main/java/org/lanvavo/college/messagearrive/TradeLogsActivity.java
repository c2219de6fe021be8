/*
 * Transaction log that extends TradeListActivity by adding must-arrive recharge records to the
 * regular trade list. Each load clears tempList and starts both the inherited request and request
 * 467. Both results are collected in tempList, and only when both done flags are set are they
 * copied into tradelist, sorted by create_time in descending string order, and handed to the base
 * class. callAfterDataBack hides the progress bar once both ids 381 and 467 have returned.
 */
package org.lanvavo.college.messagearrive;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.MResult;
import org.lanvavo.college.activity.TradeListActivity;
import org.lanvavo.college.entity.Trade;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 交易记录
 */
public class TradeLogsActivity extends TradeListActivity {

	/**
	 * Paired with the inherited doneDing flag; the merge in doneWithGetTradeList waits for both
	 * flags.
	 */
	private boolean doneArrive = false;
	private ArrayList<Trade> tempList = new ArrayList<Trade>();

	@Override
	protected void getTradeList(String sort_type) {
		// Cleared before the new requests start so results from an earlier load are not merged
		// again.
		tempList.clear();
		super.getTradeList(sort_type);
		getArriveTradeList(sort_type);
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
			case 381:
				doneDing = true;
				if(doneArrive){
					progressbar.setVisibility(View.GONE);
				}
				break;
			case 467:
				doneArrive = true;
				if(doneDing){
					progressbar.setVisibility(View.GONE);
				}
				break;
		}
	}

	@Override
	protected void doneWithGetTradeList(ArrayList<Trade> s) {
		tempList.addAll(s);
		// Each result is appended to tempList first. The first list to arrive just waits, and the
		// call made once both flags are set replaces tradelist with everything collected.
		if (doneArrive && doneDing) {
			tradelist.clear();
			tradelist.addAll(tempList);
			Collections.sort(tradelist, comparator_trade_order);
			super.doneWithGetTradeList(s);
		}
	}

	/**
	 * Compares create_time as strings in descending order: with o1 "20" and o2 "10",
	 * createTime2.compareTo(createTime1) is negative, so it returns -1 and "20" sorts first.
	 */
	private Comparator<Trade> comparator_trade_order = new Comparator<Trade>() {
		@Override
		public int compare(Trade o1, Trade o2) {
			String createTime1 = o1.getCreate_time();
			String createTime2 = o2.getCreate_time();
			return createTime2.compareTo(createTime1) > 0 ? 1 : (createTime2.compareTo(createTime1) == 0 ? 0 : -1);
		}
	};

	/**
	 * 获取必达信交易列表
	 */
	private void getArriveTradeList(String sort_type) {
		HashMap<String, String> lParams = new HashMap<>();
		lParams.put("uid", getCurrentUser().getId());
		lParams.put("v", getVersionString());
		HttpRequest re = new HttpRequest(467,
				"http://api.example/mustarriveorder/recharge", lParams, sort_type) {
			@Override
			public Object parse(JSONObject jobject) throws RequestException {
				return new MResult<Trade>(jobject) {
					@Override
					public Trade parse(JSONObject jobject)
							throws RequestException {
						return new Trade(jobject);
					}
				};
			}
		};
		getDataFromServer(re);
	}

	@Override
	public void callBackForServerData(HttpRequest request, String data) {
		switch (request.getId()) {
			case 467:
				// Marked done before parsing so that the doneWithGetTradeList call below can
				// complete the merge if the other list is already in.
				doneArrive = true;
				try {
					JSONObject jobject = new JSONObject(data);
					if (jobject.getInt("errcode") == 0) {
						ArrayList<Trade> trades = new ArrayList<Trade>();
						if (jobject.has("data")) {
							Object o = jobject.get("data");
							// A data value that is not an array yields an empty list, which still
							// counts toward completing the merge.
							if (o instanceof JSONArray) {
								try {
									JSONArray array = jobject
											.getJSONArray("data");

									for (int i = 0; i < array.length(); i++) {
										JSONObject mmjobject = array
												.getJSONObject(i);
										// Each record becomes a Trade with a fixed label and the
										// fixed value "3", alongside the record's status, money,
										// regdate, keytype and id.
										trades.add(new Trade(
												mmjobject.getInt("status"),
												mmjobject.getString("money"),
												"必达充值",
												mmjobject.getString("regdate"),
												mmjobject.getString("keytype"),
												"3",
												 mmjobject.getString("id")));
									}
								} catch (Exception e) {
									// A bad record stops the loop but keeps the trades parsed
									// before it.
									e.printStackTrace();
								}
							}
						}
						doneWithGetTradeList(trades);
					} else {
						String retStr;
						if (jobject.has("data")) {
							retStr = jobject.getString("data");
						} else {
							retStr = "请求失败";
						}
						// On an error response no merge call is made here, so the combined list is
						// not handed over for this load.
						ToastUtils.showLongToast(this, retStr);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}
}
