/*
 * Shows a titled placeholder screen while request 400 asks the server whether the current user has
 * the school label. Success or failure stores a per-user flag in Prefs. If the host is
 * SchoolHomePageActivity, it is then asked to switch fragments based on the result.
 */
package org.lanvavo.college.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SchoolHomePageActivity;
import org.lanvavo.college.entity.AcShow;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;

public class SchoolGetLabelFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and rootView is used only after it.
		setContentView(R.layout.fragment_getlabel);
		super.onCreate(savedInstanceState);
		TextView titleView = (TextView) rootView.findViewById(R.id.text_title);
		titleView.setText("\u6211\u7684\u8bfe\u5802");
		rootView.findViewById(R.id.button_title_left).setVisibility(View.GONE);
		rootView.findViewById(R.id.title_bottom_line).setVisibility(View.GONE);

		getHasLabel();
		// This button is hidden a few lines above, so the listener fires only if something makes
		// the button visible again.
		ImageButton btlift = (ImageButton) rootView.findViewById(R.id.button_title_left);
		btlift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
	}

	public void getHasLabel() {
		String url = addSysWebService("system_service.php?action=ac_show_tags_page");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("v", getVersionString());
		getDataFromServer(new HttpRequest(400, url, params) {
			@Override
			public Object parse(JSONObject jobject) throws RequestException {
				return new MResult<AcShow>(jobject) {
					@Override
					public AcShow parse(JSONObject jobject) throws RequestException {
						return new AcShow(jobject);
					}
				};
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 400:
			// The cast holds because request 400 is parsed as MResult of AcShow in getHasLabel.
			MResult<AcShow> mresult = (MResult<AcShow>) result;
			List<AcShow> objects = mresult.getObjects();
			// Only the first returned object is read; an empty list counts as not having the label.
			// An is_show of "0" marks the label as obtained.
			boolean ll = !objects.isEmpty() && "0".equals(objects.get(0).getIs_show());
			if (ll) {
				setLabel(true);
			} else {
				setLabel(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 400:
			setLabel(false);
			break;
		default:
			break;
		}
	}
	
	private void setLabel(boolean getLabel){
		// For user id "12" the key is "school_lable_12". The value is 1 when the label is held and
		// 2 otherwise, including when the request fails.
		String lable_key = "school_lable_"+getUser().getId();
		if(getLabel)
			Prefs.putInt(mappContext, lable_key, 1);
		else
			Prefs.putInt(mappContext, lable_key, 2);
		FragmentActivity ablity = getActivity();
		// isVisible() is passed through so the activity knows whether this fragment is currently
		// shown.
		if(ablity instanceof SchoolHomePageActivity){
			((SchoolHomePageActivity) ablity).switchSchoolFragment_label(this,getLabel,isVisible());
		}
	}
	/**
	 * The request hooks and the listener and view setup hooks do nothing here.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void findView() {

	}

}
