package io.rong.imkit.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Part of the IM cloud replacement (io.rong is not served): the conversation list for
 * rong://PACKAGE/conversationlist?TYPE=false..., listing the stored conversations of the types the
 * address names (all when it names none), newest first; a tap opens the conversation unless the
 * app's listener takes it.
 */
public class ConversationListFragment extends UriFragment {

	private ConversationListAdapter adapter;
	private ListView listView;
	private View emptyView;

	public void setAdapter(ConversationListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(org.lanvavo.college.R.layout.rc_fr_conversationlist, container, false);
		listView = (ListView) view.findViewById(org.lanvavo.college.R.id.rc_list);
		emptyView = view.findViewById(org.lanvavo.college.R.id.rc_conversation_list_empty_layout);
		if (adapter == null) {
			adapter = new ConversationListAdapter(getActivity());
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				UIConversation c = adapter.getItem(position);
				RongIM.ConversationListBehaviorListener l = RongContext.getInstance()
						.getConversationListBehaviorListener();
				if (l != null && l.onConversationClick(getActivity(), v, c)) {
					return;
				}
				RongIM.getInstance().startConversation(getActivity(), c.getConversationType(),
						c.getConversationTargetId(), ConversationListAdapter.titleOf(c));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				RongIM.ConversationListBehaviorListener l = RongContext.getInstance()
						.getConversationListBehaviorListener();
				return l != null && l.onConversationLongClick(getActivity(), v, adapter.getItem(position));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!RongContext.getInstance().getEventBus().isRegistered(this)) {
			RongContext.getInstance().getEventBus().register(this);
		}
		reload();
	}

	@Override
	public void onDestroy() {
		RongContext.getInstance().getEventBus().unregister(this);
		super.onDestroy();
	}

	private Conversation.ConversationType[] types() {
		List<Conversation.ConversationType> types = new ArrayList<>();
		if (getUri() != null) {
			for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
				// Only whether a type's parameter is present counts here. Its value is ignored,
				// and every conversation gets its own row: UIConversation.obtain below always gets
				// false. In RongCloud's IM kit, a value of true shows that type's conversations
				// gathered into one row.
				if (getUri().getQueryParameter(t.getName()) != null) {
					types.add(t);
				}
			}
		}
		return types.toArray(new Conversation.ConversationType[0]);
	}

	private void reload() {
		if (listView == null) {
			return;
		}
		adapter.clear();
		for (Conversation c : RongIMClient.getInstance().getConversationList(types())) {
			adapter.add(UIConversation.obtain(c, false));
		}
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	public void onEventMainThread(Event.MessagesChangedEvent event) {
		reload();
	}

	public void onEventMainThread(Event.OnReceiveMessageEvent event) {
		reload();
	}
}
