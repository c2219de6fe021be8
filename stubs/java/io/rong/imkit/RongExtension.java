package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * Part of the IM cloud replacement (io.rong is not served): the conversation input: a voice/text
 * switch, the text box (or, switched to voice, a hold-to-talk button that sends what the microphone
 * stand-in records), a "+" toggle showing the plugins of the registered modules, and a send
 * button. Plugins start activities through it and get their results back.
 */
public class RongExtension extends LinearLayout {

	private final EditText editText;
	private final ImageView voiceToggle;
	private final ImageView pluginToggle;
	private final Button sendButton;
	private final Button talkButton;
	private final LinearLayout pluginBoard;
	private final List<IPluginModule> plugins = new ArrayList<>();
	private Conversation.ConversationType conversationType;
	private String targetId;
	private Fragment fragment;
	private IExtensionClickListener clickListener;

	public RongExtension(Context context) {
		this(context, null);
	}

	public RongExtension(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		voiceToggle = new ImageView(context);
		voiceToggle.setId(org.lanvavo.college.R.id.rc_audio_input_toggle);
		voiceToggle.setImageResource(org.lanvavo.college.R.drawable.btn_voice);
		editText = new EditText(context);
		editText.setId(org.lanvavo.college.R.id.rc_edit_text);
		pluginToggle = new ImageView(context);
		pluginToggle.setId(org.lanvavo.college.R.id.rc_plugin_toggle);
		pluginToggle.setImageResource(org.lanvavo.college.R.drawable.more_option);
		sendButton = new Button(context);
		sendButton.setText("发送");
		bar.addView(voiceToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		talkButton = new Button(context);
		talkButton.setText("按住 说话");
		talkButton.setVisibility(GONE);
		bar.addView(talkButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(pluginToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		bar.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pluginBoard = new LinearLayout(context);
		pluginBoard.setOrientation(VERTICAL);
		pluginBoard.setVisibility(GONE);
		addView(pluginBoard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onSendToggleClick(v, editText.getText().toString());
				}
				editText.setText("");
			}
		});
		voiceToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean voice = talkButton.getVisibility() != VISIBLE;
				talkButton.setVisibility(voice ? VISIBLE : GONE);
				editText.setVisibility(voice ? GONE : VISIBLE);
				voiceToggle.setImageResource(voice ? org.lanvavo.college.R.drawable.icon_kb : org.lanvavo.college.R.drawable.btn_voice);
				if (clickListener != null) {
					clickListener.onSwitchToggleClick(v, RongExtension.this);
				}
			}
		});
		talkButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				sendVoice();
				return true;
			}
		});
		pluginToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pluginBoard.setVisibility(pluginBoard.getVisibility() == VISIBLE ? GONE : VISIBLE);
				if (clickListener != null) {
					clickListener.onPluginToggleClick(v, pluginBoard);
				}
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				RongMentionManager.getInstance().onTextChanged(conversationType, targetId, editText, s, start, before,
						count);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Held and let go: the microphone (a device, stood in for) records one second of silence as AMR
	 * (the header, then 50 no-data frames of 20 ms), which goes out as a voice message.
	 */
	private void sendVoice() {
		java.io.File f = new java.io.File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			out.write("#!AMR\n".getBytes("US-ASCII"));
			for (int i = 0; i < 50; i++) {
				out.write(0x7C);
			}
		} catch (java.io.IOException e) {
			return;
		}
		RongIM.getInstance().sendMessage(io.rong.imlib.model.Message.obtain(targetId, conversationType,
				io.rong.message.VoiceMessage.obtain(android.net.Uri.fromFile(f), 1)), null, null,
				(io.rong.imlib.IRongCallback.ISendMessageCallback) null);
	}

	/** Ties the input to its conversation and fragment, and lists the plugins the modules give for it. */
	public void setConversation(Fragment fragment, Conversation.ConversationType type, String targetId) {
		this.fragment = fragment;
		conversationType = type;
		this.targetId = targetId;
		plugins.clear();
		pluginBoard.removeAllViews();
		for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
			module.onAttachedToExtension(this);
			List<IPluginModule> given = module.getPluginModules(type);
			if (given != null) {
				plugins.addAll(given);
			}
		}
		// the board lays the plugins out four to a row, as the SDK's grid
		LinearLayout row = null;
		for (final IPluginModule plugin : plugins) {
			if (row == null || row.getChildCount() == 4) {
				row = new LinearLayout(getContext());
				row.setWeightSum(4);
				pluginBoard.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			Button b = new Button(getContext());
			b.setText(plugin.obtainTitle(getContext()));
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pluginBoard.setVisibility(GONE);
					plugin.onClick(RongExtension.this.fragment, RongExtension.this);
				}
			});
			row.addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setExtensionClickListener(IExtensionClickListener listener) {
		clickListener = listener;
	}

	public EditText getInputEditText() {
		return editText;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void collapseExtension() {
		pluginBoard.setVisibility(GONE);
	}

	/** Whether the plugin board is open. */
	public boolean isExtensionExpanded() {
		return pluginBoard.getVisibility() == VISIBLE;
	}

	/** Starts an activity for a plugin; its result goes back to that plugin. */
	public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
		int index = plugins.indexOf(plugin);
		if (index < 0) {
			plugins.add(plugin);
			index = plugins.size() - 1;
		}
		fragment.startActivityForResult(intent, ((index + 1) << 8) + (requestCode & 0xff));
	}

	/** Routes an activity result to the plugin that asked for it; false when none did. */
	public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
		int index = (requestCode >> 8) - 1;
		if (index < 0 || index >= plugins.size()) {
			return false;
		}
		plugins.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
		return true;
	}
}
