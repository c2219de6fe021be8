/*
 * Lets the user forward a media item, received as a serialized MediaContent, with an optional note
 * and @-mentions. The screen shows the item's title and thumbnail, an editable note field and a
 * paged emoji panel. Sending posts one Rong IM private message carrying a JSON extra to every
 * mentioned user, then reports the forward to the server, whose reply closes the screen and
 * broadcasts an Event on EventBus. Mentions come from a user-picker activity that is fed the
 * friend list fetched at the same moment, and its result is appended to the MentionEditText's user
 * list and text. The emoji panel is a ViewPager of grids built by EmojiPagerAdapter and
 * EmojiAdapter, which share the page size and the selected page index with the activity.
 */
package org.lanvavo.college.mediaaccount.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdUser;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.GlideApp;
import org.lanvavo.college.R;
import org.lanvavo.college.mediaaccount.entity.Event;
import org.lanvavo.college.mediaaccount.entity.Friend;
import org.lanvavo.college.mediaaccount.entity.MediaContent;
import org.lanvavo.college.mediaaccount.entity.TransmitMessage;
import org.lanvavo.college.mediaaccount.view.CustomViewPager;
import org.lanvavo.college.mediaaccount.view.MentionEditText;
import org.lanvavo.college.view.MyGridView;
import org.lanvavo.college.network.AbsNetWorkCallBack;
import org.lanvavo.college.network.BaseResult_New;
import org.lanvavo.college.network.NetWorkBuilder;
import org.lanvavo.college.rongIM.widget.provider.TransmitMessageContent;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * 转发到媒体号页面
 */

public class TransmitActivity extends BaseActivity implements View.OnClickListener {
    private TextView mButtonTitleLeft, mButtonTitleRight, mTextTitle;
    private FrameLayout mTitle;
    private MentionEditText mEditText;
    private ImageView mIvRight, mIvBq;
    private TextView tv_title;
    private RelativeLayout mBottomMenu;
    private ImageView at;
    /**
     * Request code for the user picker; onActivityResult matches the literal 1, so both must
     * change together.
     */
    private int REQUESTCODE = 1;
    private LinearLayout layout_emoji;

    private CustomViewPager viewPager;
    private LinearLayout mIndicator;
    private LayoutInflater mLayoutInflater;
    /**
     * Index of the page currently shown in the emoji pager; onPageSelected updates it and grid
     * clicks read it to turn a cell position into an emoji index.
     */
    private int selected;
    /**
     * Emoji cells per page; each grid also gets one extra cell after these that deletes a
     * character, and the page count, start indexes and click mapping all derive from this value.
     */
    private int mEmojiCountPerPage = 20;

    private MediaContent mediaContent;//转发内容
    private String transmitContent;//转发附言

