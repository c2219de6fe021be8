/*
 * Shows a full-screen popup around a piece of text (spantext) with a secondary line and up to five
 * buttons, and runs an action on that text when a typed button is tapped. Callers build it, set
 * the texts, give each button a type with setbtNtype or a custom listener with setbtNlisner, hide
 * unused rows with setbtNvisable, and then call show. A typed button carries its type as a tag and
 * routes to this class's onClick, which opens AddActivity, the dialer or the contact editor, or
 * copies the text to the clipboard, and then calls dimiss. Dismissal fades the backdrop and slides
 * the panel out, closing the window only when the fade ends, while isDissmissing blocks
 * overlapping dismissals.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.AddActivity;

import xtom.frame.BaseManager;
import xtom.frame.util.ToastUtils;

public class SpanablePopupMenu extends BaseManager implements OnClickListener {

    /**
     * Button action types, stored as each button's tag by setbttext and switched on in onClick;
     * any other value leaves the button's text unchanged and makes a tap do nothing.
     */
    public static final int ADD_DD = 1;
    public static final int ADD_TEAM = 2;
    public static final int DAIL_PHONE = 3;
    public static final int SAVE_PHONE = 4;
    public static final int COPY_CONTENT = 5;
    private Context mContext;
    private View upview;
    private PopupWindow mWindow;
    private ViewGroup mViewGroup;
    private LinearLayout popview;
    private LinearLayout layoutcontainer;
    private TextView spantext, maybetext;
    private Button bt1, bt2, bt3, bt4, bt5;
    private View menulay_1, menulay_2, menulay_3, menulay_4, menulay_5;
    /**
     * Set when the fade-out animation starts and cleared after the window closes; dimiss does
     * nothing while it is true.
     */
    private Boolean isDissmissing = false;
    private int poptype_1, poptype_2, poptype_3, poptype_4, poptype_5;

    public SpanablePopupMenu(Context mContext) {
        this.mContext = mContext;
        mWindow = new PopupWindow(this.mContext);
        mWindow.setWidth(LayoutParams.MATCH_PARENT);
        mWindow.setHeight(LayoutParams.MATCH_PARENT);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        LayoutInflater mLayoutInflater = LayoutInflater.from(this.mContext);
        mViewGroup = (ViewGroup)mLayoutInflater.inflate(R.layout.spanablepopup, null);
        upview = mViewGroup.findViewById(R.id.upview);
        upview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The backdrop disables itself so repeated taps cannot restart the dismissal; show
                // makes it clickable again.
                v.setClickable(false);
                dimiss();
            }
        });
        spantext = (TextView)mViewGroup.findViewById(R.id.spantext);
        maybetext = (TextView)mViewGroup.findViewById(R.id.maybetext);
        bt1 = (Button)mViewGroup.findViewById(R.id.popbt1);
        bt2 = (Button)mViewGroup.findViewById(R.id.popbt2);
        bt3 = (Button)mViewGroup.findViewById(R.id.popbt3);
        bt4 = (Button)mViewGroup.findViewById(R.id.popbt4);
        bt5 = (Button)mViewGroup.findViewById(R.id.popbt5);
        menulay_1 = mViewGroup.findViewById(R.id.menulay_1);
        menulay_2 = mViewGroup.findViewById(R.id.menulay_2);
        menulay_3 = mViewGroup.findViewById(R.id.menulay_3);
        menulay_4 = mViewGroup.findViewById(R.id.menulay_4);
        menulay_5 = mViewGroup.findViewById(R.id.menulay_5);
        layoutcontainer = (LinearLayout)mViewGroup.findViewById(R.id.pop_container);
        popview = (LinearLayout)mViewGroup.findViewById(R.id.pop_view);
        mWindow.setContentView(mViewGroup);
    }

    public void show() {
        upview.setClickable(true);
        bt3.setClickable(true);
        layoutcontainer.setBackgroundColor(mContext.getResources().getColor(R.color.transhalf));
        mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);
        // The panel slides up from the bottom while the backdrop fades in over the
        // half-transparent tint set above.
        popview.setVisibility(View.VISIBLE);
        Animation bottom_in = AnimationUtils.loadAnimation(mContext, R.anim.bottom_in);
        popview.setAnimation(bottom_in);
        layoutcontainer.setVisibility(View.VISIBLE);
        layoutcontainer.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
    }

    public void setSpantext(String spantext) {
        this.spantext.setText(spantext);
    }

    public void setMaybetext(String maybetext) {
        this.maybetext.setText(maybetext);
    }

    /**
     * Replaces the button's click handler, including the one set by setbt1type; whichever of the
     * two is called last wins. The same holds for the other four buttons.
     */
    public void setbt1lisner(OnClickListener lisner) {
        bt1.setOnClickListener(lisner);
    }

    public void setbt2lisner(OnClickListener lisner) {
        bt2.setOnClickListener(lisner);
    }

    public void setbt3lisner(OnClickListener lisner) {
        bt3.setOnClickListener(lisner);
    }

    public void setbt4lisner(OnClickListener lisner) {
        bt4.setOnClickListener(lisner);
    }

    public void setbt5lisner(OnClickListener lisner) {
        bt5.setOnClickListener(lisner);
    }

    /**
     * Applies to the row layout around the button, so View.GONE removes the whole row; it takes
     * View visibility constants.
     */
    public void setbt1visable(int visiblity) {
        menulay_1.setVisibility(visiblity);
    }

    public void setbt2visable(int visiblity) {
        menulay_2.setVisibility(visiblity);
    }

    public void setbt3visable(int visiblity) {
        menulay_3.setVisibility(visiblity);
    }

    public void setbt4visable(int visiblity) {
        menulay_4.setVisibility(visiblity);
    }

    public void setbt5visable(int visiblity) {
        menulay_5.setVisibility(visiblity);
    }

    /**
     * Records the type and sets the button's text, tag and listener; see setbttext.
     */
    public void setbt1type(int type) {
        this.poptype_1 = type;
        setbttext(bt1, type);
    }

    public void setbt2type(int type) {
        this.poptype_2 = type;
        setbttext(bt2, type);
    }

    public void setbt3type(int type) {
        this.poptype_3 = type;
        setbttext(bt3, type);
    }

    public void setbt4type(int type) {
        this.poptype_4 = type;
        setbttext(bt4, type);
    }

    public void setbt5type(int type) {
        this.poptype_5 = type;
        setbttext(bt5, type);
    }

    /**
     * Tags the button with its type, which onClick unboxes, and routes its clicks to this popup.
     * Only this method makes this class the listener, so every click that reaches onClick carries
     * an Integer tag.
     */
    private void setbttext(Button bt, int type) {
        bt.setTag(type);
        bt.setOnClickListener(this);
        switch (type) {
            case ADD_DD:
                bt.setText("加为盯友");
                break;
            case ADD_TEAM:
                bt.setText("加入团队");
                break;
            case DAIL_PHONE:
                bt.setText("拨打电话");
                break;
            case SAVE_PHONE:
                bt.setText("保存到通讯录");
                break;
            case COPY_CONTENT:
                bt.setText("复制");
                break;
        }
    }

    /**
     * Starts the dismiss animation unless one is already running.
     */
    public void dimiss() {
        if (isDissmissing == false) {
            popdissmissanimation();
        }
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    /**
     * 隐藏 popmenu 的动画
     */
    private void popdissmissanimation() {
        // Views are set INVISIBLE before their out animations are attached; an animating child is
        // still drawn, so the animations play and the views stay hidden when they end.
        Animation dialog_out = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
        dialog_out.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                isDissmissing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores the transparent backdrop and closes the window, then clears the flag so
                // that a later show can be dismissed again.
                layoutcontainer.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                mWindow.dismiss();
                isDissmissing = false;
            }
        });
        popview.setVisibility(View.INVISIBLE);
        popview.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_out));
        layoutcontainer.setVisibility(View.INVISIBLE);
        layoutcontainer.setAnimation(dialog_out);
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer stored by setbttext; each action works on the current text of
        // spantext.
        int type = (Integer)v.getTag();
        String conetn = spantext.getText().toString();
        switch (type) {
            case ADD_DD:
                // Opens AddActivity with the text as phonestr; search_type is 1 for ADD_DD and 2
                // for ADD_TEAM.
                Intent intent_1 = new Intent(mContext, AddActivity.class);
                intent_1.putExtra("phonestr", conetn);
                intent_1.putExtra("search_type", 1);
                mContext.startActivity(intent_1);
                dimiss();
                break;
            case ADD_TEAM:
                Intent intent_2 = new Intent(mContext, AddActivity.class);
                intent_2.putExtra("phonestr", conetn);
                intent_2.putExtra("search_type", 2);
                mContext.startActivity(intent_2);
                dimiss();
                break;
            case DAIL_PHONE:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call; for example, "12345" becomes tel:12345.
                Intent intent_3 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + conetn));
                mContext.startActivity(intent_3);
                dimiss();
                break;
            case SAVE_PHONE:
                // Opens the system contact editor with the text filled in as the phone number.
                Intent add = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                add.putExtra(ContactsContract.Intents.Insert.PHONE, conetn);
                // Marks the number as mobile when it starts with 1 and has more than 10
                // characters: "12345678901" (11 characters) is saved as mobile, and "87654321" as
                // home.
                if (conetn.startsWith("1") && conetn.length() > 10) {
                    add.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                } else {
                    add.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                }
                mContext.startActivity(add);
                dimiss();
                break;
            case COPY_CONTENT:
                // Uses the android.text ClipboardManager, which stores plain text; the toast uses
                // the application context.
                ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(spantext.getText());
                ToastUtils.showLongToast(mContext.getApplicationContext(), "已复制");
                dimiss();
                break;
        }
    }
}
