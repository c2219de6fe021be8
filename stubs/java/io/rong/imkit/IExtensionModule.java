package io.rong.imkit;

import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** Part of the IM cloud replacement (io.rong is not served): a module that gives the conversation input its "+" entries. */
public interface IExtensionModule {
	void onInit(String appKey);

	void onConnect(String token);

	void onAttachedToExtension(RongExtension extension);

	void onDetachedFromExtension();

	void onReceivedMessage(Message message);

	List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);

	List<IEmoticonTab> getEmoticonTabs();

	void onDisconnect();
}
