/*
 * Supplies the RongIM input extension with the plugin list for each conversation type. Public
 * service chats get image and location, plus a speech recognizer plugin when its classes can be
 * loaded by reflection. Customer service uses the superclass list minus its first FilePlugin.
 * Private and group chats get fixed lists of custom input providers, and any other type falls back
 * to the superclass. The lifecycle and emoticon overrides only delegate to the superclass.
 */
package org.lanvavo.college.rongIM.model;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lanvavo.college.rongIM.widget.provider.ApproveInputProvider;
import org.lanvavo.college.rongIM.widget.provider.CameraInputProviderEx;
import org.lanvavo.college.rongIM.widget.provider.FileInputProviderEx;
import org.lanvavo.college.rongIM.widget.provider.GonggaoInputProvider;
import org.lanvavo.college.rongIM.widget.provider.GreetingCardProviderEx;
import org.lanvavo.college.rongIM.widget.provider.ImageInputProviderEx;
import org.lanvavo.college.rongIM.widget.provider.LocationInputProvider;
import org.lanvavo.college.rongIM.widget.provider.ReportInputProvider;
import org.lanvavo.college.rongIM.widget.provider.TaskInputProvider;
import org.lanvavo.college.rongIM.widget.provider.VoteInputProvider;

public class DingExtensionModule extends DefaultExtensionModule {

  @Override
  public void onInit(String appKey) {
    super.onInit(appKey);
  }

  @Override
  public void onDisconnect() {
    super.onDisconnect();
  }

  @Override
  public void onConnect(String token) {
    super.onConnect(token);
  }

  @Override
  public void onAttachedToExtension(RongExtension extension) {
    super.onAttachedToExtension(extension);
  }

  @Override
  public void onDetachedFromExtension() {
    super.onDetachedFromExtension();
  }

  @Override
  public void onReceivedMessage(Message message) {
    super.onReceivedMessage(message);
  }

  @Override
  public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
    List<IPluginModule> pluginModules = null;
    if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) ) {
      pluginModules = new ArrayList<IPluginModule>();
      IPluginModule image = new ImagePlugin();
      DefaultLocationPlugin location = new DefaultLocationPlugin();
      pluginModules.add(image);
      pluginModules.add(location);
      // The recognizer is added only when both classes load by name. A ClassNotFoundException or
      // any other reflection failure is caught and printed, and the list keeps just image and
      // location.
      try {
        Class<?> recognizerClass = null;
        recognizerClass = Class.forName("com.iflytek.cloud.SpeechUtility");
        if (recognizerClass != null) {
          Class<?> clazz = Class.forName("io.rong.recognizer.RecognizePlugin");
          Constructor<?> constructor = clazz.getConstructor();
          Object pluginModel = constructor.newInstance();
          pluginModules.add((IPluginModule) pluginModel);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Returns early; every other branch reaches the shared return at the end.
      return pluginModules;
    } else if (conversationType == Conversation.ConversationType.CUSTOMER_SERVICE) {
      pluginModules = super.getPluginModules(conversationType);
      // The loop breaks right after removing the first FilePlugin, so the iterator is not advanced
      // after the list changes. The null check covers a superclass that returns no list.
      if (conversationType == Conversation.ConversationType.CUSTOMER_SERVICE && pluginModules != null) {
        Iterator<IPluginModule> it = pluginModules.iterator();
        while (it.hasNext()) {
          IPluginModule plugin = it.next();
          if (plugin instanceof FilePlugin) {
            pluginModules.remove(plugin);
            break;
          }
        }
      }
    }else if(conversationType == Conversation.ConversationType.PRIVATE){
      // Private chats get eight providers, returned in the order they are added here.
      pluginModules = new ArrayList<>();
      pluginModules.add(new ImageInputProviderEx());
      pluginModules.add(new CameraInputProviderEx());
      pluginModules.add(new LocationInputProvider());
      pluginModules.add(new FileInputProviderEx());
      pluginModules.add(new TaskInputProvider());
      pluginModules.add(new GreetingCardProviderEx());
      pluginModules.add(new ReportInputProvider());
      pluginModules.add(new ApproveInputProvider());
    }else if(conversationType == Conversation.ConversationType.GROUP){
      // Group chats get the same eight providers as private chats plus GonggaoInputProvider and
      // VoteInputProvider, ten in all. TaskInputProvider comes first and location comes just
      // before vote.
      pluginModules = new ArrayList<>();
      pluginModules.add(new TaskInputProvider());
      pluginModules.add(new GonggaoInputProvider());
      pluginModules.add(new ImageInputProviderEx());
      pluginModules.add(new CameraInputProviderEx());
      pluginModules.add(new FileInputProviderEx());
      pluginModules.add(new GreetingCardProviderEx());
      pluginModules.add(new ReportInputProvider());
      pluginModules.add(new ApproveInputProvider());
      pluginModules.add(new LocationInputProvider());
      pluginModules.add(new VoteInputProvider());
    }
    else {
      // Every other type, such as system or chat room, keeps the superclass list unchanged.
      pluginModules = super.getPluginModules(conversationType);
    }
    return pluginModules;
  }

  @Override
  public List<IEmoticonTab> getEmoticonTabs() {
    return super.getEmoticonTabs();
  }
}
