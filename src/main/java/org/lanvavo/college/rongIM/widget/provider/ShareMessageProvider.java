/*
 * Renders ShareMessageContent as a link card: the title comes from content, the subtitle from
 * extra, the bubble background from the message direction, and the icon from an http URL or else
 * from Base64 image bytes. A click first reads ddsendinfo; an article (infocategory 1) or a video
 * (infocategory 2) with source_type "0" opens the matching in-app page. Any other click opens
 * extra in the in-package webview when isWebUrl accepts it. A long click offers delete or forward,
 * and forward starts a contact picker from the hosting FragmentActivity.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SelOneActivity;
import org.lanvavo.college.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.college.infostream.activity.InfoStreamWebActivity;

@ProviderTag(messageContent = ShareMessageContent.class, showReadState = true)
public class ShareMessageProvider extends IContainerItemProvider.MessageProvider<ShareMessageContent> {
	@Override
	public void bindView(View v, int position, ShareMessageContent content, UIMessage message) {
		// The holder attached in newView.
		ViewHolder holder = (ViewHolder) v.getTag();

		holder.ex_message_title.setText(content.getContent());
		holder.ex_messagee_content.setText(content.getExtra());
		if (message.getMessageDirection() == Message.MessageDirection.SEND) {
			holder.contentLayout.setBackgroundResource(R.drawable.chatto_expand);
		} else {
			holder.contentLayout.setBackgroundResource(R.drawable.chatfrom_expand);
		}

		String base64Encoded = content.getimgurl();

		// The "http" prefix test also accepts https URLs.
		if(base64Encoded!=null && base64Encoded.startsWith("http")){
			holder.ex_message_ico.setAvatar(content.getimgurl(),R.drawable.rc_share_link);
		}else {
			try {
				// Any value that does not start with "http" is treated as Base64 image bytes, and
				// an exception falls back to the default link icon.
				byte[] decodeByte = Base64.decode(base64Encoded, Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
				holder.ex_message_ico.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				holder.ex_message_ico.setImageResource(R.drawable.rc_share_link);
			}
		}
	}

	@Override
	public Spannable getContentSummary(ShareMessageContent data) {
		// The summary is the share title alone.
		String digest = data.getContent();
		if (digest != null) {
			return new SpannableString(digest);
		}
		return new SpannableString("");
	}

	@Override
	public void onItemClick(View view, int position, ShareMessageContent content, UIMessage message) {
		String ddsendinfo = content.getDdsendinfo();
		// ddsendinfo is read as JSON with infocategory, infoid and source_type; a missing key
		// throws JSONException, which is swallowed, so the click falls through to the web URL.
		if(!isNull(ddsendinfo)) {
			try {
				JSONObject jsonObject = new JSONObject(ddsendinfo);
				if(jsonObject.has("infocategory")) {
					int category = jsonObject.getInt("infocategory");
					if (category == 1) {
						String infoId = jsonObject.getString("infoid");
						if(!TextUtils.isEmpty(infoId)){
							String source_type = jsonObject.getString("source_type");
							// source_type "1" opens nothing in-app, so the click continues to the
							// web URL path below.
							if("1".equals(source_type))
							{
								// 资讯流
							}else if("0".equals(source_type)){
								// 自定义资讯
								InfoStreamWebActivity.startActivity(view.getContext(),infoId,false);
								// Returning here keeps the webview from also opening.
								return;
							}
						}
					}else if (category == 2) {
						// 视频
						String infoId = jsonObject.getString("infoid");
						if(!TextUtils.isEmpty(infoId)){
							String source_type = jsonObject.getString("source_type");
							if("1".equals(source_type))
							{
								// 资讯流

							}else if("0".equals(source_type)){
								// 自定义资讯
								InfoStreamVideoActivity.startActivity(view.getContext(),infoId,false);
								return;
							}
						}
					}
				}
			} catch (JSONException e) {

			}
		}

		String weburl = content.getExtra();
		// Only URLs with a non-http(s) scheme stop here; for example "tel:123" has scheme "tel"
		// and is ignored, while null or "example.com" pass.
		if (!isWebUrl(weburl)) {
			return;
		}
		// The webview action is resolved only inside this app's package, and NEW_TASK is set
		// because it is started from a view context.
		Intent intent = new Intent("io.rong.imkit.intent.action.webview");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("weburl", weburl);
		intent.setPackage(view.getContext().getPackageName());
		view.getContext().startActivity(intent);
	}

	private boolean isNull(String value){
		return value == null || "".equals(value);
	}

	private boolean isWebUrl(String url) {
		if (url == null) {
			return true;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public void onItemLongClick(final View view, int position, final ShareMessageContent content, final UIMessage message) {
		ArraysDialogFragment.newInstance("", new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete),view.getContext().getResources().getString(R.string.forward)}).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
			@Override
			public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
				// which is the item's index in the array above: 0 is delete, 1 is forward.
				if(which == 0){
					// Deletes by local message id, with no result callback.
					RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, (RongIMClient.ResultCallback) null);
				}//删除

				if(which == 1)
				{
					Intent intent2 = new Intent(view.getContext(),SelOneActivity.class);
					intent2.putExtra("forward_msg_type",true);
					// The whole content object is passed as a Parcelable extra; the result under
					// request code 32 goes to the hosting activity, which must be a
					// FragmentActivity for the cast to work.
					intent2.putExtra("forward_msg",content);
					((FragmentActivity) view.getContext()).startActivityForResult(intent2, 32);
				}
			}
		}).show(((FragmentActivity) view.getContext()).getSupportFragmentManager());
	}

	@Override
	public View newView(Context context, ViewGroup group) {
		// Inflated without a parent; the list attaches the row itself.
		View view = LayoutInflater.from(context).inflate(R.layout.rc_row_sharelink_message, null);

		ViewHolder holder = new ViewHolder();
		holder.ex_messagee_content = (TextView) view.findViewById(R.id.ex_message_content);
		holder.ex_message_title = (TextView) view.findViewById(R.id.ex_message_title);
		holder.contentLayout = (RelativeLayout) view.findViewById(R.id.ex_message_layout);
		holder.ex_message_ico = (AsyncImageView) view.findViewById(R.id.ico_link);
		view.setTag(holder);

		return view;
	}


	/**
	 * Caches the row's views so bindView avoids repeated findViewById calls.
	 */
	private class ViewHolder {
		TextView ex_messagee_content;
		TextView ex_message_title;
		RelativeLayout contentLayout;
		AsyncImageView ex_message_ico;
	}

}
