package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** Part of the IM cloud replacement (io.rong is not served): the kit's own module: picture, location and file entries. */
public class DefaultExtensionModule implements IExtensionModule {

	@Override
	public void onInit(String appKey) {
	}

	@Override
	public void onConnect(String token) {
	}

	@Override
	public void onAttachedToExtension(RongExtension extension) {
	}

	@Override
	public void onDetachedFromExtension() {
	}

	@Override
	public void onReceivedMessage(Message message) {
	}

	@Override
	public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
		List<IPluginModule> plugins = new ArrayList<>();
		plugins.add(new ImagePlugin());
		plugins.add(new DefaultLocationPlugin());
		plugins.add(new FilePlugin());
		return plugins;
	}

	/**
	 * Empty here; the kit's module gives an emoji tab.
	 */
	@Override
	public List<IEmoticonTab> getEmoticonTabs() {
		return new ArrayList<>();
	}

	@Override
	public void onDisconnect() {
	}
}
