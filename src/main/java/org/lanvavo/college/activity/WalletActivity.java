/*
 * Runs the wallet page: it loads the coin balance and the coin package list in parallel, then
 * shows the page once both have arrived. The user picks one of nine package slots or enters a
 * custom amount, then picks a pay type. The server creates a WeChat or Alipay order, and the app
 * hands that order to the matching SDK. WeChat results come back as a broadcast, and Alipay
 * results come back from a worker thread through a Handler; both end in doWhenPaySuccess or
 * doWhenPayFailed. The from_web_cz and from_arrive_cz extras switch the page into a recharge mode,
 * which changes the layout, preselects a package that covers the shortfall and changes what
 * happens after payment.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.alipay.PayResult;
import org.lanvavo.college.dialog.BuyIconDialogFragment;
import org.lanvavo.college.dialog.PaySelTypeDialogFragment;
import org.lanvavo.college.entity.AlipayOrderInfo;
import org.lanvavo.college.entity.CoinGood;
import org.lanvavo.college.entity.DingCoin;
import org.lanvavo.college.entity.WxPayOrderInfo;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * 钱包页面
 *
 */
public class WalletActivity extends BaseCompatActivity implements View.OnClickListener {

	private TextView title;
	private ImageButton back;
	private Button right;

	private View moneylay;// 我的余额
	private TextView moneytxt;// 我的余额

	// 选择
	private View num_lay_1;
	private TextView num_txt_1;
	private TextView price_txt_1;

	private View num_lay_2;
	private TextView num_txt_2;
	private TextView price_txt_2;

	private View num_lay_3;
	private TextView num_txt_3;
	private TextView price_txt_3;

	private View num_lay_4;
	private TextView num_txt_4;
	private TextView price_txt_4;

	private View num_lay_5;
	private TextView num_txt_5;
	private TextView price_txt_5;

	private View num_lay_6;
	private TextView num_txt_6;
	private TextView price_txt_6;

	private View num_lay_7;
	private TextView num_txt_7;
	private TextView price_txt_7;

	private View num_lay_8;
	private TextView num_txt_8;
	private TextView price_txt_8;

	private View num_lay_9;
	private TextView num_txt_9;
	private TextView price_txt_9;

	private View num_lay_qita;

	private Button paybtn;

	// 获取到的服务器数据
	private ArrayList<CoinGood> coinGoods;
	private DingCoin dingCoin;

	/**
	 * Holds the view id of the highlighted slot, or -1 when none is selected; find_view and
	 * find_coingood turn it back into a view and a list entry.
	 */
	private int sel_index = -1;// 选中的子item

	private ScrollView scrollView;
	private ProgressBar progressbar;

	private int current_page = 0;

	private Button paybtn2;

	/**
	 * Both flags are read once in getExras; either one being true means recharge mode everywhere
	 * below (layout, preselection, status bar, selected background and post-payment action).
	 */
	private boolean from_web_cz = false;// 从网页跳转过来的
	private boolean from_arrive_cz = false;// 从到位页面跳转过来的

	/**
	 * Required amount passed by the caller; showsel parses it as a double only in recharge mode.
	 */
	private String price_icon;// 要求抵消的icon

	// 常规
	private View common_titlelay;
	private ImageButton back2;
	private TextView title2;

	private View temp7;

	private TextView needtxt;// 还需要的数量

	private TextView hinttxt;

	/**
	 * Forwarded to PaySuccessActivity only after a successful payment in web mode.
	 */
	private String url;// 支付成功后转跳的链接

	/**
	 * Created fresh each time the WeChat pay type is chosen, then used by dealWithWxOrderPay when
	 * the order response arrives.
	 */
	private IWXAPI msgApi;

	/**
	 * Set only by successful responses; check() needs both flags true before it reveals the
	 * content.
	 */
	private boolean getted_money;// 获取余额是否成功
	private boolean getted_list;// 获取列表是否成功

	private View titlelay;// 头
	private ImageView statusbar;