    /**
     * Replaced by the users returned from the picker in onActivityResult.
     */
    private List<DdUser> ddUsers = new ArrayList<>();
    /**
     * Guards the send button against a second tap: it is cleared once a send starts and set back
     * only when the server call fails.
     */
    private boolean isClickable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so view lookups work if the base class runs
        // findView during its own onCreate.
        setContentView(R.layout.activity_transmit);
        super.onCreate(savedInstanceState);
        AndroidEmoji.init(TransmitActivity.this);
        // initdata reads mediaContent and tv_title, so getExras and findView must already have run
        // by this point.
        initdata();
    }

    @Override
    public void callBackForServerSucess(HttpRequest mHttpRequest, BaseResult mResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest mHttpRequest, BaseResult mResult) {

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        ((ImageView) findViewById(R.id.line)).setVisibility(View.GONE);
        mButtonTitleLeft = (TextView) findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        mButtonTitleRight = (TextView) findViewById(R.id.button_title_right);
        mButtonTitleRight.setOnClickListener(this);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTitle.setText("转发至媒体号");
        mTitle = (FrameLayout) findViewById(R.id.title);

        mEditText = (MentionEditText) findViewById(R.id.et);
        mEditText.setOnClickListener(this);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mIvBq = (ImageView) findViewById(R.id.iv_bq);
        mIvBq.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);

        mBottomMenu = (RelativeLayout) findViewById(R.id.bottom_menu);
        at = (ImageView) findViewById(R.id.at);
        at.setOnClickListener(this);
        layout_emoji = (LinearLayout) findViewById(R.id.layout_emoji);
        viewPager = (CustomViewPager) findViewById(R.id.vp);
        int pageCount = 0;
        int size = AndroidEmoji.getEmojiSize();
        mIndicator = (LinearLayout) findViewById(R.id.rc_indicator);

        mLayoutInflater = LayoutInflater.from(this);

        // Rounds the page count up so a partial last page still gets a page; for example, 45 emoji
        // at 20 per page give 2 full pages plus one page of 5, so 3 pages.
        if (size % mEmojiCountPerPage == 0) {
            pageCount = size / mEmojiCountPerPage;
        } else {
            pageCount = size / mEmojiCountPerPage + 1;
        }
        viewPager.setAdapter(new EmojiPagerAdapter(pageCount));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The previous index is passed before selected is overwritten, so the old dot can
                // be reset and the new one highlighted.
                onIndicatorChanged(selected, position);
                selected = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setOffscreenPageLimit(1);
        initIndicator(pageCount, mIndicator);
    }

    /**
     * Adds one indicator dot per emoji page, all in the normal state; onIndicatorChanged later
     * swaps drawables on these children by page index.
     */
    private void initIndicator(int pageCount, LinearLayout mIndicator) {
        for (int i = 0; i < pageCount; i++) {
            View indicator = mLayoutInflater.inflate(R.layout.rc_ext_indicator, null);
            ImageView iv = ((ImageView) indicator);
            iv.setImageResource(R.drawable.rc_ext_indicator);
            mIndicator.addView(iv);
        }
    }

    private void onIndicatorChanged(int mCurrentPage, int newPage) {
        int count = mIndicator.getChildCount();
        // Leaves the dots untouched when there are none or when either index falls outside them,
        // so an out-of-range page never reaches getChildAt.
        if (count <= 0 || mCurrentPage >= count || newPage >= count) {
            return;
        }
        if (mCurrentPage >= 0) {
            View view = mIndicator.getChildAt(mCurrentPage);
            ImageView iv = ((ImageView) view);
            iv.setImageResource(R.drawable.rc_ext_indicator);
        }
        if (newPage >= 0) {
            View view = mIndicator.getChildAt(newPage);
            ImageView iv = ((ImageView) view);
            iv.setImageResource(R.drawable.rc_ext_indicator_hover);
        }
    }

    /**
     * Shows the flow title when it is non-empty, else the plain title, and loads the flow image or
     * else the first picture with Glide; with neither image the thumbnail is hidden and the title
     * may use two lines.
     */
    private void initdata() {
        if (!TextUtils.isEmpty(mediaContent.getFlowTitle())) {
            tv_title.setText(mediaContent.getFlowTitle());
        } else if (!TextUtils.isEmpty(mediaContent.getTitle())) {
            tv_title.setText(mediaContent.getTitle());
        }
        if (!TextUtils.isEmpty(mediaContent.getFlowImg())) {
            GlideApp.with(TransmitActivity.this)
                    .load(mediaContent.getFlowImg())
                    .into(mIvRight);
        } else if (mediaContent.getPic() != null && mediaContent.getPic().size() > 0) {
            GlideApp.with(TransmitActivity.this)
                    .load(mediaContent.getPic().get(0))
                    .into(mIvRight);
        } else {
            mIvRight.setVisibility(View.GONE);
            tv_title.setMaxLines(2);
        }
    }

    @Override
    protected void getExras() {
        // Reads the media item to forward; every later step dereferences it, so the screen needs
        // this extra.
        mediaContent = (MediaContent) getIntent().getSerializableExtra("media");
    }

    @Override
    protected void setListener() {
        // Typing the mention character opens the same user picker as the @ button.
        mEditText.setOnMentionInputListener(new MentionEditText.OnMentionInputListener() {
            @Override
            public void onMentionCharacterInput(String character) {
                inputAt();
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            // start and count hold the range of the latest change from onTextChanged, so
            // afterTextChanged looks only at the text just inserted.
            private int start;
            private int count;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the inserted run is an emoji, the whole text is rebuilt through
                // AndroidEmoji.ensure so the emoji become spans.
                String sequence = s.subSequence(start, start + count).toString();
                if (AndroidEmoji.isEmoji(sequence)) {
                    // The watcher removes itself first because setText would otherwise call it
                    // again for its own change; afterwards the cursor goes back right after the
                    // inserted emoji, at start plus count.
                    mEditText.removeTextChangedListener(this);
                    mEditText.setText(AndroidEmoji.ensure(s.toString()), TextView.BufferType.SPANNABLE);
                    mEditText.setSelection(start + count);
                    mEditText.addTextChangedListener(this);
                }
            }
        });
    }

    /**
     * Emoji from the panel are converted to spans before insertion and placed at the cursor, so
     * the text watcher does not need to rebuild the text for them.
     */
    private void onEmojiClick(String string) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
        AndroidEmoji.ensure(spannableStringBuilder);
        int index = mEditText.getSelectionStart();
        Editable editable = mEditText.getText();
        editable.insert(index, spannableStringBuilder);
    }

    /**
     * Sends only a key-down DEL, which the EditText treats as one backspace at the cursor.
     */
    private void onDeleteClick() {
        KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        mEditText.dispatchKeyEvent(keyEventDown);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest arg0) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest arg0) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_title_left://返回
                finish();
                break;
            case R.id.button_title_right:
                if (isClickable) {
                    sendTransmitMessage();
                    isClickable = false;
                }
                break;
            // Tapping the text field closes the emoji panel and resets its icon so the keyboard
            // takes over.
            case R.id.et:
                layout_emoji.setVisibility(View.GONE);
                mIvBq.setImageResource(R.drawable.icon_biaoqing);
                break;
            case R.id.iv_bq:
                // The emoji button switches between panel and keyboard, swapping its icon to show
                // which one the next tap brings up.
                if (layout_emoji.getVisibility() == View.VISIBLE){
                    layout_emoji.setVisibility(View.GONE);
                    mIvBq.setImageResource(R.drawable.icon_biaoqing);
                    showkb();
                } else {
                    // The keyboard is hidden first, and the panel is shown 200 ms later on the
                    // main thread.
                    hintKb();
                    //延迟200ms显示表情键盘
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layout_emoji.setVisibility(View.VISIBLE);
                            mIvBq.setImageResource(R.drawable.icon_kb);
                        }
                    },200);
                }
                break;
            case R.id.at:
                inputAt();
                break;
        }
    }

    //转发到媒体号
    private void sendTransmitMessage() {
        // An empty note is replaced by a fixed default text, which then serves as the message
        // text, the push content and the server title.
        transmitContent = mEditText.getText().toString();
        if (TextUtils.isEmpty(transmitContent)) {
            transmitContent = "转发了";
        }
        // One message content is built and sent to every mentioned user as a private conversation
        // keyed by user id; with no mentions nothing goes over IM, but the server is still
        // notified.
        TransmitMessageContent tmc = TransmitMessageContent.obtain(transmitContent, getExtra());
        List<DdUser> ddUserList = mEditText.getDdUserList();
        for (int i = 0; i < ddUserList.size(); i++) {
            // Send results are ignored, so the server call below neither waits for nor depends on
            // them.
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, ddUserList.get(i).getUserId(), tmc, transmitContent, null, new RongIMClient.SendMessageCallback() {
                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode coreErrorCode) {

                }

                @Override
                public void onSuccess(Integer integer) {

                }
            });
        }
        //通知服务端转发
        sendTransmit();
    }

    /**
     * Reports the forward with the current user id, the note as title and the media type, and
     * parses the reply with BaseResult_New. Success shows a toast, posts Event(true, true, true)
     * and finishes; failure re-enables the send button and shows the server message.
     */
    private void sendTransmit(){
        HashMap params = new HashMap<>();
        params.put("user_id",getCurrentUser().getId());
        params.put("title",transmitContent);
        params.put("media_type",mediaContent.getMediaType());
        // transmit_id is the content's own transmit id when it is set and not "0"; otherwise the
        // content id is used.
        if (!TextUtils.isEmpty(mediaContent.getTransmitId()) && !"0".equals(mediaContent.getTransmitId())){
            params.put("transmit_id",mediaContent.getTransmitId());
        } else {
            params.put("transmit_id",mediaContent.getId());
        }
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(10000, "http://flow.service.example/app/media/addTransmit", params) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return BaseResult_New.fromJsonObject(json.toString());
            }
        },new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest request, Object o) {
                ToastUtils.showLongToast(TransmitActivity.this,"转发成功");
                EventBus.getDefault().post(new Event(true, true, true));
                finish();
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New response) {
                isClickable = true;
                ToastUtils.showLongToast(TransmitActivity.this,response.getMsg());
            }
        });
    }

    /**
     * Builds, via Gson, the JSON extra carried by the IM message from the note and the media
     * fields. The title prefers the flow title when it is non-null, rather than non-empty as in
     * initdata, and the image prefers the first picture over the flow image, the reverse of
     * initdata's order.
     */
    private String getExtra() {
        TransmitMessage transmitMessage = new TransmitMessage();
        transmitMessage.setContent(transmitContent);
        transmitMessage.setArticleid(mediaContent.getId());
        transmitMessage.setMedia_type(mediaContent.getMediaType());
        transmitMessage.setSource_type(mediaContent.getSource_type());
        if (mediaContent.getFlowTitle() != null) {
            transmitMessage.setTitle(mediaContent.getFlowTitle());
        } else if (mediaContent.getTitle() != null) {
            transmitMessage.setTitle(mediaContent.getTitle());
        }
        if (mediaContent.getPic() != null && mediaContent.getPic().size() > 0) {
            transmitMessage.setImgUrl(mediaContent.getPic().get(0));
        } else if (!TextUtils.isEmpty(mediaContent.getFlowImg())) {
            transmitMessage.setImgUrl(mediaContent.getFlowImg());
        }
        String extra = new Gson().toJson(transmitMessage);
        return extra;
    }

    /**
     * Opens the picker for up to 100 users with groups excluded, then starts loading the friend
     * list.
     */
    private void inputAt() {
        // The shared selection helper is obtained before the picker starts; the returned instance
        // is not kept here.
        com.brirobex.selectuser.SelUserHelper.getInstance();
        Intent intent = new Intent(mContext, SelUserActivity.class);
        //选择人数
        intent.putExtra("maxnum", 100);
        //不选择群
        intent.putExtra("sel_group", false);
        //标题
        intent.putExtra("titlestr", "提醒谁看");
        startActivityForResult(intent, REQUESTCODE);
        // The friend list is requested after the picker is launched, so the picker receives its
        // users through SelUserHelper.setUsers when the response arrives, not through the intent.
        getMyUserList();
    }

    private void getMyUserList(){
        HashMap params = new HashMap<>();
        params.put("user_id",getCurrentUser().getId());
        // Integer.MAX_VALUE as the page size asks for the whole friend list in one page.
        params.put("page_size",Integer.MAX_VALUE+"");
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(450, "http://flow.service.example/app/user/getFriendList", params) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return BaseResult_New.fromJsonArray(json.toString(),Friend.class);
            }
        }, new AbsNetWorkCallBack<List<Friend>>() {
            @Override
            public void onSuccess(HttpRequest request, List<Friend> friendList) {
                // Each Friend becomes a DdUser with its nickname, avatar and uid as user id; a
                // failed request never calls setUsers.
                ArrayList<DdUser> ddUsers = new ArrayList<>();
                for (int i = 0;i<friendList.size();i++){
                    DdUser user = new DdUser();
                    user.setNickname(friendList.get(i).getNickname());
                    user.setAvatar(friendList.get(i).getAvatar());
                    user.setUserId(friendList.get(i).getUid());
                    ddUsers.add(user);
                }
                com.brirobex.selectuser.SelUserHelper.getInstance().setUsers(null, ddUsers);
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New response) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Picked users are appended to the users the MentionEditText already holds,
                    // then one "@nickname " token per picked user is added at the end of the text,
                    // not at the cursor.
                    ddUsers = data.getParcelableArrayListExtra("sel_users");
                    List<DdUser> ddUsers1 = mEditText.getDdUserList();
                    ddUsers1.addAll(ddUsers);
                    mEditText.setList(ddUsers1);
                    StringBuilder builder = new StringBuilder();
                    for (DdUser user:ddUsers){
                        builder.append("@"+user.getNickname()+" ");
                    }
                    mEditText.getEditableText().insert(mEditText.getText().length(), builder.toString());
                    break;
            }
        }
    }

    /**
     * 隐藏键盘
     */
    private void hintKb() {
        // Hides the keyboard for the edit field's window.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);//强制隐藏键盘
    }

    private void showkb(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so it shows the keyboard here because hintKb
        // hid it when the emoji panel opened.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Supplies one emoji grid per page; count is the page count computed in findView.
     */
    private class EmojiPagerAdapter extends PagerAdapter {
        int count;
        public EmojiPagerAdapter(int i) {
            count = i;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            MyGridView gv = (MyGridView) LayoutInflater.from(TransmitActivity.this).inflate(R.layout.gv_emoji, null);
            // Page p starts at emoji p times the page size, so page 2 starts at 40.
            int index = position * mEmojiCountPerPage;
            int size = AndroidEmoji.getEmojiSize();
            gv.setAdapter(new EmojiAdapter(index, size));
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Cell positions map back to emoji through the selected page. The cell after
                    // the full page of emoji, or any cell at or past the emoji total, deletes
                    // instead. For example, with 45 emoji, page 2 cell 5 gives index 45, which
                    // deletes.
                    int index = selected * mEmojiCountPerPage + position;
                    if (position == mEmojiCountPerPage) {
                        onDeleteClick();
                    } else if (index >= AndroidEmoji.getEmojiSize()) {
                        onDeleteClick();
                    } else {
                        // toChars yields one char for a code point in the basic plane and a
                        // surrogate pair above it; the loop joins them into one string.
                        char[] c = Character.toChars(AndroidEmoji.getEmojiCode(index));
                        String curEmoji = Character.toString(c[0]);
                        for (int i = 1; i < c.length; i++) {
                            curEmoji += Character.toString(c[i]);
                        }
                        onEmojiClick(curEmoji);
                    }
                }
            });
            container.addView(gv);
            return gv;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the adapter reports a
            // change.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its grid view itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Holds one page of emoji starting at index, plus the delete cell.
     */
    private class EmojiAdapter extends BaseAdapter {
        int count;
        int index;

        public EmojiAdapter(int index, int size) {
            // count is the number of emoji on this page, at most the page size; with 45 emoji, the
            // page starting at 40 gets 5.
            count = Math.min(mEmojiCountPerPage, size - index);
            this.index = index;
        }

        @Override
        public int getCount() {
            // One more cell than there are emoji, for the delete cell.
            return count + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(TransmitActivity.this).inflate(R.layout.item_gv_emoji, null);
                holder.emojiIV = (ImageView) convertView.findViewById(R.id.iv_emoji);
                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();
            // The delete cell is position 20 on a full page, or the first position past the last
            // emoji on a partial one (index 40 plus position 5 equals 45, the size), and gets no
            // emoji drawable here.
            if (position != mEmojiCountPerPage && index + position != AndroidEmoji.getEmojiSize()) {
                holder.emojiIV.setImageDrawable(AndroidEmoji.getEmojiDrawable(parent.getContext(), index + position));
            }
            return convertView;
        }
    }

    /**
     * Caches the cell's image view in the view tag so recycled cells skip findViewById.
     */
    private class ViewHolder {
        ImageView emojiIV;
    }
}
