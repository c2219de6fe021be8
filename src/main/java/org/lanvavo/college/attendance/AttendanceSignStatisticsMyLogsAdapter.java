/*
 * Lists one member's attendance records. The first row also shows a header with the member's name,
 * avatar and record total. Every row shows time, type, status, date, an optional address,
 * approval, remark and a horizontal photo strip. A null or empty list yields one placeholder row,
 * whose message depends on the value given to setDataType. Tapping a photo builds an image list
 * from the row's photo JSON and opens the host BaseActivity's picture viewer, which is why the
 * context must be a BaseActivity. The caller sets user data, type and list through the setters,
 * then notifies the adapter.
 */
package org.lanvavo.college.attendance;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.PictureAdapter3;
import org.lanvavo.college.view.DingAvatarView;

public class AttendanceSignStatisticsMyLogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static final int VIEW_TYPE_EMPTY = 0;
	public static final int VIEW_TYPE_ITEM = 1;

	private List<AttendanceSignStatisticsEntity> allRulesList;
	private BaseActivity activity;
	private String userName;
	private String userAvatar;
	private int userId;
	/**
	 * Chooses the placeholder message. Values 1 to 5 pick a specific text, and any other value
	 * keeps the general one.
	 */
	private int type;


	public AttendanceSignStatisticsMyLogsAdapter(Context context) {
		super();
		// The cast throws ClassCastException at construction if the context is not a BaseActivity.
		activity = (BaseActivity) context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == VIEW_TYPE_EMPTY) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attsign_statistics_emptyview, parent, false);
			holder = new AttendanceSignStatisticsMyLogsAdapter.EmptyHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attsign_statistics_singlemember, parent, false);
			holder = new AttendanceSignStatisticsMyLogsAdapter.RuleHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof AttendanceSignStatisticsMyLogsAdapter.RuleHolder) {
			RuleHolder ruleHolder = (RuleHolder) holder;
			AttendanceSignStatisticsEntity bean = allRulesList.get(position);
			// Only position 0 shows the header from setUserData. Other rows hide it explicitly so
			// a recycled first-row holder does not keep it.
			if(position == 0){
				ruleHolder.nameView.setText(userName);
				ruleHolder.avatarView.setAvatarInfo(userAvatar,userName, String.valueOf(userId));
				// getItemCount equals the list size whenever item rows exist, so a list of 7
				// records shows "7".
				ruleHolder.totalView.setText(String.valueOf(getItemCount()));
				ruleHolder.userInfoLayout.setVisibility(View.VISIBLE);
			}else {
				ruleHolder.userInfoLayout.setVisibility(View.GONE);
			}
			ruleHolder.timeView.setText(bean.getSignTime());
			AttendanceSignViewControl.getInstance().setSignTypeView(ruleHolder.typeView, bean.getSignType());
			AttendanceSignViewControl.getInstance().setSignStatusView(ruleHolder.statusView, bean.getSignStatus());
			ruleHolder.dateView.setText(bean.getSignDate());

			// The address view is hidden for a null or empty address and made visible otherwise,
			// which resets recycled rows both ways.
			if(bean.getSignAddress() == null || bean.getSignAddress().isEmpty()){
				ruleHolder.addressView.setVisibility(View.GONE);
			}else {
				ruleHolder.addressView.setVisibility(View.VISIBLE);
				ruleHolder.addressView.setText(bean.getSignAddress());
			}
			// With a null approval the text is cleared, so a recycled row does not keep the text of
			// an earlier binding.
			if(bean.getSignApprove() != null ){
				AttendanceSignViewControl.getInstance().setSignApproveView(ruleHolder.approveView, bean.getSignApprove());
			}else {
				ruleHolder.approveView.setText("");
			}
			// The text is always set, and the view is hidden when the remark is null or empty. A
			// null remark would produce "备注： null", but that view stays hidden.
			ruleHolder.etcView.setText("备注： " + bean.getRemark());
			ruleHolder.etcView.setVisibility((bean.getRemark() == null || bean.getRemark().isEmpty()) ? View.GONE:View.VISIBLE);

			// Creates and attaches a new horizontal layout manager on every bind, whether or not
			// the row has photos.
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			ruleHolder.img_rv.setLayoutManager(linearLayoutManager);
			ArrayList<String> data = bean.getPhotoArray();
			// A new PictureAdapter3 is created per bind from the row's photo URLs. It is given the
			// full photo JSON array and the shared tap listener below.
			if (data != null && !data.isEmpty()) {
				PictureAdapter3 pictureAdapter = new PictureAdapter3(activity, data, false);
				pictureAdapter.setAllPictures(bean.getPhotoJsonArray());
				pictureAdapter.setOnItemDelLitener2(imgclicklistener);
				ruleHolder.img_rv.setAdapter(pictureAdapter);
				// Inside this branch data is non-empty, so this always resolves to VISIBLE.
				ruleHolder.img_rv.setVisibility(!data.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				ruleHolder.img_rv.setVisibility(View.GONE);
			}

		} else if (holder instanceof AttendanceSignStatisticsMyLogsAdapter.EmptyHolder) {
			EmptyHolder emptyHolder = (EmptyHolder) holder;
			String emptyStr = "没有考勤记录哟~";
			// For example, type 3 shows the absence message. Type 0 or any value above 5 falls
			// through to the default text.
			switch (type){
				case 1:
					emptyStr = "没有迟到记录哟~";
					break;
				case 2:
					emptyStr = "没有早退记录哟~";
					break;
				case 3:
					emptyStr = "没有缺勤记录哟~";
					break;
				case 4:
					emptyStr = "没有请假记录哟~";
					break;
				case 5:
					emptyStr = "没有外出记录哟~";
					break;
			}
			emptyHolder.emptyView.setText(emptyStr);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Like getItemCount, this treats a null or empty list as the single placeholder row.
		return allRulesList == null || allRulesList.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_ITEM;
	}

	@Override
	public int getItemCount() {
		return allRulesList == null || allRulesList.isEmpty() ? 1 : allRulesList.size();
	}

	class RuleHolder extends RecyclerView.ViewHolder {
		DingAvatarView avatarView;
		TextView nameView;
		TextView totalView;
		View userInfoLayout;
		TextView timeView;
		TextView typeView;
		TextView statusView;
		TextView dateView;
		TextView addressView;
		TextView approveView;
		RadioButton etcView;
		RecyclerView img_rv;

		public RuleHolder(View view) {
			super(view);
			avatarView = (DingAvatarView) view.findViewById(R.id.avatar);
			nameView = (TextView) view.findViewById(R.id.name);
			totalView = (TextView) view.findViewById(R.id.total);
			userInfoLayout = view.findViewById(R.id.user_info_layout);
			timeView = (TextView) view.findViewById(R.id.time);
			typeView = (TextView) view.findViewById(R.id.type);
			statusView = (TextView) view.findViewById(R.id.status);
			dateView = (TextView) view.findViewById(R.id.date);
			addressView = (TextView) view.findViewById(R.id.address);
			approveView = (TextView) view.findViewById(R.id.approve);
			etcView = (RadioButton) view.findViewById(R.id.etc);
			img_rv = (RecyclerView) view.findViewById(R.id.img_rv);
		}
	}

	static class EmptyHolder extends RecyclerView.ViewHolder {
		TextView emptyView;
		public EmptyHolder(View view) {
			super(view);
			emptyView = (TextView) view.findViewById(R.id.emptyview);
		}
	}

	public void setDataList(List<AttendanceSignStatisticsEntity> list) {
		allRulesList = list;
	}
	public void setDataType(int type) {
		this.type = type;
	}

	/**
	 * Reads the tapped image's URL from the plain tag and the photo JSON array from the R.id.TAG
	 * tag. It builds one image-info entry per photo. Only the tapped photo passes its ImageView,
	 * and its index becomes the start position. With 3 photos, tapping the second gives position
	 * 1.
	 */
	private View.OnClickListener imgclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = 0;
			String imgClickUrl = (String) v.getTag();
			JSONArray photoArray = (JSONArray) v.getTag(R.id.TAG);
			ArrayList urls = new ArrayList<>();
			if (photoArray != null) {
				for (int i = 0; i < photoArray.length(); i++) {
					try {
						JSONObject photo = photoArray.getJSONObject(i);
						if (!imgClickUrl.equals(photo.getString("photo"))) {
							urls.add(activity.getImageInfos(null, photo.getString("photo_large"), photo.getString("photo")));
						} else {
							position = i;// 重新定义初始位置
							urls.add(activity.getImageInfos((ImageView)v, photo.getString("photo_large"), imgClickUrl));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// With no photo array attached, the viewer is opened with an empty list at position 0.
			activity.startToShowPicAnimationActivity(position, urls);
		}
	};

	/**
	 * Stores the header values. They are read when position 0 is bound, so set them before the
	 * list is shown or notify afterwards.
	 */
	public void setUserData(int id, String name, String avatar) {
		userId = id;
		userName = name;
		userAvatar = avatar;
	}


}
