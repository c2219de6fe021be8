package org.lanvavo.college.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReadReceiptInfo;

import java.util.ArrayList;
import java.util.Map;

import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.util.Prefs;

/**
 * Lists the members of a group who have not read a message sent there, from the message's read
 * receipts ("message") and the group's members in the local store ("groupidstr").
 */
public class NoReadPeopleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_simple_list);
		Message message = getIntent().getParcelableExtra("message");
		String groupid = getIntent().getStringExtra("groupidstr");
		String myid = Prefs.get(this, "userId");
		ReadReceiptInfo info = message.getReadReceiptInfo();
		Map<String, Long> read = info == null ? null : info.getRespondUserIdList();
		ArrayList<String> names = new ArrayList<String>();
		for (SimpleUser user : AllUserDBClient.get(this, myid).getGroupUers_s(myid, groupid)) {
			String id = user.getClient_id();
			if (!id.equals(myid) && (read == null || !read.containsKey(id))) {
				names.add(user.getNickname());
			}
		}
		((TextView) findViewById(R.id.text_title)).setText("未读 " + names.size() + " 人");
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		findViewById(R.id.button_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
