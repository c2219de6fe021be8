/*
 * Shows one news-feed channel as a RecyclerView list, fetching pages from the flow server into
 * mNewsList, which the NewsAdapter renders. The tab named "关注" uses the followed-list request (id
 * 418) with page-based paging and an empty view that opens the add-follow page. Every other tab
 * uses the recommendation request (id 415): flag 0 prepends fresh items and flag 1 appends the
 * next page. callBackForServerData assigns each item a layout type, updates mCurrentPage and
 * loadMoreEnd, and finishes both spinners. A local broadcast removes an item by id, and the parent
 * pager can scroll the list to the top.
 */
package org.lanvavo.college.infostream.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.AddAttentionWebActivity;
import org.lanvavo.college.entity.InfoNews;
import org.lanvavo.college.entity.InfoNews.DataBean;
import org.lanvavo.college.entity.InfoTab;
import org.lanvavo.college.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.college.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.college.infostream.adapter.NewsAdapter;
import org.lanvavo.college.infostream.adapter.NewsAdapter.Tag;
import org.lanvavo.college.interface2.InoInterestListener;
import org.lanvavo.college.view.CustomLoadMoreView;
import org.lanvavo.college.view.RefreshLoadmoreLayout_infostream;

import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class InfoListFragment extends BaseFragment {
	/**
	 * Handed to NewsAdapter in findView and changed in place, so notifyDataSetChanged is enough to
	 * show additions and removals.
	 */
	private List<InfoNews.DataBean> mNewsList = new ArrayList<>();//信息列表
	private RecyclerView mRecyclerView; // 列表
	private RefreshLoadmoreLayout_infostream mRefreshLayout;

	private InfoTab infoTab;

	private NewsAdapter newsAdapter;

	private BroadcastReceiver mInfoReceiver;//广播接收器
	private LinearLayout mLayoutNoticeEmpty;//没有关注的空布局
	private View view;//空布局view
	/**
	 * Set when a followed-list page comes back shorter than pageSize. It blocks the delayed
	 * load-more request, and is cleared by pull-to-refresh and by a successful return from the
	 * add-follow page.
	 */
	private boolean loadMoreEnd;
	/**
	 * Next page to request. It advances only when a load-more or followed-list response holds at
	 * least one item, and is reset to 1 before a full followed-list reload. Flag-0 recommendation
	 * requests always send page 1 and leave it alone.
	 */
	private int mCurrentPage = 1;

	private int ACTION_DOWN = 0;
	private int ACTION_UP = 1;
	private int mCurrentAction = -1;
	/**
	 * Page size sent to the server; a followed-list response with fewer items than this ends
	 * paging.
	 */
	private int pageSize = 20;
	private LinearLayout btn_care;
	private TextView temptxt;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.infostream_list_fragment);
		// Arguments must carry an InfoTab under "infoTab", because findView and the listeners read
		// its name.
		infoTab = (InfoTab) getArguments().getParcelable("infoTab");
		super.onCreate(savedInstanceState);
		//注册广播接收器
		IntentFilter filter = new IntentFilter("org.lanvavo.college.infoflow.empty");
		mInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// Registered on creation and unregistered in onDestroy, so removals by broadcast apply for
		// the fragment's whole lifetime.
		LocalBroadcastManager.getInstance(mappContext).registerReceiver(mInfoReceiver, filter);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(mappContext).unregisterReceiver(mInfoReceiver);
		super.onDestroy();
	}

	@Override
	protected void findView() {
		mRecyclerView =(RecyclerView) rootView.findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		temptxt= (TextView)rootView.findViewById(R.id.text1);
		mRefreshLayout = (RefreshLoadmoreLayout_infostream) rootView.findViewById(R.id.refreshLoadmoreLayout);

		// Only the "关注" tab builds the empty layout; for other tabs mLayoutNoticeEmpty stays null,
		// which is why setListener checks it before attaching the click handler.
		if ("关注".equals(infoTab.getName())) {
			view=View.inflate(getActivity(), R.layout.infostream_notice_empty, null);
			mLayoutNoticeEmpty=(LinearLayout) view.findViewById(R.id.layout_notice_empty);
		}
		newsAdapter = new NewsAdapter(mNewsList,getActivity());
		newsAdapter.setLoadMoreView(new CustomLoadMoreView());
		// Fetches only while nothing is held in mNewsList. The followed tab requests page
		// mCurrentPage, and other tabs request fresh items with flag 0.
		if (mNewsList.size() <= 0) {
			if ("关注".equals(infoTab.getName())) {
				newsAdapter.setEmptyView(view);
				getNoticeListData();
			} else {
				getListData(0);
			}
		}
		mRecyclerView.setAdapter(newsAdapter);

	}

	/**
	 * Requests the recommendation feed (id 415) for this tab's name and channel. With flag 0 it
	 * always asks for page 1, and the response is prepended; with flag 1 it asks for mCurrentPage,
	 * and the response is appended.
	 */
	public void getListData(int flag) {
		if (infoTab != null) {
			String url = "flow/index/recommend";
			String httpurl = "http://flow.example/" + url;
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("user_id",this.getUser().getId());
			map.put("info_type", infoTab.getName());
			map.put("channel", infoTab.getChannelid());
			// Stored among the params so callBackForServerData can read it back through
			// request.getParams() and choose how to merge.
			map.put("flag",flag+"");
			if (flag==0) {
				map.put("page","1");
			}else {
				map.put("page", mCurrentPage+"");
			}
			map.put("page_size",pageSize+"");

			getDataFromServer(new HttpRequest(415, httpurl, map) {
				@Override
				public Object parse(JSONObject json) throws RequestException {
					return new MResult<BaseResult>(json) {

						@Override
						public BaseResult parse(JSONObject json) throws RequestException {
							return new BaseResult(json);
						}
					};
				}
			});

		}
	}

	/**
	 * Requests followed-channel items (id 418) for mCurrentPage. No flag is sent, so the response
	 * takes the third branch in callBackForServerData: clear on page 1, append, advance the page,
	 * and stop on a short page. Callers wanting a full reload set mCurrentPage to 1 first.
	 */
	public void getNoticeListData() {
		if (infoTab != null) {
			String url = "flow/index/followInfoLists";
			String httpurl = "http://flow.example/" + url;

			HashMap<String,String> map=new HashMap<String,String>();
			map.put("user_id",this.getUser().getId());
			map.put("page", mCurrentPage+"");
			map.put("page_size",pageSize+"");
			getDataFromServer(new HttpRequest(418, httpurl, map) {
				@Override
				public Object parse(JSONObject json) throws RequestException {
					return new MResult<BaseResult>(json) {
						@Override
						public BaseResult parse(JSONObject json) throws RequestException {
							return new BaseResult(json);
						}
					};
				}
			});
		}
	}

	@Override
	protected void setListener() {
		mRefreshLayout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout srl) {
				// Pull-to-refresh re-enables paging; the followed tab reloads from page 1, and
				// other tabs fetch fresh items to prepend.
				loadMoreEnd=false;
				if ("关注".equals(infoTab.getName())) {
					mCurrentPage = 1;
					getNoticeListData();
				} else {
					getListData(0);
				}
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout srl) {
			}
		});
		// The layout's own load-more is off; paging comes only from the adapter's load-more
		// listener below.
		mRefreshLayout.setLoadmoreable(false);

		//空布局点击事件-跳转添加关注页面
		if (mLayoutNoticeEmpty!=null) {
			mLayoutNoticeEmpty.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// onActivityResult matches request code 10004 and reloads the followed list
					// when this page returns RESULT_OK.
					AddAttentionWebActivity.startActivity(InfoListFragment.this, 10004);
				}
			});
		}


		newsAdapter.setOnLoadMoreListener(new RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				// The request runs 200 ms later and checks loadMoreEnd at that moment rather than
				// when load-more was triggered.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!loadMoreEnd){
							if ("关注".equals(infoTab.getName())) {

								getNoticeListData();
							} else {

								getListData(1);
							}
						}
					}
				}, 200);
			}
		});

		newsAdapter.setNointerestListener(new InoInterestListener() {
			@Override
			public void onNoInterest(List<Tag> tags, String data_id) {
				doDislike(tags,data_id);
			}
		});

		newsAdapter.setItemOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
				// The title is greyed immediately, and the item id is stored as a true boolean
				// preference.
				tv_title.setTextColor(Color.parseColor("#AAAAAA"));
				DataBean data = (DataBean) v.getTag();
				Prefs.putBoolean(getActivity(), data.getId(), true);
				// Video items open InfoStreamVideoActivity and all others open
				// InfoStreamWebActivity. source_type "1" uses startMediaActivity, "0" uses
				// startActivity, and any other value opens nothing.
				if ("video".equals(data.getType())) {

					if ("1".equals(data.getSource_type())) {
						InfoStreamVideoActivity.startMediaActivity(getActivity(), data.getId(),
								false);
					} else if ("0".equals(data.getSource_type())) {
						InfoStreamVideoActivity.startActivity(getActivity(), data.getId(),
								false);
					}
				} else {
					if ("1".equals(data.getSource_type())) {
						InfoStreamWebActivity.startMediaActivity(getActivity(), data.getId(),false);
					} else if ("0".equals(data.getSource_type())) {
						InfoStreamWebActivity.startActivity(getActivity(), data.getId(),false);
					}
				}
			}
		});
	}


	/**
	 * Sends a dislike report (id 417) for item_id, and nothing is done with the response. Tags 0,
	 * 1 and 2 set the clickbait, junk and author flags only when selected, so tags must hold at
	 * least three entries. Tags at index 3 to 5 are sent as keywords whatever their selection, but
	 * only for lists of four, five or six tags. Example: five tags send keywords1 and keywords2
	 * from indices 3 and 4.
	 */
	private void doDislike(List<Tag> tags,String item_id) {
		String url = "flow/index/dislike";
		String httpurl = "http://flow.example/" + url;

		HashMap<String,String>map=new HashMap<>();
		map.put("user_id",this.getUser().getId());
		map.put("item_id",item_id);
		if (tags.get(0).isSelected()) {
			map.put("clickbait","1");
		}
		if (tags.get(1).isSelected()) {
			map.put("junk","1");
		}
		if (tags.get(2).isSelected()) {
			map.put("author","1");
		}
		if (tags.size() == 4) {
			map.put("keywords1", tags.get(3).getTagString());
		} else if (tags.size() == 5) {
			map.put("keywords1", tags.get(3).getTagString());
			map.put("keywords2", tags.get(4).getTagString());
		} else if (tags.size() == 6) {
			map.put("keywords1", tags.get(3).getTagString());
			map.put("keywords2", tags.get(4).getTagString());
			map.put("keywords3", tags.get(5).getTagString());
		}
		getDataFromServer(new HttpRequest(417, httpurl, map) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json) {

					@Override
					public BaseResult parse(JSONObject json) throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		});
	}

	/**
	 * Requires mLayoutNoticeEmpty, so it applies only to the "关注" tab.
	 */
	private void showEmptyLayout() {
		//空布局显示，其他布局隐藏
		mLayoutNoticeEmpty.setVisibility(View.VISIBLE);
		mRecyclerView.setVisibility(View.GONE);
		mRefreshLayout.setVisibility(View.GONE);

	}

	private void showContent() {
		//空布局隐藏，其他布局显示
		mLayoutNoticeEmpty.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.VISIBLE);
		mRefreshLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	protected void callBackForGetDataFailed(int errno, int requestid) {
		super.callBackForGetDataFailed(errno, requestid);
		// Recommendation (415) and followed-list (418) failures stop the load-more spinner and
		// the refresh.
		if (requestid == 415 || requestid == 418) {
			// Both calls run because the failed request may have come from either load-more or
			// pull-to-refresh.
			newsAdapter.loadMoreComplete();
			mRefreshLayout.refreshFailed();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult rb) {


	}
	@Override
	public void callBackForServerData(HttpRequest request,String str) {
		//415推荐列表，418关注列表，417不感兴趣
		if (request.getId() == 415 || request.getId() == 418) {
			Gson gs=new Gson();
			InfoNews itlist =gs.fromJson(str,  InfoNews.class);
			// The body is parsed with Gson; a non-zero errcode leaves the list and both spinners
			// untouched.
			if (itlist.getErrcode()==0) {
				ArrayList<DataBean> data = (ArrayList<DataBean>)itlist.getData();
				for (int i=0;i<data.size();i++){
					if("article".equals(data.get(i).getType())){
						// An article with one or two pictures gets layout type 1, and one with
						// none or three or more gets type 2; videos get 3. Other types keep their
						// existing itemtype. Example: an article with 3 pictures gets 2.
						if(data.get(i).getPic().size()<=2&&data.get(i).getPic().size()!=0){
							data.get(i).setItemtype(1);
						}else{
							data.get(i).setItemtype(2);
						}
					}else if("video".equals(data.get(i).getType())) {
						data.get(i).setItemtype(3);
					}
				}

				// Only recommendation requests carry a flag. Flag "0" inserts at the head without
				// changing the page, and flag "1" appends and advances the page when items
				// arrived.
				if ("0".equals(request.getParams().get("flag"))){
					mNewsList.addAll(0,data);
				}else if("1".equals(request.getParams().get("flag"))){
					mNewsList.addAll(data);
					if (data.size()> 0) {
						mCurrentPage++;
					}
				}else {
					// Page 1 of the followed list replaces the list, so a refresh does not
					// duplicate items. A short page ends paging: with pageSize 20, 7 items (or 0)
					// end it, while 20 keep it open.
					if (mCurrentPage==1){
						mNewsList.clear();
					}
					mNewsList.addAll(data);
					if (data.size() > 0) {
						mCurrentPage++;
					}
					if (data.size() < pageSize) {
						newsAdapter.loadMoreEnd(true);
						loadMoreEnd = true;
					}
				}

				newsAdapter.notifyDataSetChanged();
				newsAdapter.loadMoreComplete();
				// The count in the message is this response's size, not the list's.
				mRefreshLayout.setMessage("成功为你推荐" + data.size() + "条内容");
				mRefreshLayout.refreshSuccess4InfoStream();
			}
		}else if (request.getId() == 417) {
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult rb) {
	}








	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a RESULT_OK return from the add-follow page triggers a followed-list reload from
		// page 1.
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
				case 10004:
					loadMoreEnd = false;
					mCurrentPage = 1;
					getNoticeListData();
					break;
			}
		}
	}

	/**
	 * Removes the first item whose id equals the broadcast's "infoid" extra. An id that isNull
	 * rejects, or an empty list, returns early, and an unmatched id changes nothing. i counts
	 * positions up to the match, so it is the index passed to remove.
	 */
	private void handleEvent(Intent intent) {
		if ("org.lanvavo.college.infoflow.empty".equals(intent.getAction())) {
			String infoid = intent.getStringExtra("infoid");
			if (isNull(infoid) || mNewsList == null || mNewsList.size() <= 0)
				return;
			boolean flag = false;
			int i =0;
			for (DataBean item : mNewsList) {
				if (infoid.equals(item.getId())) {
					flag = true;
					break;
				}
				i++;
			}
			if (flag) {
				mNewsList.remove(i);
				newsAdapter.notifyDataSetChanged();
			}
		}
	}

	public void setListToTop() {
		// Does nothing when called before findView has assigned the RecyclerView.
		if (mRecyclerView != null) {
			mRecyclerView.scrollToPosition(0);
		}
	}
}
