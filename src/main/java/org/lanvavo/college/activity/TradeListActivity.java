/*
 * Shows the current user's trade records in a pull-to-refresh XRecyclerView. getTradeList sends
 * request 381 with a tag, and the success callback replaces tradelist only when that tag is the
 * refresh marker "刷新". doneWithGetTradeList then switches between the empty view and an adapter
 * that is created once and shares the tradelist instance. Loading more is turned off, so refresh
 * is the only path that changes the list. Tapping a trade of type "2" opens its order detail page
 * in QyxyWebActivity, and the back key makes sure a FirstPageActivity exists before this screen
 * closes.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.TradeListRecyclerAdapter;
import org.lanvavo.college.entity.Trade;
import org.lanvavo.college.qyxy.QyxyWebActivity;
import org.lanvavo.college.util.H5UrlFactory;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class TradeListActivity extends BaseCompatActivity {

	private ImageButton back;
	private Button right;
	private TextView title;
	protected XRecyclerView mRecyclerView;
	private TextView emptyview;//数据为空时的提示
	protected ProgressBar progressbar;
    /**
     * The adapter holds this same instance. It is therefore cleared and refilled in place, never
     * replaced, and the adapter shows the changes after notifyDataSetChanged.
     */
    protected ArrayList<Trade> tradelist = new ArrayList<>();
	protected boolean doneDing = false;
	private TradeListRecyclerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_recyclerview);
		// The first load uses the same refresh tag as a pull-to-refresh, so it goes through the
		// same clear-and-fill path.
		getTradeList("刷新");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void getTradeList(String tag){
		String url = addSysWebService("system_service.php?action=get_trade_list");
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", getToken());
		p.put("v", getVersionString());
		// The tag becomes the request's description, which the success callback reads back with
		// getDescription to tell a refresh apart from other loads.
		getDataFromServer(new HttpRequest(381,url, p,tag) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<Trade>(json){
					@Override
					public Trade parse(JSONObject json) throws RequestException {
						return new Trade(json);
					}
				};
			}

		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest task, BaseResult baseResult) {
		switch (task.getId()) {
			case 381:
				ArrayList<Trade> objects = ((MResult<Trade>) baseResult).getObjects();
				String taskDescription = task.getDescription();
				// Only a refresh reply replaces the data. For example, a refresh returning 3
				// trades clears the old rows and leaves tradelist holding those 3, while a reply
				// with another tag leaves tradelist unchanged.
				if("刷新".equals(taskDescription)){
					mRecyclerView.refreshSuccess();
					tradelist.clear();
					tradelist.addAll(objects);
				}
				doneDing = true;
				doneWithGetTradeList(objects);
			break;
		default:
			break;
		}
	}

	/**
	 * Decides on tradelist, not on objects. An empty list shows the empty view and still notifies
	 * an existing adapter so that old rows disappear. A non-empty list hides the empty view and
	 * either creates the adapter on the first fill, attaching the row click listener, or notifies
	 * the existing one.
	 */
	protected void doneWithGetTradeList(ArrayList<Trade> objects){
		if (tradelist == null || tradelist.size() == 0) {
			emptyview.setVisibility(View.VISIBLE);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}else{
			emptyview.setVisibility(View.GONE);
			if(adapter==null){
				adapter = new TradeListRecyclerAdapter(mContext,tradelist);
				adapter.setItemOnClickListener(itemonClickListener);
				mRecyclerView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest task, BaseResult baseResult) {
		switch (task.getId()) {
			case 381:
				ToastUtils.showLongToast(mappContext, baseResult.getMsg());
				break;
		default:
			break;
		}
	}

	@Override
	protected boolean onKeyBack() {
		// When no FirstPageActivity is on the activity stack, one is started first, so closing
		// this screen still leaves the home screen open.
		if(ActivityStack.getTopActivity(FirstPageActivity.class)==null){
			Intent homeIntent = new Intent(mContext, FirstPageActivity.class);
			startActivity(homeIntent);
		}
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mRecyclerView = (XRecyclerView) findViewById(R.id.list);
		emptyview = (TextView) findViewById(R.id.emptyview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
	}

	private View.OnClickListener itemonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row view's tag must hold its Trade; any other tag type would make this cast
			// fail.
			Trade trade = (Trade) v.getTag();
			String type = trade.getType();
			// Only type "2" trades open a page, and taps on other types do nothing. The trade id
			// is appended as the order_number value, so id 1001 gives a URL ending in
			// "order_number=1001".
			if("2".equals(type)){
				String order_number = trade.getId();
				Intent weTenPaybIntent = new Intent(mContext, QyxyWebActivity.class);
				String weburl = H5UrlFactory.getH5SchoolFullHttpUrl("orderDetail/orderDetail.html?order_number=");
				weTenPaybIntent.putExtra("weburl", weburl + order_number);
				startActivity(weTenPaybIntent);
			}
		}
	};

	@Override
	protected void setListener() {
		title.setText("交易记录");
		mRecyclerView.setEmptyView(emptyview);
		right.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setLoadingMoreEnabled(false);//不需要加载更多数据功能
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reuses the refresh tag, so its reply replaces tradelist and is
				// the only case that calls refreshSuccess.
				getTradeList("刷新");
			}
			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest task) {
		switch (task.getId()) {
			case 381:

				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest task) {
		switch (task.getId()) {
			case 381:
				// Hides the loading spinner once the trade request's reply has been handled.
				progressbar.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// Ends the pull-to-refresh animation in its failed state when there is no network.
		mRecyclerView.refreshFail();
	}
}
