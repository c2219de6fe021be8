/*
 * Binds each BlackList entry into an item_blacklist row: avatar, badge, nickname, abstract text,
 * and an unbind button. The button's label and click registration depend on whether the entry
 * already carries an unbind marker.
 */
package org.lanvavo.college.mediaaccount.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.mediaaccount.entity.BlackList;
import org.lanvavo.college.view.DingAvatarView;

public class BlacklistAdapter extends BaseQuickAdapter<BlackList, BaseViewHolder> {

    Context context;

    public BlacklistAdapter(@Nullable List<BlackList> data, Context context) {
        super(R.layout.item_blacklist, data);

        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BlackList item) {
        DingAvatarView blacklistAvatarView = (DingAvatarView) helper.getView(R.id.blacklistAvatar);
        // Only the exact string "1" shows the badge, and null or any other value hides it. Setting
        // it both ways keeps a recycled row from showing a stale badge.
        if ("1".equals(item.getIs_approve())) {
            helper.getView(R.id.blacklistAvatarVip).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.blacklistAvatarVip).setVisibility(View.GONE);
        }
        // A null or empty unbind marker gets the first label, and the button is registered with
        // the adapter's child-click callback. Any non-empty marker gets the second label, and no
        // listener is added.
        if (TextUtils.isEmpty(item.getIsUnbind())) {
            helper.setText(R.id.blacklistUnbind,"解除");
            helper.getView(R.id.blacklistUnbind).setClickable(false);
            helper.addOnClickListener(R.id.blacklistUnbind);
        } else {
            helper.setText(R.id.blacklistUnbind,"已解除");
            helper.getView(R.id.blacklistUnbind).setClickable(false);
        }

        blacklistAvatarView.setAvatarInfoNoDef(item.getAvatar(), item.getUserName(), item.getBlacklistId(), 40, 40);

        helper.setText(R.id.blacklistNickname,item.getUserName());
        helper.setText(R.id.blacklistCertification,item.getAbstractX());
    }
}
