/*
 * Wallet screen listing two rows, the user's 盯点 balance and the remaining must-arrive send count,
 * each with a button that opens its recharge screen. onCreate builds the list with placeholder
 * values and hides it behind a progress bar. Every onStart calls get_my_wallet; the result fills
 * both rows, caches the values in Prefs per user, and reveals the list through check(). Rows are
 * updated by list position, so every callback relies on the order set in onCreate: balance first,
 * send count second. A second, raw-JSON path under request 468 can also set the send count.
 */
package org.lanvavo.college.messagearrive;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.TradeListActivity;
import org.lanvavo.college.activity.WalletActivity;
import org.lanvavo.college.entity.DingCoin;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class MyWalletListActivity extends BaseActivity {

    /**
     * Index 0 is the balance row and index 1 the send-count row; the callbacks write into these
     * positions directly.
     */
    private List<WalletItem> walletContentList = new ArrayList<>();
    private WalletAdapter adapter;
    private RecyclerView walletList;
	private ProgressBar progressbar;
	@Override
	protected void findView() {
		walletList = (RecyclerView) findViewById(R.id.wallet_list);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Id 378 is the id get_my_wallet uses; the result is an MResult of DingCoin objects, and
		// only the first one is read.
		switch (request.getId()) {
			case 378:
				MResult<DingCoin> mResult =(MResult<DingCoin>)result;
				DingCoin coin = mResult.getObjects().get(0);
				try {
					double coinNum = Double.parseDouble(coin.getCoin_num());
					String coinNumStr;
					// A zero balance is written as the literal "0.00"; any other value goes
					// through BaseUtil.formatDouble3.
					if (coinNum == 0) {
						coinNumStr = "0.00";
					} else {
						coinNumStr = BaseUtil.formatDouble3(coinNum);
					}
					walletContentList.get(0).setContent(coinNumStr);
					adapter.notifyDataSetChanged();
					//缓存结果
					String coin_key = "coin_num_"+getCurrentUser().getId();
					Prefs.save(mContext,coin_key,coinNumStr);

					//必达信条数
					walletContentList.get(1).setContent(coin.getMa_num());
					adapter.notifyDataSetChanged();
					// parseArriveTimesData writes the same key, so the cache holds whichever send
					// count arrived last.
					String arrive_key = "arrive_msg_num_"+getCurrentUser().getId();
					Prefs.save(mContext,arrive_key,coin.getMa_num());

				} catch (NumberFormatException e) {
					//do nothing
				}

				// Reached even when coin_num fails to parse. In that case neither row changes or
				// is cached, and the list is revealed still showing the "——" placeholders.
				getted_money = true;
				check();
				break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Only the spinner is hidden; walletList stays INVISIBLE, so a failed load leaves an empty
		// screen until the next onStart tries again.
		progressbar.setVisibility(View.GONE);
	}

	@Override
	public void callBackForServerData(HttpRequest request, String data) {
		// Request 468 is handled from its raw body rather than a parsed BaseResult, and the body
		// is passed to parseArriveTimesData.
		switch (request.getId()) {
			case 468:
				parseArriveTimesData(data);
				break;
		}
	}

	private void parseArriveTimesData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// errcode 0 means success; the count is read from data.times as a string and shown
			// unchanged.
			if (json.getInt("errcode") == 0) {
				// A success response without a data object changes nothing and leaves the list
				// hidden.
				if (json.has("data")) {
					JSONObject dataJson = json.getJSONObject("data");
					String content = dataJson.getString("times");
					walletContentList.get(1).setContent(content);
					adapter.notifyDataSetChanged();
					//缓存结果
					String key = "arrive_msg_num_" + getCurrentUser().getId();
					Prefs.save(mContext, key, content);
					getted_money = true;
					check();
				}
			} else {
				String retStr;
				// On failure, data carries the message to show; without it, the fixed
				// request-failed text is used.
				if (json.has("data")) {
					retStr = json.getString("data");
				} else {
					retStr = "请求失败";
				}
				ToastUtils.showLongToast(this, retStr);
			}
		} catch (JSONException e) {
			// A malformed body is only logged, so the spinner stays visible.
			e.printStackTrace();
		}
	}

	/**
	 * Set once a successful wallet or send-count response has been handled; check() reads it to
	 * swap the spinner for the list.
	 */
	private boolean getted_money;

	private void check() {
		if (getted_money) {
			progressbar.setVisibility(View.GONE);
			walletList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate; walletList, which findView assigns, must
        // already be non-null a few lines below.
        setContentView(R.layout.activity_my_wallet_list);
        super.onCreate(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        walletList.setLayoutManager(layoutManager);
        // Cleared first so the list always holds exactly these two rows in this order; their type
        // values 0 and 1 pick the recharge screen in rechargeListener.
        walletContentList.clear();
        walletContentList.add(new WalletItem(0,"我的盯点","盯点","可用盯点","——"));
        walletContentList.add(new WalletItem(1,"必达次数","次数","可用次数","——"));
        adapter = new WalletAdapter(R.layout.listitem_wallet_list,walletContentList);
        adapter.setRechargeListener(rechargeListener);
        walletList.setAdapter(adapter);
		// The list stays hidden until check() runs after data arrives.
		progressbar.setVisibility(View.VISIBLE);
		walletList.setVisibility(View.INVISIBLE);
    }

	@Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from a recharge screen refreshes both values.
        get_my_wallet();
    }

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			case R.id.button_title_right: //交易记录
				startActivity(new Intent(this, TradeLogsActivity.class));
				break;
		}
	}


    /**
     * 钱包列表item
     */
    class WalletItem{
        /**
         * Picks the screen in rechargeListener: 0 opens WalletActivity and 1 opens
         * ArriveMessageRechargeActivity.
         */
        private int type;
        private String title;
        private String unit;
        private String contentTips;
        /**
         * The value text, starting as "——" until a server value replaces it.
         */
        private String content;

        public WalletItem(int type, String title, String unit, String contentTips, String content) {
            this.type = type;
            this.title = title;
            this.unit = unit;
            this.contentTips = contentTips;
            this.content = content;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getContentTips() {
            return contentTips;
        }

        public void setContentTips(String contentTips) {
            this.contentTips = contentTips;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * 钱包内容列表adapter
     */
    class WalletAdapter extends BaseQuickAdapter<WalletItem,BaseViewHolder>{
        private OnClickListener listener;
        public WalletAdapter(int layoutResId, @Nullable List<WalletItem> data) {
            super(layoutResId, data);
        }

        /**
         * Called by BaseQuickAdapter for each row to fill its views from the item; the unit is
         * shown after a fixed label.
         */
        @Override
        protected void convert(BaseViewHolder helper, WalletItem item) {
            TextView title = (TextView) helper.getView(R.id.title);
            TextView unit = (TextView) helper.getView(R.id.unit_txt);
            TextView contentTipsTxt = (TextView) helper.getView(R.id.content_tips);
            TextView contentTxt = (TextView) helper.getView(R.id.content);
            Button recharge = (Button) helper.getView(R.id.charge);
            View content_layout = helper.getView(R.id.content_layout);
            title.setText(item.getTitle());
            unit.setText("单位："+item.getUnit());
            contentTipsTxt.setText(item.getContentTips());
            contentTxt.setText(item.getContent());
            // Listeners are attached only if setRechargeListener ran before binding. The row's
            // item is stored as the tag so the one shared listener can tell rows apart, and the
            // charge button and the content area lead to the same screen.
            if(listener!=null){
                recharge.setTag(item);
                recharge.setOnClickListener(listener);

                content_layout.setTag(item);
                content_layout.setOnClickListener(listener);
            }
        }

        public void setRechargeListener(OnClickListener listener) {
            this.listener = listener;
        }
    }

    private OnClickListener rechargeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the WalletItem that convert stored as the tag; its type picks the screen, and
            // any other type does nothing.
            WalletItem item = (WalletItem) v.getTag();
            switch (item.getType()){
                case 0: //盯点的充值和内容
                    startActivity(new Intent(MyWalletListActivity.this,WalletActivity.class));
                    break;
                case 1: //必达信的充值和内容
                    startActivity(new Intent(MyWalletListActivity.this,ArriveMessageRechargeActivity.class));
                    break;
            }
        }
    };

    /**
     * 获取自己的钱包信息
     */
    private void get_my_wallet() {
        // Sends the login token and app version; each returned object is wrapped as a DingCoin,
        // and the result arrives under id 378 in callBackForServerSucess.
        String req_url = addSysWebService("system_service.php?action=get_my_wallet");
        HashMap<String, String> lParams = new HashMap<String, String>();
        lParams.put("token", getToken());
        lParams.put("v",getVersionString());
        HttpRequest re = new HttpRequest(378,
                req_url, lParams) {
            @Override
            public Object parse(JSONObject jobject) throws RequestException {
                return new MResult<DingCoin>(jobject) {
                    @Override
                    public DingCoin parse(JSONObject jobject)
                            throws RequestException {
                        return new DingCoin(jobject);
                    }
                };
            }
        };
        getDataFromServer(re);
    }

	/**
	 * 获取必达信数量
	 */
	private void getMyArriveTimes() {
		// Identifies the user by id rather than by token; callBackForServerData handles id 468
		// from the raw body.
		HashMap<String, String> lParams = new HashMap<>();
		lParams.put("uid", getCurrentUser().getId());
		lParams.put("v", getVersionString());
		HttpRequest re = new HttpRequest(468,
				"http://api.example/mustarriveorder/phone", lParams) {
			@Override
			public Object parse(JSONObject jobject) throws RequestException {
				return new MResult<DingCoin>(jobject) {
					@Override
					public DingCoin parse(JSONObject jobject) throws RequestException {
						return new DingCoin(jobject);
					}
				};
			}
		};
		getDataFromServer(re);
	}
}
