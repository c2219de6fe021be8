/*
 * Lists three ways of adding a customer: scanning a card, bulk-importing phone contacts, or
 * entering one by hand. A tap starts the matching screen. The rows are ChooseEntity items bound by
 * ChooseAdapter, and each tap dispatches on the item's type. Every route forwards the company
 * group and category read from the launching intent, plus count_before incremented by one.
 */
package org.lanvavo.college.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.OcrActivity;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.http.HttpRequest;

/**
 * 添加客户选择
 *
 */
public class AddCustomerChooseActivity extends BaseActivity {
	private ImageButton back,right;
	private TextView title;
	private RecyclerView mRecyclerView;
	/**
	 * Built fresh in setListener and handed to ChooseAdapter; the adapter reads from it by
	 * position.
	 */
	private List<ChooseEntity> chooseDataList;
	/**
	 * Category from the intent, forwarded unchanged to every add route.
	 */
	private String categary;
	/**
	 * 扫名片
	 */
	public static final int TYPE_SCAN = 1;
	/**
	 * 批量导入手机联系人
	 */
	public static final int TYPE_IMPORT = 2;
	/**
	 * 手动添加
	 */
	public static final int TYPE_HANDED = 3;
	private Group companyGroup;
	
	/**
	 * countBefor is stored as count_before. Each route started from this screen passes it on
	 * incremented by one.
	 */
	public static void startAction(Activity activity,Group group, String category, int countBefor){
		Intent intent = new Intent(activity, AddCustomerChooseActivity.class);
		intent.putExtra("categary", category);
		intent.putExtra("groupinfo",group);
		intent.putExtra("count_before", countBefor);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// As in the other CRM screens, the layout is set before super.onCreate, because findView
		// looks up views from it.
		setContentView(R.layout.activity_addcustomer_choose);
		super.onCreate(savedInstanceState);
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
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mRecyclerView = (RecyclerView) findViewById(R.id.rv);
	}
	
	@Override
	protected void getExras() {
		categary = getIntent().getStringExtra("categary");
		companyGroup = mIntent.getParcelableExtra("groupinfo");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.add_customer);
		findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
		findViewById(R.id.titlelay).setBackgroundColor(getResources().getColor(R.color.white));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		chooseDataList = new ArrayList<>();
		// Order matters: rows show top to bottom in this order, and ChooseAdapter hides the
		// divider only on TYPE_HANDED, which is added last.
		chooseDataList.add(new ChooseEntity(TYPE_SCAN,R.drawable.crm_add_scan_v3,"扫名片"));
		chooseDataList.add(new ChooseEntity(TYPE_IMPORT,R.drawable.crm_add_phone_v3,"批量导入手机联系人"));
		chooseDataList.add(new ChooseEntity(TYPE_HANDED,R.drawable.crm_add_hand_v3,"手动添加"));
			
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		final ChooseAdapter adapter = new ChooseAdapter(R.layout.listitem_img_name_oneline, chooseDataList);
		mRecyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Dispatch is by the entity's type, not by its position, so reordering the list
				// keeps each route intact.
				ChooseEntity data = (ChooseEntity) adapter.getItem(position);
				switch (data.getType()) {
				case TYPE_IMPORT:
					BaseUtil.setUmengEvent(mappContext, "crm_addcustomer_phone");
					// count_before defaults to 1 when missing, so a launch without it forwards 2,
					// and a launch with 3 forwards 4.
					AddPhoneToCustomerActivity.startAction(mContext, companyGroup, categary, true,getIntent().getIntExtra("count_before",1)+1);
					break;
				case TYPE_SCAN:
					// Scanning is started with a plain intent. Its extra keys "category",
					// "groupinfo" and "count_before" must match what OcrActivity reads.
					Intent intent = new Intent(mContext,OcrActivity.class);
					intent.putExtra("groupinfo",companyGroup);
					intent.putExtra("category",categary);
					intent.putExtra("count_before",getIntent().getIntExtra("count_before",1)+1);
					startActivity(intent);
					break;
				case TYPE_HANDED:
					BaseUtil.setUmengEvent(mappContext, "crm_addcustomer_hand_movement");
					// Hand entry passes an empty entrance string, so no caller tag reaches
					// CRMActivity from this route.
					CRMActivity.startAction(mContext, companyGroup, getResources().getString(R.string.add_customer), "",  "1",  categary,getIntent().getIntExtra("count_before",1)+1);
					break;
				}
			}
		});

	}

	@Override
	public void callBackForServerData(HttpRequest request, String response) {
		super.callBackForServerData(request, response);
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}
	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One row of the list: type selects the route in the click handler, resid is the icon
	 * drawable, and title is the label shown.
	 */
	class ChooseEntity{
		int type;
		int resid;
		String title;

		public ChooseEntity(int type,int resid, String title) {
			this.type = type;
			this.resid = resid;
			this.title = title;
		}

		public int getType() {
			return type;
		}

		public int getResid() {
			return resid;
		}

		public String getTitle() {
			return title;
		}
	}

	/**
	 * Binds each ChooseEntity to the one-line icon-and-name item layout.
	 */
	class ChooseAdapter extends BaseQuickAdapter<ChooseEntity,BaseViewHolder>{
		public ChooseAdapter(@LayoutRes int layoutResId, @Nullable List<ChooseEntity> data) {
			super(layoutResId, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, ChooseEntity item) {
			((ImageView)helper.getView(R.id.appimg)).setImageResource(item.getResid());
			((TextView)helper.getView(R.id.appname)).setText(item.getTitle());
			// The divider under a row is hidden only for hand entry, the last row, so the list
			// does not end with a line.
			helper.getView(R.id.bottomline).setVisibility(TYPE_HANDED == item.getType() ? View.GONE : View.VISIBLE);
		}
	}
}
