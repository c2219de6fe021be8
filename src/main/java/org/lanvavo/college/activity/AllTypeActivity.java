/*
 * Picker screen that lists types from a JSON string passed as the "data" extra and returns the
 * chosen one to the caller. onCreate reads the title, the preselected type_key from selected_info
 * and the all_types array, turning each element into an AllType for the adapter, which tracks the
 * selection. Leaving by the back key or the title's left button returns RESULT_OK with type_key
 * and type_value from the adapter, or empty strings when nothing is selected or no list was built.
 * The JSON helpers accept nested values either as real objects and arrays or as strings holding
 * them.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.AllTypeAdapter;
import org.lanvavo.college.entity.AllType;

import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

public class AllTypeActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private Button right;
	private ImageButton back;
	private XtomListView listview;
	private String data;
	private AllTypeAdapter allTypeAdapter;
	
	
	@Override
	protected void callBeforeDataBack(HttpRequest what) {
		
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest what, BaseResult result) {
		
	}
	
	@Override
	public void callBackForServerFailed(HttpRequest what, BaseResult result) {
		
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest what) {

	}

	/**
	 * Appends one AllType per element; a JSONException ends the loop but keeps the entries already
	 * added, so a non-object at index 2 leaves two entries.
	 */
	public void add(ArrayList<AllType> list,JSONArray array){
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object=array.getJSONObject(i);
				String type_key=get(object, "type_key");
				String type_value=get(object, "type_value");
				list.add(new AllType(type_key, type_value));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the same result as the title's left button, so the caller always gets RESULT_OK with
	 * both keys present.
	 */
	@Override
	protected boolean onKeyBack() {
		Intent intent = new Intent();
		// With no adapter, because data was empty or had no all_types array, empty strings are
		// returned.
		if (null != allTypeAdapter) {
			AllType allType = allTypeAdapter.getAllType();
			if (null == allType) {
				intent.putExtra("type_key", "");
				intent.putExtra("type_value", "");
			} else {
				String type_key = allType.getType_key();
				String type_value = allType.getType_value();
				intent.putExtra("type_key", type_key);
				intent.putExtra("type_value", type_value);
			}
		}else{
			intent.putExtra("type_key", "");
			intent.putExtra("type_value", "");
		}
		
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}
	
	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back=(ImageButton) findViewById(R.id.button_title_left);
		right=(Button) findViewById(R.id.button_title_right);
		title=(TextView) findViewById(R.id.text_title);
		listview=(XtomListView) findViewById(R.id.listview);
		listview.init();
	}

	@Override
	protected void getExras() {
		data=getIntent().getStringExtra("data");
	}

	@Override
	protected void setListener() {
		right.setVisibility(View.GONE);
		back.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The code below reads data and the views without calling getExras or findView itself, so
		// these must already have run inside super.onCreate.
		setContentView(R.layout.activity_alltype);
		super.onCreate(savedInstanceState);
		
		// With no data the list stays empty and the title keeps its layout text.
		if (!isNull(data)) {
			ArrayList<AllType> all_types = new ArrayList<AllType>();
			try {
				JSONObject jsonObject = new JSONObject(data);
				
				String title_=get(jsonObject, "title");
				if (!isNull(title_)) {
					this.title.setText(title_);
				} else {
					this.title.setText("");
				}
				JSONObject selected_info = getJSONObject(jsonObject,"selected_info");
				// Stays empty when selected_info is missing, so the adapter gets no preselected
				// key.
				String select_type = "";
				if (selected_info != null) {
					select_type=get(selected_info, "type_key");
				}
				JSONArray alltype = getJSONArray(jsonObject, "all_types");
				// Without an all_types array no adapter is created, so leaving returns empty
				// strings.
				if (alltype !=null) {
					add(all_types, alltype);
					allTypeAdapter = new AllTypeAdapter(this,select_type,all_types);
					listview.setAdapter(allTypeAdapter);
				}
				
			} catch (JSONException e) {
				// A malformed data string is only logged, leaving the list empty.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns "" for both a missing key and a JSON null, so callers never receive null.
	 */
	protected String get(JSONObject jsonobj, String key) throws JSONException {
		return (!jsonobj.isNull(key)) ? jsonobj.getString(key) : "";
	}

	/**
	 * Returns the value when it is already an object, parses it when it is a string starting with
	 * "{" and ending with "}", and returns null otherwise or on a parse error.
	 */
	public JSONObject getJSONObject(final JSONObject jo, final String key) {
		JSONObject result = null;
		try {
			if (jo.has(key)) {
				final Object tmp = jo.get(key);
				result = (JSONObject) ((tmp instanceof JSONObject) ? tmp : null);
				if (tmp instanceof String) {
					String tmp2 = (String) tmp;
					if (tmp2.startsWith("{") && tmp2.endsWith("}")) {
						result = new JSONObject(tmp2);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same rules for arrays with square brackets; a number or a string such as "abc" gives null.
	 */
	public JSONArray getJSONArray(final JSONObject jo, final String key) {
		JSONArray result = null;
		try {
			if (jo.has(key)) {
				final Object tmp = jo.get(key);
				result = (JSONArray) ((tmp instanceof JSONArray) ? tmp : null);
				if (tmp instanceof String) {
					String tmp2 = (String) tmp;
					if (tmp2.startsWith("[") && tmp2.endsWith("]")) {
						result = new JSONArray(tmp2);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			// Builds the same result as onKeyBack; the two paths must stay in step.
			Intent intent = new Intent();
			if (null != allTypeAdapter) {
				AllType allType = allTypeAdapter.getAllType();
				if (null == allType) {
					intent.putExtra("type_key", "");
					intent.putExtra("type_value", "");
				} else {
					String type_key = allType.getType_key();
					String type_value = allType.getType_value();
					intent.putExtra("type_key", type_key);
					intent.putExtra("type_value", type_value);
				}
			}else{
				intent.putExtra("type_key", "");
				intent.putExtra("type_value", "");
			}
			
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
}
