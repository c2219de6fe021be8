/*
 * Binds conversation search results to list rows and writes the resolved display data back into
 * each result. For a private chat it looks for the peer first in the local user table, then checks
 * whether the peer is the current user, and otherwise uses the Rong user-info cache. For a group
 * chat it uses the local group table. It then shows either the highlighted latest message with its
 * time, or a count of the matching records. The current user is read from the application each
 * time it is needed.
 */
package org.lanvavo.college.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import org.lanvavo.college.CharacterParser;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SealSearchConversationResult;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.DingAvatarView;

public class MoreChattingAdapter extends
		BaseQuickAdapter<SealSearchConversationResult, BaseViewHolder> {

	private DisplayImageOptions options;
	/**
	 * Search term passed to the character parser to colour the matched text when a conversation
	 * has exactly one match.
	 */
	private String mFilterString;

	public MoreChattingAdapter(int layoutResId,
			@Nullable List<SealSearchConversationResult> data,
			String filterString) {
		super(layoutResId, data);
		mFilterString = filterString;

		// The loading, empty-URI and failure states all use the headtest drawable; RGB_565 uses
		// two bytes per pixel, and the displayer rounds corners with a radius of 6.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();
	}

	@Override
	protected void convert(BaseViewHolder helper,
			SealSearchConversationResult item) {
		// Only the row at layout position 0 shows the header label above it.
		if (helper.getLayoutPosition() == 0) {
			helper.getView(R.id.view_top).setVisibility(View.VISIBLE);
			((TextView) helper.getView(R.id.view_top)).setText("相关聊天记录");
		} else {
			helper.getView(R.id.view_top).setVisibility(View.GONE);
		}
		Conversation conversation = item.getConversation();
		int matchingCount = item.getMatchCount();
		ImageView avatar = helper.getView(R.id.group_avatar);
		TextView title = helper.getView(R.id.list_member_name);
		TextView content = helper.getView(R.id.subtitle);
		TextView time = helper.getView(R.id.tv_time);
		DingAvatarView iconview = helper.getView(R.id.avatar_view);
		content.setVisibility(View.VISIBLE);

		if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
			AllUserDBClient allUserDBClient = AllUserDBClient.get(mContext,
					getUser().getId());
			OneUser selectsingleUser = allUserDBClient.getOnesUer(getUser()
					.getId(), conversation.getTargetId());
			// simpuser is null when the peer is not in the local table, so the branches for
			// talking to oneself and the cached friend are reached then.
			SimpleUser simpuser = selectsingleUser != null ? new SimpleUser(selectsingleUser) : null;
			String current_id = getUser().getId();

			String userName = getUser().getUsername();
			String headimage = getUser().getAvatar();
			String portraitUri;
			// The nickname is preferred as the title, falling back to user_nickname when it is
			// empty.
			if (simpuser != null) {
				portraitUri = simpuser.getAvatar();
				item.setId(simpuser.getClient_id());
				item.setPortraitUri(portraitUri);
				iconview.setAvatarInfo(portraitUri, simpuser.getNickname(),
						simpuser.getClient_id(), 40, 40);
				if (!TextUtils.isEmpty(simpuser.getNickname())) {
					item.setTitle(simpuser.getNickname());
					title.setText(simpuser.getNickname());
				} else {
					item.setTitle(simpuser.getuser_nickname());
					title.setText(simpuser.getuser_nickname());
				}

			} else if (conversation.getTargetId().equals(current_id)) {
				UserInfo info = new UserInfo(current_id, userName,
						Uri.parse(headimage));

				portraitUri = getUser().getAvatar();
				item.setId(info.getUserId());
				item.setPortraitUri(portraitUri);
				iconview.setAvatarInfo(portraitUri, info.getName(),
						info.getUserId(), 40, 40);

				// If the current user has no username, the title falls back to their id.
				if (!TextUtils.isEmpty(userName)) {
					item.setTitle(userName);
					title.setText(userName);

				} else {
					item.setTitle(current_id);
					title.setText(current_id);
				}

			} else {
				UserInfo friend = RongUserInfoManager.getInstance()
						.getUserInfo(conversation.getTargetId());
				// friend is only dereferenced after its null check; a missing cache entry shows
				// the target id.
				if (friend != null) {
					portraitUri = friend.getPortraitUri().toString();
					item.setPortraitUri(portraitUri);
					item.setId(friend.getUserId());
					iconview.setAvatarInfo(friend.getPortraitUri().toString(),
							friend.getName(), friend.getUserId(), 40, 40);
					if (!TextUtils.isEmpty(friend.getName())) {
						item.setTitle(friend.getName());
						title.setText(friend.getName());
					} else {
						item.setTitle(friend.getUserId());
						title.setText(friend.getUserId());
					}
				} else {
					title.setText(conversation.getTargetId());
				}

			}

		}

		// If the group is not in the local group table, the title, avatar and item fields are left
		// as they are.
		if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
			GroupListDBClient dbclient = GroupListDBClient.get(mContext);
			Group group = dbclient.select(conversation.getTargetId(),
					getUser().getId());
			if (group != null) {
				// The avatar label is at most two characters: for example, a short name "Physics"
				// gives "Ph", and a name of two characters or fewer is used whole. The nickname is
				// used only when the short name is empty.
				String shortname;
				if (!TextUtils.isEmpty(group.getShort_name())) {
					if (group.getShort_name().length() > 2) {
						shortname = group.getShort_name().substring(0, 2);
					} else {
						shortname = group.getShort_name();
					}
				} else {
					if (group.getNickname().length() > 2) {
						shortname = group.getNickname().substring(0, 2);
					} else {
						shortname = group.getNickname();
					}
				}
				String portraitUri = group.getgroup_avatar();
				item.setId(group.getGroup_id());
				item.setPortraitUri(group.getgroup_avatar());
				iconview.setAvatarInfo(portraitUri, shortname,
						group.getGroup_id(), 40, 40);
				// The title uses the full short name, not the two-character avatar label.
				if (!TextUtils.isEmpty(group.getShort_name())) {
					item.setTitle(group.getShort_name());
					title.setText(group.getShort_name());

				} else {
					item.setTitle(group.getNickname());
					title.setText(group.getNickname());
				}
			}
		}
		// With one match the latest message is shown with the term coloured, together with its
		// sent time. With, for example, 5 matches the count is formatted into
		// search_item_chat_records and the time is hidden.
		if (matchingCount == 1) {
			content.setText(CharacterParser.getInstance().getColoredChattingRecord(mFilterString, item.getConversation().getLatestMessage()));
			time.setVisibility(View.VISIBLE);
			time.setText(BaseUtil.TransTime(conversation.getSentTime()));
		} else {
			content.setText(mContext.getResources().getString(
					R.string.search_item_chat_records, matchingCount));
			time.setVisibility(View.GONE);
		}
	}

	/**
	 * The cast requires the application object to be a DingdingApplication.
	 */
	private User getUser() {
		DingdingApplication app = (DingdingApplication) mContext
				.getApplicationContext();
		return app.getCurrentUser();
	}
}
