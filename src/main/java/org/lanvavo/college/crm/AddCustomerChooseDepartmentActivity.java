/*
 * Lets the user pick a department of the current user's company, either to finish adding a CRM
 * customer or to assign a passed user to a department. getExras reads the mode and arguments from
 * the intent and loads the company group, onCreate builds the department rows from the local
 * database, and ChooseAdapter draws them. In add mode a tap sends the collected fields plus the
 * department to the server as request 435; a reply with errcode 0 shows a dialog that after 2.5
 * seconds closes earlier screens and opens CRMActivity. In choose mode a tap, optionally after a
 * confirm dialog, stores the department on the passed user, posts that user on EventBus and
 * finishes. Both dialogs share the dlg field.
 */
package org.lanvavo.college.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.DingAvatarView;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class AddCustomerChooseDepartmentActivity extends BaseActivity {

	private ImageButton back, right;
	private TextView title;
	/**
	 * Only the value "import_phones" changes behaviour: it selects the batch endpoint, which sends
	 * no company or user id.
	 */
	private String categary;
    /**
     * Holds whichever dialog was shown last; the success runnable and the confirm dialog's buttons
     * dismiss through it.
     */
    private AlertDialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The code after super.onCreate reads companyGroup, type and mRecyclerView, which only
        // getExras and findView assign, so those must have run by then; the layout is set first so
        // findView can find its views.
        setContentView(R.layout.activity_addcustomer_choose);
        super.onCreate(savedInstanceState);
        // In choose mode with a user passed, departments are looked up for that user's client id;
        // otherwise for the signed-in user.
        String users_id=(type==TYPE_CHOOSE&&uid!=null)?uid.getClient_id():getCurrentUser().getId();
        ArrayList<Group> groupList=getRealDepartmentFromAllGroups(users_id);
        ArrayList<Group> list1=new ArrayList<>();
        ArrayList<Group> list2=new ArrayList<>();
        HashMap<String,Group> map=new HashMap<>();
        for(Group group:groupList){
            // Without a company group, no departments are listed and the list stays empty.
            if(companyGroup==null)break;
            if(!group.getCompany_id().equals(companyGroup.getGroup_id()))continue;
            // Groups directly under the company are top-level departments (list1); all deeper
            // groups go to list2.
            if(group.getParent_id().equals(group.getCompany_id())) list1.add(group);else list2.add(group);
        }
        // Top-level departments are keyed by id, then each sub-group overwrites its parent's entry
        // with null. Example: A and B under company C, and A1 under A, give map {A: null, B: B},
        // so the rows become [B, A1] before the company is added.
        for(Group group:list1){
            map.put(group.getGroup_id(),group);
        }
        for(Group group:list2){
            map.put(group.getParent_id(),null);
        }
        // HashMap iteration order is unspecified, so the order of top-level rows is not stable. A
        // sub-group whose parent is not top-level adds a null entry that is simply skipped.
        Set<String> keys=map.keySet();
        for(String key:keys){
            Group group=map.get(key);
            if(group!=null)chooseDataList.add(group);
        }
        // Sub-departments follow the kept top-level ones in the order the database returned them.
        chooseDataList.addAll(list2);
        // In choose mode a passed groups list acts as a whitelist: rows whose group id is absent
        // from it are removed. A null list keeps every row.
        if(groups!=null&&type==TYPE_CHOOSE){
            for(Iterator<Group> iterator=chooseDataList.iterator();iterator.hasNext();){
                Group group=iterator.next();
                boolean chooesd=false;
                for(Group cgroup:groups){
                    if(!cgroup.getGroup_id().equals(group.getGroup_id()))continue;
                    chooesd=true;
                    break;
                }
                if(!chooesd)iterator.remove();
            }
        }
        // The company, when known, is always the first row, in both modes and even after filtering.
        if(companyGroup!=null)chooseDataList.add(0,companyGroup);
        // chooseDataList is the adapter's own data list, so filling it in place and notifying is
        // enough to show the rows.
        mRecyclerView.getAdapter().notifyDataSetChanged();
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
		back = (ImageButton) this.findViewById(R.id.button_title_left);
		right = (ImageButton) this.findViewById(R.id.button_title_right);
		title = (TextView) this.findViewById(R.id.text_title);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
	}

    private Group companyGroup;
	/**
	 * Form fields carried from the previous screen; in add mode they are extended with the
	 * department and signing data and sent as the request body.
	 */
	private HashMap<String, String> sendargs;
	public static final int TYPE_ADD=1;
    public static final int TYPE_CHOOSE=2;
    private int type;
    /**
     * The user being assigned in choose mode; its company field is overwritten with the chosen
     * group id.
     */
    private SimpleUser uid;
    private ArrayList<Group> groups;
	@Override
	protected void getExras() {

        categary = getIntent().getStringExtra("categary");
        sendargs = (HashMap<String, String>) getIntent().getSerializableExtra(
                "sendargs");
        // A missing extra means add mode.
        type=getIntent().getIntExtra("type",TYPE_ADD);
        // The company is always looked up for the signed-in user, even when departments are listed
        // for another user.
        companyGroup= GroupListDBClient.get(mContext).getCompany(getCurrentUser().getId());
        uid=getIntent().getParcelableExtra("uid");
        groups=getIntent().getParcelableArrayListExtra("groups");
	}

    private RecyclerView mRecyclerView;
    private List<Group> chooseDataList=new ArrayList<>();
	@Override
	protected void setListener() {
		title.setText(R.string.crm_choose_department);
        findViewById(R.id.title_bottom_line).setVisibility(View.GONE);
        findViewById(R.id.titlelay).setBackgroundColor(getResources().getColor(R.color.white));
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                finish();
				
			}
		});

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets chooseDataList by reference; onCreate later fills that same list.
        ChooseAdapter adapter=new ChooseAdapter(R.layout.listitem_avatar_name_oneline_img,chooseDataList);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Group group= (Group) adapter.getItem(position);
                // Rows with group type 2 cannot be picked; the adapter shows sel_img on exactly
                // these rows.
                if(group.getGroup_type()==2)return;
                if(TYPE_ADD==type){
                    doWhenChooseGroupAddDone(group);
                }else{
                    // A non-empty tips_msg means the choice must first be confirmed in a dialog.
                    String msg=getIntent().getStringExtra("tips_msg");
                    if(isNull(msg))
                    doWhenChooseDepartmentDone(group);
                    else
                        selone_tipsmsg(group,getIntent().getStringExtra("tips_msg"));
                }
            }
        });
	}

    private void doWhenChooseDepartmentDone(Group group){
        // Requires the uid extra, which only the choose-mode startAction supplies.
        uid.setcompany(group.getGroup_id());
        EventBus.getDefault().post(uid);
        finish();
    }

	private void doWhenChooseGroupAddDone(Group group) {
        // Both branches need sendargs, which only add-mode callers supply, and both reassign it to
        // the signed copy before sending under id 435.
        if("import_phones".equals(categary)){
            String addurl = this.addCRMWebService("enterprise/customer/batch_add");
            sendargs.put("department_id", group.getGroup_id());
            sendargs = BaseUtil.setCrmSignCommonData(mContext, sendargs);
            getDataFromServer(new HttpRequest(435, addurl, sendargs) {

                @Override
                public Object parse(JSONObject result) throws RequestException {

                    return new BaseResult(result);
                }
            });
        }else{
            String addurl = this.addCRMWebService("enterprise/customer/add");
            // companyGroup is non-null here, because without it onCreate leaves the list empty and
            // no row can be tapped.
            sendargs.put("company_id", companyGroup.getGroup_id());
            sendargs.put("department_id", group.getGroup_id());
            sendargs.put("user_id", getCurrentUser().getId());
            sendargs = BaseUtil.setCrmSignCommonData(mContext, sendargs);
            getDataFromServer(new HttpRequest(435, addurl, sendargs) {

                @Override
                public Object parse(JSONObject result) throws RequestException {

                    return new BaseResult(result);
                }
            });
        }
	}

	@Override
	protected void callBeforeDataBack(HttpRequest arg0) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest arg0) {
	
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerData(HttpRequest request, String result) {
		super.callBackForServerData(request, result);
		// Ids 389 and 435 share this handling; this class itself only sends 435.
		switch (request.getId()) {
			case 389:
			case 435: {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// Success requires an errcode field equal to 0; otherwise the server's msg, if
					// any, is shown as a long toast, and unparsable text is only logged.
					if(jsonObject.has("errcode")&&jsonObject.getInt("errcode")==0){
                        addCustomerSuccess();
					}else if(jsonObject.has("msg")){
						ToastUtils.showLongToast(this,jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    private Handler mHandler=new Handler();
    /**
     * Posted 2500 ms after the success dialog appears, it dismisses that dialog and leaves the
     * screen.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            dlg.dismiss();
            doWhenAddSuccess();
        }
    };
    //获取部门
    private ArrayList<Group> getRealDepartmentFromAllGroups(String sysuserid) {
        // Departments come from the signed-in user's group table and are then narrowed by
        // getJoinedGroups for the given user id.
        ArrayList<Group> depts = GroupListDBClient.get(mContext).selectDepartments(getCurrentUser().getId());
        depts = AllUserDBClient.get(mappContext, getCurrentUser().getId()).getJoinedGroups(getCurrentUser().getId(), sysuserid, depts);
        return depts;
    }

    private void addCustomerSuccess() {
        success_dialog(getString(R.string.success_add));
    }

    protected void success_dialog(String title){
        dlg = new AlertDialog.Builder(this, R.style.defdialog)
                .create();
        // A zero dim amount and no dismissal on outside touch leave the dialog to close only
        // through the delayed runnable.
        dlg.getWindow().setDimAmount(0);
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_add_success);
        TextView textView= (TextView) window.findViewById(R.id.title);
        textView.setText(title);
        mHandler.postDelayed(runnable,2500);
    }
    private void doWhenAddSuccess(){
        // count_before defaults to 1 when the extra is absent and is passed as a string.
        BaseUtil.CloseCountActivities(String.valueOf(getIntent().getIntExtra("count_before",1)));
        CRMActivity.startAction(mContext,null,mContext.getResources().getString(R.string.customer_company),"1","2","company");
    }
    class ChooseAdapter extends BaseQuickAdapter<Group,BaseViewHolder>{
        public ChooseAdapter(@LayoutRes int layoutResId, @Nullable List<Group> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, Group item) {
            ((DingAvatarView) holder.getView(R.id.appimg)).setAvatarInfo(item.getgroup_avatar(),item.getShort_nameOrNick_name(), item.getGroup_id());
            ((TextView) holder.getView(R.id.appname)).setText(item.getShort_nameOrNick_name());
            holder.getView(R.id.sel_img).setVisibility(item.getGroup_type()==2?View.VISIBLE:View.GONE);
            // The last row hides its divider; its position is found with indexOf, which scans the
            // list on each bind.
            holder.getView(R.id.bottomline).setVisibility(chooseDataList.indexOf(item)!=chooseDataList.size()-1?View.VISIBLE:View.GONE);
        }
    }
    protected void selone_tipsmsg( final Group group,String msg ) {
        dlg=new AlertDialog.Builder(this,R.style.defdialog).create();
        // Unlike the success dialog, this one closes on an outside touch, which leaves the choice
        // undone.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window=dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        TextView tv_msg= (TextView) window.findViewById(R.id.msg);
        // The dialog asks whether to assign msg to the user's nickname; the Chinese literals read
        // "assign to … ?", "Cancel" and "OK".
        String showMsg=msg+"分配给"+uid.getNickname()+"吗？";
        if(!isNull(showMsg))tv_msg.setText(showMsg);
        TextView tv_cancel=(TextView)window.findViewById(R.id.cancel);
        tv_cancel.setText("取消");
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        TextView tv_ok=(TextView)window.findViewById(R.id.ok);
        tv_ok.setText("确定");
        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before doWhenChooseDepartmentDone, which finishes the
                // activity.
                dlg.dismiss();
                doWhenChooseDepartmentDone(group);
            }
        });
    }
    public static void startAction(Activity mactivity,SimpleUser uid,ArrayList<Group> groups,String msg){
        // Choose mode: empty categary, no sendargs and a count of 0, so add-mode fields go unused.
        startAction(mactivity,"",null,TYPE_CHOOSE,uid,groups,0,msg);
    }
    public static void startAction(Activity mactivity, String categary, HashMap<String,String> sendArgs, int countBefore){
        // Add mode: no user and no whitelist, and an empty tips message through the seven-argument
        // overload.
        startAction(mactivity,categary,sendArgs,TYPE_ADD,null,null,countBefore);
    }
    public static void startAction(Activity mactivity, String categary, HashMap<String,String> sendArgs, int type,SimpleUser uid,ArrayList<Group> groups,int countBefore){
        startAction(mactivity,categary,sendArgs,type,uid,groups,countBefore,"");
    }
    /**
     * Every overload ends here; the extra keys must match those getExras and the click handler
     * read.
     */
    public static void startAction(Activity mactivity, String categary, HashMap<String,String> sendArgs, int type,SimpleUser uid,ArrayList<Group> groups,int countBefore,String msg){
        Intent intent = new Intent(mactivity,
                AddCustomerChooseDepartmentActivity.class)
                .putExtra("categary", categary).putExtra("sendargs",
                        sendArgs);
        intent.putExtra("type",type);
        intent.putExtra("uid",uid);
        intent.putExtra("groups",groups);
        intent.putExtra("count_before",countBefore);
        intent.putExtra("tips_msg",msg);
        mactivity.startActivity(intent);
    }
}
