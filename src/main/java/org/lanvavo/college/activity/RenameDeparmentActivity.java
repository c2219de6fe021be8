/*
 * Lets the user rename the departments of a group and hands the edited list back to the caller.
 * The list comes from the "departlist" extra or, when a "groupinfo" extra is given, from a
 * department-list request for that group. In both cases fillList binds it to
 * RenameDepartmentAdapter, which edits the names in place. Every exit goes through finish(), which
 * compares each name with the snapshot taken in getExras, puts blank names back and sends one save
 * request per changed department. The activity closes with RESULT_OK once every save has
 * succeeded; with no changes the back path closes at once, while the confirm button shows a toast
 * and stays open.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import org.lanvavo.college.adapter.RenameDepartmentAdapter;
import org.lanvavo.college.entity.Group;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

/**
 * 重命名部门
 * 
 */
public class RenameDeparmentActivity extends BaseActivity {
	
	private ProgressBar progressBar;
	private ImageButton left;
	private TextView title;
	private TextView emptyView;
	private Button savebtn;
	private ImageButton right;
	private ArrayList<Group> departlist=new ArrayList<>();
	private ArrayList<Group> oldDepartlist=new ArrayList<>();
	/**
	 * IDs of departments whose save request has been sent but not yet answered. The activity
	 * closes itself when callBackForServerSucess removes the last one.
	 */
	private ArrayList<String> changeDepartmentIDs=new ArrayList<>();
	private Group groupinfo;
	private AlertDialog dlg;
	private Group selGroup;
	private int selIndex;
	private XtomListView deparment_listview;
	private RenameDepartmentAdapter renameAdapter;
	/**
	 * False only while the confirm button's finish() runs, so saveChangedDepartments can tell a
	 * confirm with no changes (toast, stay open) from a plain exit (close). Both paths set it back
	 * to true.
	 */
	private boolean isSaveClick=true;

	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_renameparment);
		super.onCreate(arg0);
		// groupinfo is assigned only in getExras, so this check relies on super.onCreate having
		// run it. With a group, the list is loaded from the server and fillList runs when the
		// reply arrives.
		if (groupinfo!=null) {
			getDepartmentList(groupinfo);
		}else{
			fillList();
		}
	}

	private void fillList() {
		if (departlist!=null) {
			progressBar.setVisibility(View.GONE);
			renameAdapter = new RenameDepartmentAdapter(this, departlist);
			deparment_listview.setAdapter(renameAdapter);
			// Selects the first row half a second after the adapter is set, posted through a view
			// so it runs on the UI thread.
			savebtn.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					renameAdapter.setSelIndex(0);
				}
			}, 500);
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
	protected void findView() {
		left = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.title);
		right=(ImageButton) findViewById(R.id.button_title_right);
		deparment_listview = (XtomListView) findViewById(R.id.deparment_listview);
		deparment_listview.init();
		savebtn = (Button) findViewById(R.id.savebtn);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		emptyView = (TextView) findViewById(R.id.emptyview);
	}

	@Override
	protected void getExras() {
		departlist=mIntent.getParcelableArrayListExtra("departlist");
		groupinfo=getIntent().getParcelableExtra("groupinfo");
		// The old names are snapshotted for comparison on exit. The adapter edits the nicknames of
		// departlist's Groups in place, so each one is copied.
		if (departlist!=null) {
			for (Group g : departlist) {
				oldDepartlist.add(new Group(g.getGroup_id(), g.getNickname(), g.getGroup_usercode(), g.getgroup_avatar(), g.getShort_name(), g.getGroup_type()));
			}
		}
	}

	@Override
	protected void setListener() {
		title.setText("重命名");
		savebtn.setText("确定");
		deparment_listview.setEmptyView(emptyView);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RenameDeparmentActivity.this.finish();
			}
		});
		savebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing the flag marks this exit as a confirm: finish() then saves the changes,
				// or shows a toast and stays if nothing changed.
				isSaveClick=false;
				finish();
			}
		});
	}
	
		/**
		 * Confirmation dialog whose OK goes through the same finish() path, so saving and closing
		 * follow the usual checks.
		 */
		private void showRenamePop() {
			dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			dlg.setCanceledOnTouchOutside(true);
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.dialog_style); 
			window.setContentView(R.layout.dialog_my2);
			
			TextView msg=(TextView) window.findViewById(R.id.msg);
			msg.setText("确定保存此设置吗？");
			
			TextView cancel=(TextView) window.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
				}
			});
			TextView ok=(TextView) window.findViewById(R.id.ok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
					finish();
				}
			});
	}
	
	
	@Override
	public void finish() {
		// saveChangedDepartments is evaluated first on every call, so each attempt to close also
		// sends the saves. It returns true only when nothing is pending. For example, one renamed
		// department sends one request, returns false and keeps the activity open until the 337
		// reply closes it.
		if (saveChangedDepartments()&&isSaveClick) {
			super.finish();
		}else {
			isSaveClick=true;
		}
		
	}

	/**
	 * Compares names by index up to the snapshot's size, so entries of departlist past that size
	 * are not checked. A name edited to blank gets its old value back instead of being saved.
	 * Returns true when no save was sent.
	 */
	private boolean saveChangedDepartments() {
		changeDepartmentIDs.clear();
		for (int i = 0; i < oldDepartlist.size(); i++) {
			if (!oldDepartlist.get(i).getNickname().equals(departlist.get(i).getNickname())) {
				if (isNull(departlist.get(i).getNickname())) {
					departlist.get(i).setNickname(oldDepartlist.get(i).getNickname());
					renameAdapter.notifyDataSetChanged();
				}else{
					saveSelDepartmentName(departlist.get(i));
					changeDepartmentIDs.add(departlist.get(i).getGroup_id());
				}
			}
		}
		// On a confirm with nothing changed, isSaveClick is left false so finish() does not close;
		// in every other case the flag is reset here.
		if (changeDepartmentIDs.isEmpty()&&!isSaveClick) {
			ToastUtils.showLongToast(mContext, "部门名称没有变化");
		}else{
			isSaveClick=true;
		}
		return changeDepartmentIDs.isEmpty();
	}

	private void saveSelDepartmentName(Group selgroup) {
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=save_department");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", selgroup.getGroup_id());
		params.put("group_name", selgroup.getNickname());
		params.put("v", getVersionString());
		// The parent group's location goes with the save only when the "groupinfo" extra was given.
		if (groupinfo!=null) {
			params.put("lat", groupinfo.getlat());
			params.put("lng", groupinfo.getlng());
			params.put("location", groupinfo.getlocation());
		}

		// Request id 337 is matched in callBackForServerSucess. Each request carries one
		// department, so its workgroup_id param identifies which pending ID to drop.
		getDataFromServer(new HttpRequest(337, url,
				params) {
			@Override
			public Object parse(JSONObject httpResult)
					throws RequestException {
				return new MResult<BaseResult>(httpResult) {
					@Override
					public BaseResult parse(JSONObject result)
							throws RequestException {
						return new BaseResult(result);
					}
					
				};
			}
		});
	}

	private void getDepartmentList(Group selgroup) {
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_department_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("parent_id", selgroup.getGroup_id());
		params.put("v", getVersionString());
		// Request id 331; the reply's objects are parsed as Groups and replace the contents of
		// departlist.
		getDataFromServer(new HttpRequest(331, url,
				params) {
			@Override
			public Object parse(JSONObject httpResult)
					throws RequestException {
				return new MResult<Group>(httpResult) {
					@Override
					public Group parse(JSONObject result)
							throws RequestException {
						return new Group(result);
					}
					
				};
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
			BaseResult result) {
		switch (httpRequest.getId()) {
		case 331:
			MResult<Group> mResult=(MResult<Group>) result;
			if (departlist==null) {
				departlist=new ArrayList<>();
			}
			departlist.clear();
			departlist.addAll(mResult.getObjects());
			fillList();
			break;
		case 337:
			// Removes one occurrence of the acknowledged ID. super.finish is called directly
			// because the overridden finish() would compare the names with the unchanged snapshot
			// and send the saves again.
			changeDepartmentIDs.remove(httpRequest.getParams().get("workgroup_id"));
			if (changeDepartmentIDs.isEmpty()) {
				mIntent.putExtra("departlist", departlist);
				setResult(RESULT_OK, mIntent);
				super.finish();
			}
			break;
		
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
			BaseResult result) {
		// On failure the ID stays pending and the activity stays open; leaving again rebuilds the
		// pending set and resends every changed name.
		ToastUtils.showLongToast(getApplication(), result.getMsg());
	}
	
	public void showSoftInput(final EditText contentedit) {
		// Waits 200 ms before asking the input method to show the keyboard for the given field.
		contentedit.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) RenameDeparmentActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(contentedit, 0);
			}
		}, 200);
	}

}
