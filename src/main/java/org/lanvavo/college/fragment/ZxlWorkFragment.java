/*
 * Shows a paged list of work items for one of three task groups, chosen by the "type" argument,
 * with a header of counts taken from a parcelled PowerChart. The "index" argument picks the user's
 * own items or others' items. onCreate builds the header count strings and starts the first
 * request. getlistdata sends the token, is_myself and page parameters, and picks request id
 * 156–158 and the endpoint by type. The server callbacks refill or extend the shared workinfos
 * list, build the adapter and header on the first refresh, and turn load-more on or off by page
 * size.
 */
package org.lanvavo.college.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.ZxlWorkAdapter;
import org.lanvavo.college.entity.PowerChart;
import org.lanvavo.college.entity.ZxlWork;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ZxlWorkFragment extends BaseFragment {

	/**
	 * Zero-based page sent as "page". It is raised before each load-more request, reset to 0 on
	 * pull-to-refresh, and lowered again when a load-more fails, so a retry asks for the same
	 * page.
	 */
	private int current_page = 0;
	private Activity activity;
	private ZxlWorkAdapter mAdapter; // 数据适配器
	private RefreshLoadmoreLayout layout;
	private XtomListView listview;
	private TextView emptyview;
	private ProgressBar progressbar;
	/**
	 * The adapter is built over this list. A refresh clears and refills it, and a load-more
	 * appends to it.
	 */
	private ArrayList<ZxlWork> workinfos = new ArrayList<ZxlWork>();

	private String totalnumstr;
	private String warnednumstr;
	/**
	 * Only set when type is 0. For types 1 and 2 it stays null, so AddHeadView hides the overdue
	 * pair.
	 */
	private String yuqinumstr;
	private PowerChart powerchartdata;
	private int type;
	/**
	 * Index 0 sends is_myself=1 and uses the "my" counts. Any other value sends is_myself=0, but
	 * only index 1 fills the header counts.
	 */
	private int index;
	private String useridstr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		setContentView(R.layout.work_home_fragment);
		super.onCreate(savedInstanceState);
		useridstr = getArguments().getString("type1");
		// The arguments must carry a PowerChart whenever type is 0, 1 or 2, because the branches
		// below read its fields without a null check.
		powerchartdata = getArguments().getParcelable("powerchartdata");
		type = getArguments().getInt("type", 0);
		index = getArguments().getInt("index", 0);

		// Example: type 1 with index 0 sets total to doing_my_sum and warned to
		// doing_my_warning_sum, leaving yuqinumstr null.
		if (type == 0) {
			if (index == 0) {
				totalnumstr = String.valueOf(powerchartdata.finish_my_sum);
				warnednumstr = String
						.valueOf(powerchartdata.finish_my_warning_sum);
				yuqinumstr = String
						.valueOf(powerchartdata.finish_my_overdue_sum);
			} else if (index == 1) {
				totalnumstr = String.valueOf(powerchartdata.finish_been_sum);
				warnednumstr = String
						.valueOf(powerchartdata.finish_been_warning_sum);
				yuqinumstr = String
						.valueOf(powerchartdata.finish_been_overdue_sum);

			}

		} else if (type == 1) {
			if (index == 0) {
				totalnumstr = String.valueOf(powerchartdata.doing_my_sum);
				warnednumstr = String
						.valueOf(powerchartdata.doing_my_warning_sum);
			} else if (index == 1) {
				totalnumstr = String.valueOf(powerchartdata.doing_been_sum);
				warnednumstr = String
						.valueOf(powerchartdata.doing_been_warning_sum);
			}

		} else if (type == 2) {
			if (index == 0) {
				totalnumstr = String.valueOf(powerchartdata.overdue_my_sum);
				warnednumstr = String
						.valueOf(powerchartdata.overdue_my_warning_sum);
			} else if (index == 1) {
				totalnumstr = String.valueOf(powerchartdata.overdue_been_sum);
				warnednumstr = String
						.valueOf(powerchartdata.overdue_been_warning_sum);
			}

		}

		// The first load uses page 0 and the "refresh" tag, so the success callback creates the
		// adapter together with the header.
		getlistdata("refresh");

	}

	/**
	 * The description ("refresh" or "loadmore") travels with the request and selects the branch
	 * taken in the success and failure callbacks.
	 */
	private void getlistdata(final String description) {
		HashMap<String, String> tmphashMap = new HashMap<String, String>();
		tmphashMap.put("token", getToken());
		if (index == 0) {
			tmphashMap.put("is_myself", "1");
		} else {
			tmphashMap.put("is_myself", "0");
		}
		tmphashMap.put("page", String.valueOf(current_page));
		int requesttype = 0;
		String commtypeString = null;
		if (type == 0) {
			requesttype = 156;
			commtypeString = "system_service.php?action=get_power_task_finish_list";
		} else if (type == 1) {
			requesttype = 157;
			commtypeString = "system_service.php?action=get_power_task_doing_list";
		} else if (type == 2) {
			requesttype = 158;
			commtypeString = "system_service.php?action=get_power_task_overdue_list";
		}

		// Types above 2 leave commtypeString null and send no request at all.
		if (type <= 2) {
			getDataFromServer(new HttpRequest(requesttype,
					addSysWebService(commtypeString), tmphashMap, description) {
				@Override
				public Object parse(JSONObject obj) throws RequestException {
					// Each JSON item of the reply becomes a ZxlWork through this parse hook. The
					// success callback later reads them with getObjects.
					return new MResult<ZxlWork>(obj) {
						@Override
						public ZxlWork parse(JSONObject json)
								throws RequestException {
							return new ZxlWork(json);
						}
					};
				}

			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void findView() {
		listview = (XtomListView) rootView.findViewById(R.id.listview);
		emptyview = (TextView) rootView.findViewById(R.id.emptyview);
		layout = (RefreshLoadmoreLayout) rootView
				.findViewById(R.id.refreshLoadmoreLayout);
		progressbar = (ProgressBar) rootView.findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout containers) {
				current_page = 0;
				getlistdata("refresh");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout containers) {
				current_page++;
				getlistdata("loadmore");
			}
		});
		// The layout's own load-more stays off. Paging runs through the list view's listener
		// below, which the success callback switches on and off.
		layout.setLoadmoreable(false);
		listview.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
			@Override
			public void onStartLoadmore() {
				current_page++;
				getlistdata("loadmore");
			}
		});
		layout.setRefreshable(true);
		emptyview.setText(R.string.nowork_dymatic);
	}

	/**
	 * Called only when the adapter is first built, so the header is added once. A count string
	 * that isNull rejects hides both its label and its number.
	 */
	private void AddHeadView() {
		View top = LayoutInflater.from(getActivity()).inflate(
				R.layout.zxlinfo_top, null);
		TextView totalnum = (TextView) top.findViewById(R.id.totalnum);
		TextView warntxt = (TextView) top.findViewById(R.id.warntxt);
		TextView warnnum = (TextView) top.findViewById(R.id.warnnum);
		TextView chaoqitxt = (TextView) top.findViewById(R.id.chaoqitxt);
		TextView chaoqinum = (TextView) top.findViewById(R.id.chaoqinum);
		totalnum.setText(totalnumstr);
		if (!isNull(warnednumstr)) {
			warnnum.setText(warnednumstr);
		} else {
			warntxt.setVisibility(View.GONE);
			warnnum.setVisibility(View.GONE);
		}

		if (!isNull(yuqinumstr)) {
			chaoqinum.setText(yuqinumstr);
		} else {
			chaoqitxt.setVisibility(View.GONE);
			chaoqinum.setVisibility(View.GONE);
		}
		listview.addHeaderView(top);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// These ids match the request types chosen in getlistdata.
		switch (request.getId()) {
		case 156:
		case 157:
		case 158:
			progressbar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 156:
		case 157:
		case 158:
			layout.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 156:
		case 157:
		case 158:
			// The cast relies on parse having returned an MResult<ZxlWork> for these ids.
			ArrayList<ZxlWork> objects = ((MResult<ZxlWork>) result)
					.getObjects();
			if ("refresh".equals(request.getDescription())) {
				layout.refreshSuccess();
				workinfos.clear();
				workinfos.addAll(objects);
				// The adapter is null only on the first successful load, so later refreshes just
				// swap the data and keep the single header.
				if (mAdapter == null) {
					mAdapter = new ZxlWorkAdapter(activity, workinfos);
					// The header goes in before setAdapter. Older Android ListView versions accept
					// header views only before an adapter is set.
					AddHeadView();
					listview.setAdapter(mAdapter);
				} else {
					mAdapter.setListData(workinfos);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				layout.loadmoreSuccess();
				listview.loadmoreSuccess();
				if (objects.size() > 0) {
					workinfos.addAll(objects);
				}
				// If a load-more result arrives before any refresh has built the adapter, the list
				// appears without the count header.
				if (mAdapter == null) {
					mAdapter = new ZxlWorkAdapter(activity, workinfos);
					listview.setAdapter(mAdapter);
				} else {
					mAdapter.setListData(workinfos);
					mAdapter.notifyDataSetChanged();
				}
			}
			// A full page means more may follow. With a page size of 20, a reply of 20 items keeps
			// load-more on, while a reply of 7 ends it. If the last page holds exactly 20, one
			// more request returns 0 items and then ends loading.
			if (objects.size() >= getSysInitInfo().getSys_pagesize()) {
				listview.continueLoadmore();
				listview.setLoadmoreable(true);
			} else {
				listview.finishLoadmore();
				listview.setLoadmoreable(false);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 156:
		case 157:
		case 158:
			if ("refresh".equals(request.getDescription())) {
				layout.refreshFailed();
			} else {
				// Undo the increment made before this load-more, so the failed page is asked for
				// again next time.
				current_page--;
				layout.loadmoreFailed();
				listview.stopLoadmore();
			}
			// The server message is shown for both a failed refresh and a failed load-more.
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}
}