	/**
	 * Handles the custom-amount dialog: wraps the entered amount in a CoinGood so the order
	 * requests can read it like a listed package. It then opens the pay-type dialog 200 ms later,
	 * posted through the title view.
	 */
	BuyIconDialogFragment.PayListener payListener = new BuyIconDialogFragment.PayListener() {

		@Override
		public void pay(double num) {
			pay_CoinGood = new CoinGood("0", String.valueOf(num), num);
			title.postDelayed(new Runnable() {

				@Override
				public void run() {
					showPaySeldialog();
				}
			}, 200);

		}
	};

	private TextView shuoming;
	private TextView shuominginfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);

		// 适配6.0状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ViewGroup.LayoutParams l = statusbar.getLayoutParams();
			int statusBarHeight = Prefs.getDimenByName(mappContext, "statusBarHeight");
			if (statusBarHeight>0){
				l.height = statusBarHeight;
				statusbar.setLayoutParams(l);
			}
		}

		// Plain wallet mode shows the main title bar. Recharge mode swaps in the plain title bar,
		// hides the balance and explanation blocks, and uses paybtn2 in place of paybtn.
		if (!(from_web_cz || from_arrive_cz)) {// 点亮我的钻石
			titlelay.setVisibility(View.VISIBLE);
			common_titlelay.setVisibility(View.GONE);
		} else {// 充值钻石
			titlelay.setVisibility(View.GONE);
			common_titlelay.setVisibility(View.VISIBLE);
			title2.setText("盯点充值");

			moneylay.setVisibility(View.GONE);

			temp7.setVisibility(View.GONE);

			hinttxt.setText("充值");

			paybtn.setVisibility(View.GONE);
			paybtn2.setVisibility(View.VISIBLE);

			shuoming.setVisibility(View.GONE);
			shuominginfo.setVisibility(View.GONE);
			statusbar.setImageResource(R.drawable.white);
		}

		// Both requests run at once, and their replies can come back in either order because
		// check() waits for both.
		get_my_wallet();
		get_list();

		// On API 33 and above the receiver must declare its export state; flagging it not exported
		// limits it to broadcasts from inside the app. It stays registered until onDestroy
		// unregisters it.
		IntentFilter resultFilter = new IntentFilter("org.lanvavo.college.wxpay.result");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(resultReceiver, resultFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(resultReceiver, resultFilter);
		}

		// 友盟统计
		MobclickAgent.onEvent(mappContext, "472_view_my_wallet");
		right.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(resultReceiver);

		super.onDestroy();
	}

	private void get_my_wallet() {
		String string = addSysWebService("system_service.php?action=get_my_wallet");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("v", getVersionString());

		// Request id 378 routes the reply to the matching case in callBackForServerSucess and
		// callBackForServerFailed; MResult turns the JSON into DingCoin objects.
		getDataFromServer(new HttpRequest(378, string, params) {

			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<DingCoin>(json) {

					@Override
					public DingCoin parse(JSONObject jsonObject) throws RequestException {
						return new DingCoin(jsonObject);
					}
				};
			}
		});
	}

	private void get_list() {
		String string = addSysWebService("system_service.php?action=get_coin_goods_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("v", getVersionString());

		// Request id 380 carries the package list back to the case that stores coinGoods.
		getDataFromServer(new HttpRequest(380, string, params) {

			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<CoinGood>(json) {

					@Override
					public CoinGood parse(JSONObject jsonObject) throws RequestException {
						return new CoinGood(jsonObject);
					}
				};
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 376:
			// Only the first parsed object is used, both here and in the other cases.
			dealWithWxOrderPay(((MResult<WxPayOrderInfo>) result).getObjects().get(0));
			break;
		case 377:
			AlipayOrderInfo alipayOrderInfo = ((MResult<AlipayOrderInfo>) result).getObjects().get(0);
			// payV2 blocks until the Alipay flow ends, so it runs on its own thread rather than in
			// this callback.
			new AlipayThread(alipayOrderInfo.getResult()).start();
			break;

		case 378:// 获取当前钻石数量
			dingCoin = ((MResult<DingCoin>) result).getObjects().get(0);

			// 显示
			try {
				// An unparsable balance skips both the display and the cache, but getted_money is
				// still set below, so the page still appears.
				double dou = Double.parseDouble(dingCoin.getCoin_num());
				String string = "0.00";
				if (dou == 0) {// 显示0.00
					string = "0.00";
				} else {
					string = BaseUtil.formatDouble3(dou);
				}
				moneytxt.setText(string);

				// 记录到preference
				String key = "coin_num_" + getCurrentUser().getId();
				// The balance is cached per user under "coin_num_" plus the user id;
				// doWhenPaySuccess updates the same key.
				Prefs.putString(mContext, key, string);
			} catch (NumberFormatException e) {
			}

			getted_money = true;
			check();

			break;
		case 380:
			// The whole list is kept, but showsel binds only the first nine entries to slots.
			coinGoods = ((MResult<CoinGood>) result).getObjects();

			getted_list = true;
			check();

			break;

		default:
			break;
		}
	}

	// 余额和列表都获取后再显示
	private void check() {
		// Runs after each of the two replies, and acts only on the second one, whichever it is.
		if (getted_money && getted_list) {
			showsel();

			scrollView.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
		}
	}

	// 显示参数
	private void showsel() {
        // In plain mode d is 0, so need_num is zero or negative and neither the preselection nor
        // the shortfall text applies.
        double d= (from_web_cz || from_arrive_cz) ? Double.parseDouble(price_icon):0;
        // 还需要的数量
        String coin_num = dingCoin.getCoin_num();
        double have_num = 0;
        try {
            // An unparsable balance counts as 0, so the whole required amount becomes the
            // shortfall.
            have_num = Double.parseDouble(coin_num);
        } catch (NumberFormatException e) {
        }
        // Example: price_icon "50" and balance "12.5" give need_num 37.5.
        double need_num = d-have_num;
        // Cleared first so the loop can detect that no slot has been picked yet.
        sel_index = -1;
		int i = 1;
		// Only the first nine goods are bound to the nine slots, and any extras are skipped. If
		// fewer than nine come back, the unused slots keep their layout text. Those slots can
		// still be clicked, but find_coingood then returns null and the pay buttons stay disabled.
		for (CoinGood g : coinGoods) {
			switch (i) {
			case 1:
				num_txt_1.setText(g.getCoin_num());
				price_txt_1.setText(BaseUtil.formatDouble3(g.getPrice()) + "元");
                // In recharge mode the first slot whose price is strictly greater than need_num
                // gets selected. With need 37.5 and prices 6, 30, 68, slot 3 is picked; a price
                // equal to the need is skipped.
                if ((from_web_cz||from_arrive_cz)&&sel_index<=0&&(g.getPrice()>need_num)){
                    sel_index = R.id.num_lay_1;
                }
				break;
			case 2:
				num_txt_2.setText(g.getCoin_num());
				price_txt_2.setText(BaseUtil.formatDouble3(g.getPrice()) + "元");
                if ((from_web_cz||from_arrive_cz)&&sel_index<=0&&(g.getPrice()>need_num)){
                    sel_index = R.id.num_lay_2;
                }
				break;
			case 3:
				num_txt_3.setText(g.getCoin_num());
				price_txt_3.setText(BaseUtil.formatDouble3(g.getPrice()) + "元");
                if ((from_web_cz||from_arrive_cz)&&sel_index<=0&&(g.getPrice()>need_num)){
                    sel_index = R.id.num_lay_3;
                }
				break;
			case 4:
				num_txt_4.setText(g.getCoin_num());
				price_txt_4.setText(BaseUtil.formatDouble3(g.getPrice()) + "元");
                if ((from_web_cz||from_arrive_cz)&&sel_index<=0&&(g.getPrice()>need_num)){
                    sel_index = R.id.num_lay_4;
                }
				break;
			case 5:
				num_txt_5.setText(g.getCoin_num());
				price_txt_5.setText(BaseUtil.formatDouble3(g.getPrice()) + "元");
                if ((from_web_cz||from_arrive_cz)&&sel_index<=0&&(g.getPrice()>need_num)){
                    sel_index = R.id.num_lay_5;
                }
				break;
			case 6:
				num_txt_6.setText(g.getCoin_num());
				price_txt_6.setText(BaseUtil.formatDouble3(g.getPrice()) + "元");
                if ((from_web_cz||from_arrive_cz)&&sel_index<=0&&(g.getPrice()>need_num)){
                    sel_index = R.id.num_lay_6;
                }
				break;
			case 7:
				num_txt_7.setText(g.getCoin_num());
				price_txt_7.setText(BaseUtil.formatDouble3(g.getPrice()) + "元");
                if ((from_web_cz||from_arrive_cz)&&sel_index<=0&&(g.getPrice()>need_num)){
                    sel_index = R.id.num_lay_7;
                }
				break;
			case 8:
				num_txt_8.setText(g.getCoin_num());
				price_txt_8.setText(BaseUtil.formatDouble3(g.getPrice()) + "元");
                if ((from_web_cz||from_arrive_cz)&&sel_index<=0&&(g.getPrice()>need_num)){
                    sel_index = R.id.num_lay_8;
                }
				break;
			case 9:
				num_txt_9.setText(g.getCoin_num());
				price_txt_9.setText(BaseUtil.formatDouble3(g.getPrice()) + "元");
                if ((from_web_cz||from_arrive_cz)&&sel_index<=0&&(g.getPrice()>need_num)){
                    sel_index = R.id.num_lay_9;
                }
				break;

			default:
				break;
			}
			i++;
		}
		
		// Runs only when the loop preselected a slot, which happens only in recharge mode. It
		// highlights the slot, loads its package and enables both pay buttons.
		if (sel_index>0) {
			View seled_R_bg=find_view();
			if (from_web_cz||from_arrive_cz){
				seled_R_bg.setBackgroundResource(R.drawable.bg_wallet_dicon_sel2);
			}else {
				seled_R_bg.setBackgroundResource(R.drawable.bg_wallet_dicon_sel);
			}
			pay_CoinGood = find_coingood();
			paybtn.setEnabled(true);
			paybtn2.setEnabled(true);
		}
		
		// Shown only in recharge mode when the balance is below the required amount.
		if ((from_web_cz||from_arrive_cz)&&need_num>0){
			String string="当前余额不足，还差"+BaseUtil.formatDouble3(need_num)+"盯点";
			needtxt.setText(string);
			needtxt.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 376:
		case 377:
		case 378:
		case 380:
			// The server message is shown as a toast. For 378 or 380 the flags stay false, so the
			// progress bar stays up and the content stays hidden.
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;

		default:
			break;
		}
	}

	@Override
	protected boolean onKeyBack() {
		// Starts FirstPageActivity when it is not already in the activity stack, so finishing this
		// page still leaves the user on it.
		if (ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
			Intent intent = new Intent(mContext, FirstPageActivity.class);
			startActivity(intent);
		}
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		// Returning false means this page does not handle the menu key.
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		moneytxt = (TextView) findViewById(R.id.moneytxt);

		num_lay_1 = findViewById(R.id.num_lay_1);
		num_txt_1 = (TextView) findViewById(R.id.num_txt_1);
		price_txt_1 = (TextView) findViewById(R.id.price_txt_1);

		num_lay_2 = findViewById(R.id.num_lay_2);
		num_txt_2 = (TextView) findViewById(R.id.num_txt_2);
		price_txt_2 = (TextView) findViewById(R.id.price_txt_2);

		num_lay_3 = findViewById(R.id.num_lay_3);
		num_txt_3 = (TextView) findViewById(R.id.num_txt_3);
		price_txt_3 = (TextView) findViewById(R.id.price_txt_3);

		num_lay_4 = findViewById(R.id.num_lay_4);
		num_txt_4 = (TextView) findViewById(R.id.num_txt_4);
		price_txt_4 = (TextView) findViewById(R.id.price_txt_4);

		num_lay_5 = findViewById(R.id.num_lay_5);
		num_txt_5 = (TextView) findViewById(R.id.num_txt_5);
		price_txt_5 = (TextView) findViewById(R.id.price_txt_5);

		num_lay_6 = findViewById(R.id.num_lay_6);
		num_txt_6 = (TextView) findViewById(R.id.num_txt_6);
		price_txt_6 = (TextView) findViewById(R.id.price_txt_6);

		num_lay_7 = findViewById(R.id.num_lay_7);
		num_txt_7 = (TextView) findViewById(R.id.num_txt_7);
		price_txt_7 = (TextView) findViewById(R.id.price_txt_7);

		num_lay_8 = findViewById(R.id.num_lay_8);
		num_txt_8 = (TextView) findViewById(R.id.num_txt_8);
		price_txt_8 = (TextView) findViewById(R.id.price_txt_8);

		num_lay_9 = findViewById(R.id.num_lay_9);
		num_txt_9 = (TextView) findViewById(R.id.num_txt_9);
		price_txt_9 = (TextView) findViewById(R.id.price_txt_9);

		num_lay_qita = findViewById(R.id.num_lay_qita);

		paybtn = (Button) findViewById(R.id.paybtn);

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		back2 = (ImageButton) findViewById(R.id.button_title_left2);
		title2 = (TextView) findViewById(R.id.text_title2);

		common_titlelay = findViewById(R.id.common_titlelay);

		temp7 = findViewById(R.id.temp7);
		needtxt = (TextView) findViewById(R.id.needtxt);
		hinttxt = (TextView) findViewById(R.id.hinttxt);
		paybtn2 = (Button) findViewById(R.id.paybtn2);

		moneylay = findViewById(R.id.moneylay);
		titlelay = findViewById(R.id.titlelay);

		shuoming = (TextView) findViewById(R.id.shuoming);
		shuominginfo = (TextView) findViewById(R.id.shuominginfo);


		statusbar = (ImageView) findViewById(R.id.statusbar);

	}

	@Override
	protected void getExras() {
		// Both flags default to false when the extras are absent; price_icon and url can be null.
		from_web_cz = getIntent().getBooleanExtra("from_web_cz", false);
		from_arrive_cz = getIntent().getBooleanExtra("from_arrive_cz", false);

		price_icon = getIntent().getStringExtra("price_icon");
		url = getIntent().getStringExtra("url");

	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		right.setOnClickListener(this);

		back2.setOnClickListener(this);

		// All nine slots and the "other" slot share onClick, which tells them apart by view id.
		num_lay_1.setOnClickListener(this);
		num_lay_2.setOnClickListener(this);
		num_lay_3.setOnClickListener(this);
		num_lay_4.setOnClickListener(this);
		num_lay_5.setOnClickListener(this);
		num_lay_6.setOnClickListener(this);
		num_lay_7.setOnClickListener(this);
		num_lay_8.setOnClickListener(this);
		num_lay_9.setOnClickListener(this);
		num_lay_qita.setOnClickListener(this);
		paybtn.setOnClickListener(this);
		paybtn2.setOnClickListener(this);

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		// Only the two order requests show a blocking dialog; the page loads rely on the in-layout
		// progress bar.
		case 376:
		case 377:
			showProgressDialog("请稍候");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		// Closes the dialog from callBeforeDataBack whether the order request succeeded or failed.
		case 376:
		case 377:
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void setStatusBar() {
		// 适配6.0状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Makes the status bar transparent. The dark-font choice depends on the mode, which
			// matches the white status bar image used in recharge mode.
			getWindow().setStatusBarColor(0);

			int systemUiVisibility;
			if (!(from_web_cz || from_arrive_cz)) {// 点亮我的钻石
				systemUiVisibility = setStatusBarDarkFont(0x00000500,false);
			} else {// 充值钻石
				systemUiVisibility = setStatusBarDarkFont(0x00000500,true);
			}
			getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.button_title_left:
		case R.id.button_title_left2:
			finish();
			break;
		case R.id.button_title_right:// 消费记录
			startActivity(new Intent(this, TradeListActivity.class));
			break;
		case R.id.paybtn:
		case R.id.paybtn2:// 支付

			// Opens the pay-type dialog with whatever pay_CoinGood currently holds.
			showPaySeldialog();
			break;

		case R.id.num_lay_1:
		case R.id.num_lay_2:
		case R.id.num_lay_3:
		case R.id.num_lay_4:
		case R.id.num_lay_5:
		case R.id.num_lay_6:
		case R.id.num_lay_7:
		case R.id.num_lay_8:
		case R.id.num_lay_9:
		case R.id.num_lay_qita:// 其他

			// The "other" slot disables both pay buttons and opens the amount dialog, so its
			// payment starts from payListener rather than from the buttons.
			if (id == R.id.num_lay_qita) {
				paybtn.setEnabled(false);
				paybtn2.setEnabled(false);
				showbuydialog();

			}

			// Tapping the slot that is already selected changes nothing.
			if (sel_index != id) {// 选择的不是当前id，实现回弹
				// Restores the plain background of the previous slot; find_view returns null when
				// nothing was selected.
				View view2 = find_view();
				if (view2 != null) {
					view2.setBackgroundResource(R.drawable.bg_wallet_dicon);
				}
				sel_index = id;

				if (from_web_cz || from_arrive_cz){
					v.setBackgroundResource(R.drawable.bg_wallet_dicon_sel2);
				}else {
					v.setBackgroundResource(R.drawable.bg_wallet_dicon_sel);
				}

				// The "other" slot leaves pay_CoinGood alone here; payListener sets it once an
				// amount is entered.
				if (id != R.id.num_lay_qita) {
					pay_CoinGood = find_coingood();
					// The buttons are disabled when the tapped slot has no list entry, for example
					// slot 9 when the server sent only six packages.
					paybtn.setEnabled(pay_CoinGood != null);
					paybtn2.setEnabled(pay_CoinGood != null);
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Maps the stored view id to its slot view; -1 or an unknown id gives null.
	 */
	private View find_view() {
		View view2 = null;
		switch (sel_index) {
		case R.id.num_lay_1:
			view2 = num_lay_1;
			break;
		case R.id.num_lay_2:
			view2 = num_lay_2;
			break;
		case R.id.num_lay_3:
			view2 = num_lay_3;
			break;
		case R.id.num_lay_4:
			view2 = num_lay_4;
			break;
		case R.id.num_lay_5:
			view2 = num_lay_5;
			break;
		case R.id.num_lay_6:
			view2 = num_lay_6;
			break;
		case R.id.num_lay_7:
			view2 = num_lay_7;
			break;
		case R.id.num_lay_8:
			view2 = num_lay_8;
			break;
		case R.id.num_lay_9:
			view2 = num_lay_9;
			break;
		case R.id.num_lay_qita:
			view2 = num_lay_qita;
			break;

		default:
			break;
		}

		return view2;
	}

	/**
	 * Slot n maps to list index n-1. The "other" slot, -1, and indexes past the end of the list
	 * give null.
	 */
	private CoinGood find_coingood() {
		CoinGood coinGood2 = null;
		int index = -1;
		switch (sel_index) {
		case R.id.num_lay_1:
			index = 0;
			break;
		case R.id.num_lay_2:
			index = 1;
			break;
		case R.id.num_lay_3:
			index = 2;
			break;
		case R.id.num_lay_4:
			index = 3;
			break;
		case R.id.num_lay_5:
			index = 4;
			break;
		case R.id.num_lay_6:
			index = 5;
			break;
		case R.id.num_lay_7:
			index = 6;
			break;
		case R.id.num_lay_8:
			index = 7;
			break;
		case R.id.num_lay_9:
			index = 8;
			break;
		default:
			break;
		}
		if (index >= 0 && coinGoods != null && index < coinGoods.size()) {
			coinGood2 = coinGoods.get(index);
		}
		return coinGood2;
	}

	private void showbuydialog() {
		BuyIconDialogFragment fragment = new BuyIconDialogFragment();
		// The listener is attached right after show; its pay callback is what starts a
		// custom-amount payment.
		fragment.show(getSupportFragmentManager(), "ShareDialogFragment");
		fragment.setPaylistener(payListener);

	}

	private void showPaySeldialog() {
		PaySelTypeDialogFragment fragmentPay = new PaySelTypeDialogFragment();
		fragmentPay.show(getSupportFragmentManager(), "paySelTypeDialogFragment");
		// The chosen pay type comes back through paySelListener into dealWithOkClick.
		fragmentPay.setPaySelListener(paySelListener);
	}

	// 支付
	private CoinGood pay_CoinGood;

	PaySelTypeDialogFragment.PaySelListener paySelListener = new PaySelTypeDialogFragment.PaySelListener() {

		@Override
		public void pay(int type_int) {
			dealWithOkClick(type_int);

		}
	};

	/**
	 * Created while the activity is being built on the main thread, so its messages and the UI
	 * work in handleMessage run there.
	 */
	private AlipayHandler alipayHandler = new AlipayHandler(this);

	// 1-支付宝，2-微信
	private void dealWithOkClick(int check_type) {
		// Values other than 1 and 2 start no payment.
		if (check_type == 2) {
			msgApi = WXAPIFactory.createWXAPI(this, null);
			dealWithWxpayLayoutClick();
		} else if (check_type == 1) {
			dealWithAlipayLayoutClick();
		}
	}

	private void dealWithWxpayLayoutClick() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("v", getVersionString());

		// pay_CoinGood must already be set, by a slot or a custom amount, before an order is
		// requested.
		params.put("coin_goods_id", pay_CoinGood.getId());
		params.put("coin_num", pay_CoinGood.getCoin_num());

		String path = "system_service.php?action=add_wx_order";
		String finalUrl = addSysWebService(path);
		// Request id 376 sends the reply to dealWithWxOrderPay through callBackForServerSucess.
		getDataFromServer(new HttpRequest(376, finalUrl, params) {

			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<WxPayOrderInfo>(json) {

					@Override
					public WxPayOrderInfo parse(JSONObject jsonObject) throws RequestException {
						return new WxPayOrderInfo(jsonObject);
					}
				};
			}
		});
	}

	private void dealWithAlipayLayoutClick() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("v", getVersionString());

		params.put("coin_goods_id", pay_CoinGood.getId());
		params.put("coin_num", pay_CoinGood.getCoin_num());

		String path = "system_service.php?action=add_ali_order";
		String finalUrl = addSysWebService(path);
		// Request id 377 sends the reply's order string to AlipayThread.
		getDataFromServer(new HttpRequest(377, finalUrl, params) {

			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<AlipayOrderInfo>(json) {

					@Override
					public AlipayOrderInfo parse(JSONObject jsonObject) throws RequestException {
						return new AlipayOrderInfo(jsonObject);
					}
				};
			}
		});
	}

	private void dealWithWxOrderPay(WxPayOrderInfo info) {
		// If registration fails, only a warning is logged; no dialog opens and the user gets no
		// message.
		if (!msgApi.registerApp(info.getAppid())) {
			log_w("--registerApp失败");
		} else {
			PayReq request = new PayReq();
			// This dialog stays open until resultReceiver cancels it when the WeChat result
			// broadcast arrives.
			showProgressDialog("等待支付");
			request.appId = info.getAppid();
			request.partnerId = info.getPartid();
			request.prepayId = info.getPrepayid();
			request.packageValue = info.getPackageName();
			request.nonceStr = info.getNoncestr();
			request.timeStamp = info.getTimestamp();
			request.sign = info.getSign();
			System.out.println(request.appId + "," + request.partnerId + "," + request.prepayId + "," + request.packageValue + "," + request.nonceStr + "," + request.timeStamp + "," + request.sign);
			// Hands the signed order to WeChat; the outcome comes back as the
			// "org.lanvavo.college.wxpay.result" broadcast.
			msgApi.sendReq(request);
		}
	}

	private void doWhenPaySuccess() {
		// Web mode opens PaySuccessActivity with the return url. Arrive mode does nothing here.
		// Plain mode adds the bought coins to the balance on screen.
		if (from_web_cz) {
			Intent intent = new Intent(mContext, PaySuccessActivity.class);
			intent.putExtra("success", true);
			intent.putExtra("url", url);
			startActivity(intent);

		} else if (from_arrive_cz) {

		} else {
			ToastUtils.showLongToast(mContext, "支付成功!");
            double d=0;
            try {
                // Example: a shown balance of 12.5 and a package coin_num of 30 give 42.5 before
                // formatting. If either string fails to parse, the display and the cache are left
                // unchanged.
                double v = Double.parseDouble(pay_CoinGood.getCoin_num());
                d=Double.parseDouble(moneytxt.getText().toString());
                String s=BaseUtil.formatDouble3(v+d);
                moneytxt.setText(s);
                //记录到preference
                String key="coin_num_"+getCurrentUser().getId();
                Prefs.putString(mContext,key,s);

            }catch (NumberFormatException e){
            }

		}
	}

	private void doWhenPayFailed() {
		// Only web mode opens PaySuccessActivity, with success false and no url; arrive mode and
		// plain mode both get a toast.
		if (from_web_cz) {
			Intent intent = new Intent(mContext, PaySuccessActivity.class);
			intent.putExtra("success", false);
			startActivity(intent);
		} else {
			ToastUtils.showLongToast(mContext, "支付失败!");
		}

	}

	private void dealWithLogoutClick() {
		ToastUtils.showLongToast(mContext, "已取消支付!");
	}

	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any action other than this one is ignored.
			if (action.equals("org.lanvavo.college.wxpay.result")) {
				// Closes the "等待支付" dialog from dealWithWxOrderPay before any result is handled.
				cancelProgressDialog();
				// A missing extra defaults to -2, so it is treated as a cancel. Other codes fall
				// through silently once the dialog is closed.
				int arrcode = intent.getIntExtra("arrcode", -2);
				switch (arrcode) {
				case 0:// 成功
					doWhenPaySuccess();
					break;
				case -1:// 失败
					doWhenPayFailed();
					break;
				case -2:// 取消
					dealWithLogoutClick();
					break;

				default:
					break;
				}
			}

		}

	};

	/**
	 * Keeps a Context only for showing the pending-confirmation toast.
	 */
	private class AlipayHandler extends Handler {
		private static final int SDK_PAY_FLAG = 1;
		private Context context;

		public AlipayHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult2 = new PayResult((Map<String, String>) msg.obj);

				// Any status other than the three listed ones counts as a failure.
				String resultStatus = payResult2.getResultStatus();
				// “9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					doWhenPaySuccess();
				} else {
					// “6001”代表取消支付，“8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "6001")) {
						dealWithLogoutClick();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						doWhenPayFailed();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	private class AlipayThread extends Thread {
		/**
		 * This value must match AlipayHandler.SDK_PAY_FLAG, or handleMessage will ignore the
		 * result.
		 */
		private static final int SDK_PAY_FLAG = 1;
		private String orderInfo;

		private AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			// Built from the activity context, which the Alipay SDK uses to start its payment UI
			// from this worker thread.
			PayTask alipay = new PayTask(mContext);
			// 调用支付接口，获取支付结果
			Map<String, String> result = alipay.payV2(orderInfo, true);

			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			// Passes the raw result map back to the main thread, where AlipayHandler wraps it in
			// PayResult.
			alipayHandler.sendMessage(msg);
		}
	}

}
