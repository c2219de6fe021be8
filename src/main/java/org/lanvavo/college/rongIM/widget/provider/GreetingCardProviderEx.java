/*
 * Adds a greeting-card entry to the chat extension panel. On click it reads the conversation type
 * and target from the extension and looks up who takes part in local databases. It then opens
 * GreetingCardActivity with those participants and a fixed card-list web address. A private chat
 * passes one SimpleUser built from the stored user record. Any other conversation type passes the
 * group's member list.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imlib.model.Conversation;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.greetingcard.GreetingCardActivity;

/**
 * 贺卡
 *
 */
public class GreetingCardProviderEx extends ProviderFromIPluginModule {



    public GreetingCardProviderEx() {
        super();
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_greetingcard);
    }

    @Override
    public String obtainTitle(Context context) {//贺卡
        return "贺卡";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // The application must be a DingdingApplication, because the current user's id is read
        // from it for both database lookups.
        DingdingApplication mContext = (DingdingApplication) currentFragment.getContext().getApplicationContext();
        // Type and target are read from the extension on every click, so they always match the
        // chat whose panel was tapped.
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        final Intent intent = new Intent(currentFragment.getActivity(), GreetingCardActivity.class);
        if(conversationType == Conversation.ConversationType.PRIVATE){
            // Looks up the stored record by the current user's id and the chat partner's id, which
            // is the private chat's targetId.
            OneUser mOne = AllUserDBClient.get(currentFragment.getContext(), mContext.getCurrentUser().getId()).getOnesUer(mContext.getCurrentUser().getId(), targetId);
            SimpleUser su = new SimpleUser(mOne);
            intent.putExtra("member", su);//参与人员
        }else{
            // For groups, targetId is the group id, and the selection is also scoped to the
            // current user's id.
            intent.putExtra("member", GroupListDBClient.get(currentFragment.getContext()).select(targetId, mContext.getCurrentUser().getId()));//参与人员列表
        }
        intent.putExtra("weburl", "https://web.cardhost.example/greetingCard/v1/#/gcardlist");
        // Started with plain startActivity, so no result comes back to this plugin.
        currentFragment.getActivity().startActivity(intent);
    }
}
