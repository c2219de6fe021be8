/*
 * Adds a chat extension plugin with a vote icon and title. On click it first runs the parent
 * ProviderFromIPluginModule handling, then opens SendTouPiaoActivity for the current
 * conversation's target and requests a result under this plugin's request code. Results that come
 * back are ignored.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.SendTouPiaoActivity;

public class VoteInputProvider extends ProviderFromIPluginModule {

    /**
     * Request code passed to startActivityForPluginResult; its value is 20.
     */
    private int REQUEST_VOTE = 20;

    public VoteInputProvider() {
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {

        return context.getResources().getDrawable(R.drawable.app_toup);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.string_vote);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        super.onClick(currentFragment, extension);

        // context is inherited from the superclass rather than declared here.
        Intent intent = new Intent(context, SendTouPiaoActivity.class);
        intent.putExtra("entry", "3");
        // The conversation's target id is sent twice, as workgroup_id and as chat_targetId, along
        // with fixed entry, fromchat and chat_type values.
        intent.putExtra("workgroup_id", extension.getTargetId());
        intent.putExtra("fromchat", true);
        intent.putExtra("chat_type", 2);
        intent.putExtra("chat_targetId", extension.getTargetId());
        extension.startActivityForPluginResult(intent, REQUEST_VOTE, this);
    }

    /**
     * Left empty, so whatever the vote screen returns is not used here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
