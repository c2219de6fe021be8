/*
 * Shows the user's remaining arrive-reminder count and a three-column grid of recharge packages,
 * then takes the user from choosing a package to paying for it. On start it shows the count cached
 * in Prefs and sends two requests, one for the current count and one for the package list. Raw
 * responses come back through callBackForServerData, and check only reveals the content once both
 * have been parsed. A tap on a package sets pay_CoinGood; the custom tile instead opens an amount
 * dialog that builds its own package. The pay button opens a payment-type dialog, which stores
 * rechargeType and creates the order, and parseRechargeArriveData then starts an Alipay thread,
 * sends a WeChat PayReq, or finishes at once for coin payment. Alipay results return through
 * AlipayHandler and WeChat results through a broadcast; both end in doWhenRechargeSuccess, which
 * adds the bought count, caches it, refreshes it from the server and shows a dialog that closes
 * itself.
 */
package org.lanvavo.college.messagearrive;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.alipay.PayResult;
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
 * ArriveMessageRechargeActivity
 * 到达提醒充值
 */

public class ArriveMessageRechargeActivity extends BaseCompatActivity implements View.OnClickListener {

    private TextView shuoming;
    private TextView shuominginfo, title2;
    private ImageButton back, back2;
    private Button right;
    private View moneylay, temp7, titlelay, common_titlelay;
    private TextView title, moneytxt, needtxt, hinttxt;
    private Button paybtn, paybtn2;
    private RecyclerView rechargePriceList;
    private ScrollView scrollView;
    private ImageView statusbar;
    private ProgressBar progressbar;
    /**
     * Adapter position of the highlighted price tile, or -1 when nothing is chosen.
     * PriceListAdapter compares it with each holder's layout position to pick the selected
     * background, and the pay button's touch listener checks it for -1.
     */
    private int sel_index = -1;
    private int current_page = 0;
    private AlertDialog dlg;
    /**
     * Packages shown in the grid, always ending with an entry whose id is "-1" that renders as the
     * custom-amount tile. The adapter is given this list in onCreate, so later updates change it
     * in place with clear and add instead of assigning a new list.
     */
    private ArrayList<CoinGood> coinGoods = new ArrayList<>();
    /**
     * Read from the launching intent in getExras. It switches to the alternate title bar and
     * paybtn2, asks for dark status bar icons, and makes the success dialog's runnable return the
     * new count to the caller and finish.
     */
    private boolean from_web_cz = false;
    private String url;
    private String price_icon;
    private DingCoin dingCoin;
    /**
     * Set once the count response (getted_money) and the package response (getted_list) have been
     * handled; check needs both before it hides the progress bar.
     */
    private boolean getted_money, getted_list;
    /**
     * The package being paid for. It is set by a grid tap or by the custom-amount dialog and
     * cleared when the custom tile is tapped. showPaySeldialog, dealWithArriveRechargeClick and
     * doWhenRechargeSuccess all dereference it, so it must be non-null by the time payment starts.
     */
    private CoinGood pay_CoinGood;
    private IWXAPI msgApi;
    /**
     * Payment type picked in the type dialog, stored before the order request goes out.
     * parseRechargeArriveData branches on it: 1 starts Alipay, 2 starts WeChat, and 3 treats the
     * order as already paid with in-app coins.
     */
    private int rechargeType = 3;
    /**
     * Locally tracked reminder count, mirrored into Prefs under a per-user key. It starts at 10,
     * the same fallback showArriveNumber uses when nothing is cached.
     */
    private int arriveNumber = 10;

