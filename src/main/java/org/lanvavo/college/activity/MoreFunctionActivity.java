/*
 * Shows a grid of extra features the user can opt into, with a box for sending feature
 * suggestions. onCreate requests the feature list as request 204. Its success callback stores the
 * returned objects, and filllist then shows the scroll view, hides the progress bar and builds or
 * refreshes the grid adapter. Tapping a grid cell raises its shown user count, marks it selected
 * and reports the choice to the application object together with the entry value. The send button
 * posts a suggestion as request 206 with a progress dialog around it, then thanks the user and
 * closes the screen.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.FuncGridViewAdapter;
import org.lanvavo.college.entity.MoreFunction;
import org.lanvavo.college.view.LineGridView;

import xtom.frame.http.HttpRequest;
import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;

public class MoreFunctionActivity extends BaseActivity {

	private ImageButton back;
	private Button right;
	private TextView title;
	private LineGridView gridview;
	private Button sendbtn;
	private EditText edittext;
	private ProgressBar progress;
	private View scrollview;
	private FuncGridViewAdapter mAdapter;

	private ArrayList<MoreFunction> moreList;

	/**
	 * Read from the "entry" extra in getExras and sent with both feature selections and
	 * suggestions. A value that isNull rejects becomes "1".
	 */
	private String entry;// 系统入口，默认为 1

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_morefunction);
		super.onCreate(savedInstanceState);
		getmoreList();
		try {
			Integer.parseInt(entry);
		} catch (NumberFormatException e) {

		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	private View.OnClickListener effect_onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Relies on each cell view carrying its MoreFunction as its tag; otherwise this cast
			// fails.
			MoreFunction function = (MoreFunction) v.getTag();
			View needtxt = v.findViewById(R.id.needtxt);
			View seledimg = v.findViewById(R.id.seledimg);

			TextView numberhas = (TextView) v.findViewById(R.id.number);
			try {
				// The shown count is the stored count plus one, computed from the model on every
				// tap, so repeated taps keep showing the same number. Above 10000 it is shown in
				// whole units of ten thousand: 25340 becomes 25341 and shows "(2w人)", while 9999
				// becomes "(10000人)". A count that is not a number leaves the text unchanged, but
				// the cell is still marked selected.
				int hasnumber = Integer.parseInt(function.getnumberhas()) + 1;
				if (hasnumber > 10000) {
					numberhas.setText("(" + (hasnumber / 10000) + "w" + "人)");
				} else {
					numberhas.setText("(" + hasnumber + "人)");
				}
			} catch (NumberFormatException e) {

			}

			needtxt.setVisibility(View.GONE);
			seledimg.setVisibility(View.VISIBLE);
			// The selection is handed on with the function id and entry; this screen sends no
			// request of its own for it.
			getApplicationContext().sel_more_func(function.getid(), entry);

		}
	};

	@Override
	protected boolean onKeyBack() {
		return false;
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
		gridview = (LineGridView) findViewById(R.id.gridview);
		sendbtn = (Button) findViewById(R.id.sendbtn);
		edittext = (EditText) findViewById(R.id.edittext);
		progress = (ProgressBar) findViewById(R.id.progress);
		scrollview = findViewById(R.id.scrollview);

	}

	@Override
	protected void getExras() {

		entry = mIntent.getStringExtra("entry");
		if (isNull(entry)) {
			entry = "1";
		}

	}

	@Override
	protected void setListener() {
		title.setText("更多");
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editdone();
			}
		});

	}

	private void editdone() {
		/** 添加功能建议 **/
		String contentString = edittext.getText().toString();
		// Blank input stops here with a toast and never reaches the server.
		if (isNull(contentString)) {
			ToastUtils.showLongToast(mappContext, "输入不能为空!");
			return;
		}
		String url = addSysWebService("system_service.php?action=add_function_suggestion");
		HashMap<String, String> httpPostParamsMap = new HashMap<String, String>();

		httpPostParamsMap.put("token", getToken());
		httpPostParamsMap.put("nickname", getCurrentUser().getNickname());
		httpPostParamsMap.put("content", contentString);
		httpPostParamsMap.put("entry", entry);

		HttpRequest httpRequest = new HttpRequest(206, url, httpPostParamsMap) {
			@Override
			public Object parse(JSONObject jobject) throws RequestException {

				return new MResult<BaseResult>(jobject) {
					@Override
					public BaseResult parse(JSONObject jobject)
							throws RequestException {
						return new BaseResult(jobject);
					}
				};
			}
		};
		getDataFromServer(httpRequest);
	}

	/**
	 * Runs only after the list response arrives. The scroll view appears even when the list is
	 * null or empty; in that case only the grid stays hidden. The first call creates the adapter,
	 * and later calls reuse it with the new list.
	 */
	private void filllist() {
		scrollview.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		if (moreList == null || moreList.size() == 0) {
			gridview.setVisibility(View.GONE);
		} else {
			gridview.setVisibility(View.VISIBLE);
			if (mAdapter == null) {
				mAdapter = new FuncGridViewAdapter(this, moreList, effect_onclickListener);
				gridview.setAdapter(mAdapter);
			} else {
				mAdapter.setList(moreList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public void getmoreList() {

		String url = addSysWebService("system_service.php?action=get_function_list");
		HashMap<String, String> httpPostParamsMap = new HashMap<String, String>();

		httpPostParamsMap.put("token", getCurrentUser().getToken());

		HttpRequest httpRequest = new HttpRequest(204, url, httpPostParamsMap) {
			@Override
			public Object parse(JSONObject jobject) throws RequestException {

				return new MResult<MoreFunction>(jobject) {
					@Override
					public MoreFunction parse(JSONObject jobject)
							throws RequestException {
						return new MoreFunction(jobject);
					}
				};
			}
		};
		getDataFromServer(httpRequest);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 204:
			// The parser in getmoreList builds an MResult of MoreFunction for request 204, which
			// is why this cast holds.
			MResult<MoreFunction> mResult = (MResult<MoreFunction>) result;
			moreList = mResult.getObjects();
			filllist();
			break;
		case 206:

			ToastUtils.showToast(mappContext, "感谢您的宝贵意见!");
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Only a failed suggestion is reported. A failed list request falls to default, so
		// filllist never runs and the views keep their initial visibility.
		switch (request.getId()) {
		case 206:

			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;

		default:
			break;
		}

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// The dialog wraps only request 206; the list load relies on the progress view that
		// filllist hides.
		switch (request.getId()) {
		case 206:

			showProgressDialog("请稍后");
			break;

		}

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 206:

			cancelProgressDialog();
			break;

		}

	}

}