    /**
     * Called by the custom-amount dialog. It wraps the entered price and count in a CoinGood with
     * id "0" so the rest of the payment path treats it like a grid package. The pay-type dialog is
     * then posted 200 ms later on the title view, so it opens after this callback has returned.
     */
    FragmentDialogRechargeArrive.PayListener payListener =
            new FragmentDialogRechargeArrive.PayListener() {
                @Override
                public void pay(double price, String coinNum) {
                    pay_CoinGood = new CoinGood("0", coinNum, price);
                    title.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPaySeldialog();
                        }
                    }, 200);
                }
            };

    /**
     * Records the chosen type before the order request, because the response handler reads
     * rechargeType rather than receiving the type with the response.
     */
    FragmentDialogArrivePaySelType.PaySelListener paySelListener =
            new FragmentDialogArrivePaySelType.PaySelListener() {
                @Override
                public void pay(int paySeldType) {
                    ArriveMessageRechargeActivity.this.rechargeType = paySeldType;
                    dealWithArriveRechargeClick(paySeldType);
                }
            };

    /**
     * The Handler is built with no looper argument while the activity is being constructed, so it
     * is tied to the main thread. AlipayThread's blocking result is therefore handled on the UI
     * thread, where toasts and views can be touched.
     */
    private AlipayHandler alipayHandler = new AlipayHandler(this);


    /**
     * 监听微信支付的广播
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receives the WeChat payment outcome sent under this action. It first cancels the
            // "等待支付" progress dialog that dealWithWxOrderPay left open.
            if (intent.getAction().equals("org.lanvavo.college.wxpay.result")) {
                cancelProgressDialog();
                // A missing "arrcode" extra defaults to -2 and is therefore reported as a
                // cancelled payment rather than a failure.
                switch (intent.getIntExtra("arrcode", -2)) {
                    case 0:
                        doWhenPaySuccess();
                        break;// 订单支付成功
                    case -1: //  订单未支付
                        doWhenPayFailed();
                        break;
                    case -2:
                        dealWithLogoutClick();
                        break;// 取消支付
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrive_recharge);

        // The status bar spacer image is resized to the height saved in Prefs. Any value of 0 or
        // below keeps the height from the layout. It relies on statusbar already being bound at
        // this point.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ViewGroup.LayoutParams layoutParams = statusbar.getLayoutParams();
            int statusBarHight = Prefs.getInt(mappContext, "statusBarHeight");
            if (statusBarHight > 0) {
                layoutParams.height = statusBarHight;
                statusbar.setLayoutParams(layoutParams);
            }
        }
        // In web mode the balance area, its description rows and the default title bar are hidden.
        // Paying goes through paybtn2 under the plain title bar, and the white strip behind the
        // status bar matches the dark icons set in setStatusBar.
        if (from_web_cz) {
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

        } else {
            titlelay.setVisibility(View.VISIBLE);
            common_titlelay.setVisibility(View.GONE);
        }

        // The cached count is shown immediately. The two requests that follow replace it and the
        // package list once their responses arrive.
        showArriveNumber();
        getMyArriveTimes();
        get_list();

        // Registered here and unregistered in onDestroy, so WeChat results are only received while
        // this activity exists.
        registerReceiver(resultReceiver, new IntentFilter("org.lanvavo.college.wxpay.result"));

        // Built-in packages, given as id, count and price; for example, the first shows "30次" and
        // "6元". parseTimesAndMoneyData clears and refills this same list when the server's
        // packages arrive.
        coinGoods = new ArrayList<>();
        coinGoods.add(new CoinGood("6", "30", 6.0));
        coinGoods.add(new CoinGood("50", "60", 12));
        coinGoods.add(new CoinGood("6", "250", 50));
        coinGoods.add(new CoinGood("6", "300", 60));
        coinGoods.add(new CoinGood("6", "440", 88));
        coinGoods.add(new CoinGood("6", "940", 188));
        // Sentinel entry with id "-1". The adapter draws it as the custom-amount tile, and the
        // click handler treats the last position as that tile.
        coinGoods.add(new CoinGood("-1", "", 0));

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        rechargePriceList.setLayoutManager(staggeredGridLayoutManager);
        PriceListAdapter adapter = new PriceListAdapter(R.layout.item_arrive_message_recharge_price,
                coinGoods);
        rechargePriceList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The highlight is drawn in convert from sel_index, so the whole adapter is
                // refreshed to move it to the new position.
                sel_index = position;
                rechargePriceList.getAdapter().notifyDataSetChanged();
                // The last position is the custom tile. With the seven built-in entries, position
                // 6 opens the amount dialog and disables both pay buttons until that dialog
                // supplies a package, while positions 0 to 5 select a fixed package.
                if (sel_index == coinGoods.size() - 1) {
                    paybtn.setEnabled(false);
                    paybtn2.setEnabled(false);
                    pay_CoinGood = null;
                    showbuydialog();
                } else {
                    paybtn.setEnabled(true);
                    paybtn2.setEnabled(true);
                    pay_CoinGood = coinGoods.get(position);
                }
            }
        });

        BaseUtil.setUmengEvent(mContext, "bida_yueyemian");
    }

    /**
     * 显示当前拥有的到达提醒次数
     */
    private void showArriveNumber() {
        // One cached count per user; for example, user id 42 uses the key "arrive_msg_num_42".
        String key = "arrive_msg_num_" + getCurrentUser().getId();
        String arriveNumberStr = Prefs.getString(mContext, key);
        // With nothing cached yet, the display falls back to 10 reminders.
        if (arriveNumberStr == null) {
            arriveNumberStr = "10";
        }
        // If the cached text is not a whole number, arriveNumber keeps its previous value, so the
        // screen shows the field's default of 10.
        try {
            arriveNumber = Integer.parseInt(arriveNumberStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        moneytxt.setText(String.valueOf(arriveNumber));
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

    private void getMyArriveTimes() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Request 468 asks for this user's count. Its raw response is routed by
        // callBackForServerData to parseArriveTimesData, which sets getted_money.
        params.put("uid", getCurrentUser().getId());
        params.put("v", getVersionString());
        getDataFromServer(new HttpRequest(468, "http://api.example/mustarriveorder/phone", params) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<DingCoin>(json) {

                    @Override
                    public DingCoin parse(JSONObject json) throws RequestException {
                        return new DingCoin(json);
                    }
                };
            }
        });
    }

    private void get_list() {
        // Request 464 fetches the package list and sends only the version. Its raw response is
        // parsed by parseTimesAndMoneyData.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", getVersionString());
        getDataFromServer(new HttpRequest(464, "http://api.example/mustarriveorder/times", params) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<CoinGood>(json) {

                    @Override
                    public CoinGood parse(JSONObject json) throws RequestException {
                        return new CoinGood(json);
                    }
                };
            }
        });
    }


    @Override
    public void callBackForServerData(HttpRequest request, String data) {
        // Routes the raw response text by request id: 464 holds the package list, 468 the reminder
        // count and 466 the order created by dealWithArriveRechargeClick.
        switch (request.getId()) {
            case 464:
                parseTimesAndMoneyData(data); //设置充值项目
                break;
            case 468:
                parseArriveTimesData(data);  //获取到达提醒次数
                break;
            case 466:
                parseRechargeArriveData(data);
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        // Handles the typed results built by each request's parse method. Ids 376 and 377 are the
        // order requests from dealWithWxpayLayoutClick and dealWithAlipayLayoutClick.
        switch (request.getId()) {
            case 464: {
                MResult<CoinGood> result1 = (MResult<CoinGood>) result;
                // The package request also sets the flag on this path, so the list can count as
                // loaded even if parseTimesAndMoneyData did not set it.
                getted_list = true;
                check();
                break;
            }
            case 376: //获取微信订单信息
                // Only the first parsed order is used; an empty result list would throw
                // IndexOutOfBoundsException from get(0).
                WxPayOrderInfo orderInfo = ((MResult<WxPayOrderInfo>) result).getObjects().get(0);
                dealWithWxOrderPay(orderInfo);
                break;
            case 377: //获取支付宝订单信息
                AlipayOrderInfo alipayOrderInfo = ((MResult<AlipayOrderInfo>) result).getObjects()
                        .get(0);
                // The Alipay call blocks, so it runs on a separate thread and reports back through
                // alipayHandler.
                AlipayThread alipayThread = new AlipayThread(alipayOrderInfo.getResult());
                alipayThread.start();
                break;
        }
    }

    private void check() {
        // The two responses may arrive in either order. For example, if the count arrives first,
        // the progress bar stays until the package list has also set its flag.
        if (getted_money && getted_list) {
            scrollView.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
            rechargePriceList.getAdapter().notifyDataSetChanged();
        }
    }

    private void showsel() {
        double needNum = 0;
        if (from_web_cz) {
            needNum = Double.parseDouble(price_icon);
        }
        double myCoinNum = Double.parseDouble(dingCoin.getCoin_num());
        double shortfall = needNum - myCoinNum;
        sel_index = -1;
        int t = 1;
        Iterator<CoinGood> iterator = coinGoods.iterator();
        while (iterator.hasNext()) {
            CoinGood good = iterator.next();
            switch (t) {
                case 1:
                    if (from_web_cz) {
                        if (sel_index <= 0 && good.getPrice() > shortfall) {
                            sel_index = R.id.num_lay_1;
                        }
                    }
                    break;
                case 2:
                    if (from_web_cz) {
                        if (sel_index <= 0 && good.getPrice() > shortfall) {
                            sel_index = R.id.num_lay_2;
                        }
                    }
                    break;
                case 3:
                    if (from_web_cz) {
                        if (sel_index <= 0 && good.getPrice() > shortfall) {
                            sel_index = R.id.num_lay_3;
                        }
                    }
                    break;
                case 4:
                    if (from_web_cz) {
                        if (sel_index <= 0 && good.getPrice() > shortfall) {
                            sel_index = R.id.num_lay_4;
                        }
                    }
                    break;
                case 5:
                    if (from_web_cz) {
                        if (sel_index <= 0 && good.getPrice() > shortfall) {
                            sel_index = R.id.num_lay_5;
                        }
                    }
                    break;
                case 6:
                    if (from_web_cz) {
                        if (sel_index <= 0 && good.getPrice() > shortfall) {
                            sel_index = R.id.num_lay_6;
                        }
                    }
                    break;
                case 7:
                    if (from_web_cz) {
                        if (sel_index <= 0 && good.getPrice() > shortfall) {
                            sel_index = R.id.num_lay_7;
                        }
                    }
                    break;
                case 8:
                    if (from_web_cz) {
                        if (sel_index <= 0 && good.getPrice() > shortfall) {
                            sel_index = R.id.num_lay_8;
                        }
                    }
                    break;
                case 9:
                    if (from_web_cz) {
                        if (sel_index <= 0 && good.getPrice() > shortfall) {
                            sel_index = R.id.num_lay_9;
                        }
                    }
                    break;
            }
            t++;
        }

        if (sel_index > 0) {
            View sel_v = find_view();
            if (from_web_cz) {
                sel_v.setBackgroundResource(R.drawable.bg_wallet_dicon_sel2);
            } else {
                sel_v.setBackgroundResource(R.drawable.bg_wallet_dicon_sel);
            }
            pay_CoinGood = find_coingood();

            paybtn.setEnabled(true);
            paybtn2.setEnabled(true);
        }

        if (from_web_cz && shortfall > 0) {
            StringBuilder sb = new StringBuilder("当前余额不足，还差");
            sb.append(BaseUtil
                    .formatDouble3(shortfall))
                    .append("盯点");
            needtxt.setText(sb.toString());
            needtxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        // Only the package list and the two order requests show the server's message on failure.
        // Failures of requests 466 and 468 produce no toast here.
        switch (request.getId()) {
            case 464:
            case 376:
            case 377:
                ToastUtils.showLongToast(mappContext, result.getMsg());
                break;
        }
    }

    @Override
    protected boolean onKeyBack() {
        // If FirstPageActivity is not in the activity stack, it is started before this screen
        // finishes, so backing out does not leave the task empty. Returning true marks the key as
        // handled.
        if (ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
            Intent intent = new Intent(mContext, FirstPageActivity.class);
            startActivity(intent);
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
        moneytxt = (TextView) findViewById(R.id.moneytxt);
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
        rechargePriceList = (RecyclerView) findViewById(R.id.recharge_price_list);
    }

    @Override
    protected void getExras() {
        // from_web_cz defaults to false when the extra is absent. price_icon and url stay null
        // unless the caller supplies them.
        from_web_cz = getIntent().getBooleanExtra("from_web_cz", false);
        price_icon = getIntent().getStringExtra("price_icon");
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        back2.setOnClickListener(this);
        paybtn.setOnClickListener(this);
        paybtn2.setOnClickListener(this);

        // Returning false lets the touch continue to the normal click handling. The toast only
        // adds a hint when an ACTION_UP comes in while no tile is selected.
        paybtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && sel_index == -1) {
                    ToastUtils.showLongToast(mContext, "请至少选择一项");
                }
                return false;
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // The waiting dialog covers only the WeChat and Alipay order requests (376 and 377).
        // callAfterDataBack closes it for the same ids.
        switch (request.getId()) {
            case 376:
            case 377:
                showProgressDialog("请稍候");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 376:
            case 377:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    protected void setStatusBar() {
        // From API 23, the status bar is made transparent and the layout is drawn behind it. Icons
        // are requested dark in web mode and light otherwise, through the base class's
        // setStatusBarDarkFont.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            int uiFlag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (from_web_cz) {
                uiFlag = setStatusBarDarkFont(uiFlag, true);
            } else {
                uiFlag = setStatusBarDarkFont(uiFlag, false);
            }
            getWindow().getDecorView().setSystemUiVisibility(uiFlag);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
            case R.id.button_title_left2:
                finish();
                break;
            // The right title button opens ArriveTradeListActivity.
            case R.id.button_title_right: {
                Intent intent = new Intent(this, ArriveTradeListActivity.class);
                startActivity(intent);
            }
            break;
            // Both pay buttons lead to the same pay-type dialog, which needs pay_CoinGood to be
            // set.
            case R.id.paybtn:
            case R.id.paybtn2:
                showPaySeldialog();
                break;
            case R.id.num_lay_qita: {
                int id = v.getId();
                if (id == R.id.num_lay_qita) {
                    paybtn.setEnabled(false);
                    paybtn2.setEnabled(false);
                    showbuydialog();
                }
                if (sel_index != id) {
                    View sel_v = find_view();
                    if (sel_v != null) {
                        sel_v.setBackgroundResource(R.drawable.bg_wallet_dicon);
                    }
                    sel_index = id;
                    if (from_web_cz) {
                        v.setBackgroundResource(R.drawable.bg_wallet_dicon_sel2);
                    } else {
                        v.setBackgroundResource(R.drawable.bg_wallet_dicon_sel);
                    }
                    if (id != R.id.num_lay_qita) {
                        pay_CoinGood = find_coingood();
                        paybtn.setEnabled(true);
                        paybtn2.setEnabled(true);
                    }
                }
            }
            break;
        }
    }

    private View find_view() {
        View sel_v = null;
        switch (sel_index) {

        }
        return sel_v;
    }

    private CoinGood find_coingood() {
        CoinGood coinGood = null;
        switch (sel_index) {
            case R.id.num_lay_9:
                coinGood = coinGoods.get(8);
                break;
        }
        return coinGood;
    }

    /**
     * Opens the custom-amount dialog. Its result comes back through payListener, which opens the
     * pay-type dialog in turn.
     */
    private void showbuydialog() {
        FragmentDialogRechargeArrive fragment = new FragmentDialogRechargeArrive();
        fragment.show(getSupportFragmentManager(), "ShareDialogFragment");
        fragment.setPaylistener(payListener);
    }

    private void showPaySeldialog() {
        FragmentDialogArrivePaySelType fragmentDialogArrivePaySelType = new FragmentDialogArrivePaySelType();
        Bundle bundle = new Bundle();
        // The price is passed to the dialog as text formatted by BaseUtil.formatXiaoshu1wei, the
        // same formatting dealWithArriveRechargeClick later sends as "money".
        bundle.putString("money", BaseUtil.formatXiaoshu1wei(pay_CoinGood.getPrice()));
        fragmentDialogArrivePaySelType.setArguments(bundle);
        fragmentDialogArrivePaySelType.show(getSupportFragmentManager(),
                "paySelTypeDialogFragment");
        fragmentDialogArrivePaySelType.setPaySelListener(paySelListener);
    }

    private void dealWithOkClick(int index) {
        if (index == 2) {
            //微信支付
            msgApi = WXAPIFactory.createWXAPI(this, null);
            dealWithWxpayLayoutClick();
        } else if (index == 1) {
            //支付宝支付
            dealWithAlipayLayoutClick();
        }
    }

    //充值到达提醒
    private void dealWithArriveRechargeClick(int paySel) {
        // Creates the reminder order as request 466, sending the user id, the version, the chosen
        // pay type and the package price. parseRechargeArriveData reads the response and uses
        // rechargeType to decide how to pay it.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", getCurrentUser().getId());
        params.put("v", getVersionString());
        params.put("paytype", String.valueOf(paySel));
        params.put("devicetype", "2");
        params.put("money",
                BaseUtil.formatXiaoshu1wei(pay_CoinGood.getPrice()));
        getDataFromServer(new HttpRequest(466,
                "http://api.example/mustarriveorder/add",
                params) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<WxPayOrderInfo>(json) {
                    @Override
                    public WxPayOrderInfo parse(JSONObject json) throws RequestException {
                        return new WxPayOrderInfo(json);
                    }
                };
            }
        });
    }

    /**
     * Requests a WeChat order for the selected package from the system service as request 376. The
     * first returned order goes to dealWithWxOrderPay.
     */
    private void dealWithWxpayLayoutClick() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("v", getVersionString());
        params.put("coin_goods_id", pay_CoinGood.getId());
        params.put("coin_num", pay_CoinGood.getCoin_num());
        getDataFromServer(new HttpRequest(376,
                addSysWebService("system_service.php?action=add_wx_order"),
                params) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<WxPayOrderInfo>(json) {
                    @Override
                    public WxPayOrderInfo parse(JSONObject json) throws RequestException {
                        return new WxPayOrderInfo(json);
                    }
                };
            }
        });
    }

    /**
     * Requests an Alipay order for the selected package as request 377. The order string is handed
     * to AlipayThread in callBackForServerSucess.
     */
    private void dealWithAlipayLayoutClick() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("v", getVersionString());
        params.put("coin_goods_id", pay_CoinGood.getId());
        params.put("coin_num", pay_CoinGood.getCoin_num());
        getDataFromServer(new HttpRequest(377,
                addSysWebService("system_service.php?action=add_ali_order"),
                params) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<AlipayOrderInfo>(json) {
                    @Override
                    public AlipayOrderInfo parse(JSONObject json) throws RequestException {
                        return new AlipayOrderInfo(json);
                    }
                };
            }
        });
    }

    //微信支付
    private void dealWithWxOrderPay(WxPayOrderInfo orderInfo) {
        PayReq request;
        boolean flag;
        // msgApi must already have been created by the caller. If registering the app id from the
        // order fails, the method only logs and returns, and no waiting dialog is shown.
        flag = msgApi.registerApp(orderInfo.getAppid());
        if (!flag) {
            log_w("--registerApp失败");
            return;
        }

        request = new PayReq();
        // This waiting dialog stays open until resultReceiver gets the payment broadcast and
        // cancels it.
        showProgressDialog("等待支付");
        request.appId = orderInfo.getAppid();
        request.partnerId = orderInfo.getPartid();
        request.prepayId = orderInfo.getPrepayid();
        request.packageValue = orderInfo.getPackageName();
        request.nonceStr = orderInfo.getNoncestr();
        request.timeStamp = orderInfo.getTimestamp();
        request.sign = orderInfo.getSign();
        System.out.println(request.appId + "," + request.partnerId + "," + request.prepayId + "," +
                request.packageValue + "," + request.nonceStr + "," + request.timeStamp + "," +
                request.sign);
        // Hands the filled request to the WeChat client. The outcome arrives later as the
        // "org.lanvavo.college.wxpay.result" broadcast, not as a return value.
        msgApi.sendReq(request);
    }

    /**
     * 支付成功后的处理
     */
    private void doWhenPaySuccess() {
        // Both Alipay and WeChat success paths end here, so the count is raised by the package in
        // pay_CoinGood.
        doWhenRechargeSuccess("支付成功!");
    }

    // 支付失败后的处理
    private void doWhenPayFailed() {
        ToastUtils.showLongToast(mContext, "支付失败!");
    }

    // 取消支付后的处理
    private void dealWithLogoutClick() {
        ToastUtils.showLongToast(mContext, "已取消支付!");
    }


    /**
     * Turns the Alipay result map into user feedback on the main thread. It only handles messages
     * whose what is SDK_PAY_FLAG, the value AlipayThread sets.
     */
    private class AlipayHandler extends Handler {
        /**
         * 支付宝支付标识
         */
        private static final int SDK_PAY_FLAG = 1;

        private Context context;

        public AlipayHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    PayResult payResult = new PayResult(result);
                    String resultMsg = payResult.getResultStatus();
                    // The status is compared as text: "9000" counts as success, "6001" as
                    // cancelled, and "8000" only shows a short toast without changing the count.
                    // Any other status is reported as a failure.
                    if (TextUtils.equals(resultMsg, "9000")) {
                        // 支付成功
                        doWhenPaySuccess();
                    } else if (TextUtils.equals(resultMsg, "6001")) {
                        // 用户中途取消
                        dealWithLogoutClick();
                    } else if (TextUtils.equals(resultMsg, "8000")) {
                        //支付结果确认中
                        Toast.makeText(context, "支付结果确认中", Toast
                                .LENGTH_SHORT).show();
                    } else {
                        // 其它错误
                        doWhenPayFailed();
                    }
                }
            }
        }
    }

    /**
     * Runs the blocking PayTask.payV2 call off the main thread with the order string from the
     * server, then posts the result map to alipayHandler.
     */
    private class AlipayThread extends Thread {
        /**
         * 支付宝支付标识
         */
        private static final int SDK_PAY_FLAG = 1;

        private String orderInfo;

        private AlipayThread(String info) {
            orderInfo = info;
        }

        @Override
        public void run() {
            PayTask payTask = new PayTask(mContext);
            Map<String, String> result = payTask.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            alipayHandler.sendMessage(msg);
        }
    }

    /**
     * Draws each package tile and its selection state from sel_index. Because the selection is not
     * stored in the items, a change of selection needs a full notifyDataSetChanged.
     */
    class PriceListAdapter extends BaseQuickAdapter<CoinGood, BaseViewHolder> {


        public PriceListAdapter(@LayoutRes int layoutResId, @Nullable List<CoinGood> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CoinGood item) {
            TextView arriveCount = helper.getView(R.id.arrive_count);
            TextView money = helper.getView(R.id.arrive_money);
            TextView other = helper.getView(R.id.other_price);
            // The sentinel entry shows only the custom-amount label and hides the count and price.
            if ("-1".equals(item.getId())) {
                other.setVisibility(View.VISIBLE);
                arriveCount.setVisibility(View.GONE);
                money.setVisibility(View.GONE);
            } else {
                other.setVisibility(View.GONE);
                arriveCount.setVisibility(View.VISIBLE);
                money.setVisibility(View.VISIBLE);
                arriveCount.setText(item.getCoin_num() + "次");
                // The price is cast to int for display, so a price of 12.5 would show as "12元".
                money.setText((int) item.getPrice() + "元");
            }
            View itemLayout = helper.getView(R.id.item_layout);
            // The tile is highlighted when its layout position equals sel_index, so the -1 default
            // highlights nothing.
            itemLayout.setBackgroundResource(sel_index == helper.getLayoutPosition() ? R.drawable
                    .bg_wallet_dicon_sel : R.drawable.bg_wallet_dicon);
        }
    }

    /**
     * 解析充值项目列表
     */
    private void parseTimesAndMoneyData(final String data) {
        try {
            JSONObject object = new JSONObject(data);
            int code = object.getInt("errcode");
            if (code == 0) { // 请求数据成功
                if (object.has("data") && (object.get("data") instanceof JSONArray)) {
                    JSONArray jsonArray = object.getJSONArray("data");
                    // The package list is only replaced when errcode is 0 and "data" is a JSON
                    // array. Any other shape leaves the current list in place and getted_list
                    // unset by this method.
                    coinGoods.clear();
                    // Parsing stops at the first malformed item but keeps the items already added.
                    // For example, if the third item has a non-numeric "money", only the first two
                    // remain before the custom tile.
                    try {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject arrItem = jsonArray.getJSONObject(i);
                            coinGoods.add(new CoinGood(arrItem.getString("id"),
                                    arrItem.getString("times"),
                                    Double.parseDouble(arrItem.getString("money"))));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The custom-amount tile is appended again after the server items, which keeps
                    // it as the last position the click handler expects.
                    coinGoods.add(new CoinGood("-1", "", 0));
                    getted_list = true;
                    check();
                }
            } else {
                // On a non-zero errcode the error text is read from "data" here, unlike
                // parseRechargeArriveData, which reads "msg".
                String err = "请求失败";
                if (object.has("data")) {
                    err = object.getString("data");
                }
                ToastUtils.showLongToast(this, err);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseRechargeArriveData(final String data) {
        try {
            JSONObject object = new JSONObject(data);
            int code = object.getInt("errcode");
            if (code == 0) { // 请求数据成功
                // "data" may be a single object or an array, and for an array only its first
                // element is used. dataObject stays null when "data" is any other type.
                JSONObject dataObject = null;
                if (object.has("data") && (object.get("data") instanceof JSONObject)) {
                    dataObject = object.getJSONObject("data");
                } else if (object.has("data") && (object.get("data") instanceof JSONArray)) {
                    dataObject = object.getJSONArray("data").getJSONObject(0);
                }
                if (object.has("data")) {
                    // How the order is paid depends on the type chosen earlier. Alipay and WeChat
                    // start the external payment, whose results arrive asynchronously, while coin
                    // payment finishes here using the server's "msg" if present.
                    switch (rechargeType) {
                        case 1://支付宝
                            AlipayOrderInfo alipayOrderInfo = new AlipayOrderInfo(dataObject);
                            AlipayThread alipayThread = new AlipayThread(alipayOrderInfo.getResult());
                            alipayThread.start();
                            break;
                        case 2://微信
                            msgApi = WXAPIFactory.createWXAPI(this, null);
                            WxPayOrderInfo wxPayOrderInfo = new WxPayOrderInfo(dataObject);
                            dealWithWxOrderPay(wxPayOrderInfo);
                            break;
                        case 3://站内币 直接支付
                            String msg = "充值成功";
                            if (object.has("msg")) {
                                msg = object.getString("msg");
                            }
                            doWhenRechargeSuccess(msg);
                            break;
                    }
                }
                if (3 == rechargeType) {
                    doWhenRechargeSuccess("支付成功!");
                }
            } else {
                String err = "请求失败";
                if (object.has("msg")) {
                    err = object.getString("msg");
                }
                ToastUtils.showLongToast(this, err);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 充值成功之后的处理
     */
    private void doWhenRechargeSuccess(String msg) {
        // pay_CoinGood must still be set and its count must be a whole number, or Integer.parseInt
        // throws. For example, 10 reminders plus a "30" package gives 40, which is shown and
        // cached at once.
        arriveNumber += Integer.parseInt(pay_CoinGood.getCoin_num());
        moneytxt.setText(String.valueOf(arriveNumber));
        String key = "arrive_msg_num_" + getCurrentUser().getId();
        Prefs.putString(mContext, key, String.valueOf(arriveNumber));
        // The locally added count is then refreshed from the server through request 468, and
        // parseArriveTimesData overwrites the display and the cache with the server's total.
        getMyArriveTimes();
        success_dialog(mContext, msg);
    }

    /**
     * 获取到达提醒次数
     */
    private void parseArriveTimesData(final String data) {
        try {
            JSONObject object = new JSONObject(data);
            int code = object.getInt("errcode");
            if (code == 0) { // 请求数据成功
                if (object.has("data")) {
                    // When errcode is 0, "data" must be an object holding "times"; otherwise
                    // getJSONObject throws and is caught below, and getted_money stays unset.
                    JSONObject dataObject = object.getJSONObject("data");
                    String timesString = dataObject.getString("times");//到达提醒总次数
                    try {
                        // The text is shown before it is parsed. A non-numeric value such as "n/a"
                        // stays on screen while arriveNumber and the cached value keep their old
                        // contents.
                        moneytxt.setText(timesString);
                        String key = "arrive_msg_num_" + getCurrentUser().getId();
                        arriveNumber = Integer.parseInt(timesString);
                        Prefs.putString(mContext, key, timesString);
                    } catch (NumberFormatException nfe) {

                    }

                }
                // The flag is set whenever errcode is 0, even if "data" is absent, so a successful
                // but empty response still lets check finish loading.
                getted_money = true;
                check();
            } else {
                String err = "请求失败";
                if (object.has("data")) {
                    err = object.getString("data");
                }
                ToastUtils.showLongToast(this, err);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs 1.5 seconds after the success dialog opens and dismisses it. In web mode it also
     * returns the updated count under "number" with RESULT_OK and closes the screen; otherwise the
     * screen stays open.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
            }
            if (from_web_cz) {

                Intent intent = new Intent();
                intent.putExtra("number", arriveNumber);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    public void success_dialog(Context context, String text) {
        // The dialog cannot be closed by tapping outside. Its custom content is placed on the
        // window after show(), and the given text is written into that layout's title view.
        dlg = new AlertDialog.Builder(context, R.style.defdialog).create();

        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style); //添加动画
        window.setContentView(R.layout.dialog_add_success);
        TextView textView = (TextView) window.findViewById(R.id.title);
        textView.setText(text);

        // The same runnable instance is posted each time, and it closes whichever dialog dlg holds
        // when it runs.
        textView.postDelayed(runnable, 1500);
    }
}
