/*
 * Runs the send flow for arrive messages. One shared instance gathers the text, the conversation,
 * the original message id, the info type and the unread recipients through chained setters. The
 * user then picks in-app and/or phone delivery, either in a modal dialog or in an inline panel
 * above a chat send button. The record is posted to the server, and once it returns an id, a
 * custom chat message carrying that id is sent. Phone delivery is allowed only when the cached
 * phone count covers the number of unread recipients. That count is fetched from the server,
 * stored in Prefs and re-read to refresh both views. Because initParams resets the recipient list,
 * the flags and the listener, those setters must run after a show call.
 */
package org.lanvavo.college.messagearrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.rongIM.widget.provider.ArriveMessageContentEx;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.util.Logger;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.TaskExecutor;

public class ArriveMessageSendModeDialog {
    /**
     * Lazily created shared instance. It is volatile so that the double-checked locking in
     * getInstance never hands out a partly constructed object.
     */
    private static volatile ArriveMessageSendModeDialog sInstance = null;

    private static final String TAG = "ArriveMessage";
    /**
     * dlg is the modal mode-choice dialog. dlgTips is the short-lived success tip that runnable
     * dismisses.
     */
    private AlertDialog dlg;
    private AlertDialog dlgTips;
    /**
     * Inline mode panel that is added to the send button's parent. It is null until first shown
     * and again after destoryView.
     */
    private View modeChooseView;
    private String messageContent;
    /**
     * Unread recipients. The list size is compared with the phone quota, and each client id
     * becomes an entry in the posted users array.
     */
    private ArrayList<SimpleUser> noReadPeopleList = new ArrayList<>();
    private Context mContext;
    /**
     * True when the phone quota is smaller than the recipient count. initParams sets it to true
     * until a server count arrives, so phone starts out blocked.
     */
    private boolean disablePhone = false;
    /**
     * innerCheckedValue and phoneCheckedValue hold the modal dialog's choices. The
     * inputInner/inputPhone pair further down holds the inline panel's choices, and only the
     * ARRIVE_MESSAGE_SEND path reads that pair.
     */
    private boolean innerCheckedValue = false;
    private boolean phoneCheckedValue = false;
    /**
     * Chat message the send relates to. Its UId is the fallback original id, and it is also
     * embedded in the outgoing content.
     */
    private Message mMessage;
    private String info_id;

    /**
     * Info types chosen by the caller. The value -1 marks sends from the inline panel, and
     * getTypeString turns each value into the code the server expects.
     */
    public final static int ARRIVE_MESSAGE_SEND = -1;
    public final static int ARRIVE_MESSAGE = 0;
    public final static int ARRIVE_MESSAGE_APPROVE = 1;
    public final static int ARRIVE_MESSAGE_REPORT = 2;
    public final static int ARRIVE_MESSAGE_GONGGAO = 3;
    private int info_type = 0;
    private Conversation.ConversationType conversationType;
    /**
     * Together with conversationType, this addresses the outgoing chat message.
     */
    private String targentId;
    /**
     * JSON array text of the recipient ids from the most recent server post, or null when there
     * were none. It is reused inside the chat message content.
     */
    private String receiverUsers;

    private boolean inputInnerCheckedValue;
    private boolean inputPhoneCheckedValue;
    /**
     * Countdown of per-user private sends still outstanding in the group path of the
     * three-argument sendArriveMessageContent.
     */
    private int size;

    /**
     * Receives the server-assigned id before the chat message is sent, so it fires even if the
     * chat send later fails.
     */
    public interface OnSendArriveSuccess {
        void onSuccess(String msgId);
    }

    private OnSendArriveSuccess successListener;

    /**
     * Dismisses whichever tip dlgTips refers to at run time. success_dialog posts it 1500 ms after
     * showing a tip.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (dlgTips != null) {
                dlgTips.dismiss();
            }
        }
    };

    public ArriveMessageSendModeDialog() {

    }


    /**
     * The first call to either overload creates the instance. Every later call returns that same
     * object.
     */
    public static ArriveMessageSendModeDialog getInstance() {
        if (sInstance == null) {
            synchronized (ArriveMessageSendModeDialog.class) {
                if (sInstance == null)
                    sInstance = new ArriveMessageSendModeDialog();
            }
        }
        return sInstance;
    }

    /**
     * Stores the context only when this call creates the instance. After that the argument is
     * ignored, and methods that take a Context overwrite mContext themselves.
     */
    public static ArriveMessageSendModeDialog getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ArriveMessageSendModeDialog.class) {
                if (sInstance == null)
                    sInstance = new ArriveMessageSendModeDialog(context);
            }
        }
        return sInstance;
    }

    /**
     * Asynchronously fetches the remaining phone count. On success it re-evaluates disablePhone
     * and refreshes any open views. On failure it only shows a toast, so disablePhone keeps its
     * previous value (true right after initParams).
     */
    public void getArrivePhoneCounts(final Context mContext) {
        TaskExecutor mExecutor = new TaskExecutor(mContext, 5);
        mExecutor.setCallback(new TaskExecutor.TaskCallback() {

            @Override
            public void onPreExecute(TaskExecutor executor, HttpRequest request) {
            }

            @Override
            public void onPostExecute(TaskExecutor executor, HttpRequest request) {
            }

            @Override
            public void onExecuteSuccess(TaskExecutor executor,
                                         HttpRequest request, Object result) {
                BaseResult baseResult = (BaseResult) result;
                String jsonString = baseResult.getJsonString();
                // Parsing comes first so that freshDialog sees the updated disablePhone flag.
                parseArriveTimesData(mContext, jsonString);
                freshDialog();
            }

            @Override
            public void onExecuteFailed(TaskExecutor executor,
                                        HttpRequest request, int failedType) {
                ToastUtils.showLongToast(mContext, "网络请求失败");
            }
        });
        Map<String, String> params = new HashMap<>();
        // The user id is read from Prefs under "userId", and every request in this class sends it
        // as uid.
        params.put("uid", getUserId(mContext));
        HttpRequest mRequest = new HttpRequest(
                468,
                "http://api.arrive.example/mustarriveorder/phone", params, "") {
            @Override
            public Object parse(JSONObject jo) throws RequestException {
                BaseResult result = new BaseResult(jo);
                return result;
            }
        };
        mExecutor.execute2(mRequest);
    }

    private String getUserId(Context mContext) {
        return Prefs.get(mContext, "userId");
    }


    /**
     * Chooses the phone flag by info type. The four dialog types use phoneCheckedValue, and
     * ARRIVE_MESSAGE_SEND uses the inline panel's inputPhoneCheckedValue. Any other info_type
     * value posts nothing. accept_type is "2" for a group conversation and "1" otherwise,
     * including when conversationType is null.
     */
    public void sendArriveMessageToserver(Context mContext) {
        this.mContext = mContext;
        switch (info_type) {
            case ARRIVE_MESSAGE_REPORT:
            case ARRIVE_MESSAGE_APPROVE:
            case ARRIVE_MESSAGE:
            case ARRIVE_MESSAGE_GONGGAO:
                String originalId = info_id;
                // Example: if info_id is null and the message UId is "abc", then "abc" is sent.
                // With no info_id and no message, an empty id is sent.
                if (originalId == null || originalId.isEmpty())
                    originalId = mMessage != null ? String.valueOf(mMessage.getUId()) : "";
                sendArriveMessageToserver(mContext, messageContent, originalId, info_type, phoneCheckedValue, noReadPeopleList, targentId, conversationType == Conversation.ConversationType.GROUP ? "2" : "1");
                break;
            case ARRIVE_MESSAGE_SEND:
                // For inline sends, info_id is passed through unchanged and may be null.
                sendArriveMessageToserver(mContext, messageContent, info_id, info_type, inputPhoneCheckedValue, noReadPeopleList, targentId, conversationType == Conversation.ConversationType.GROUP ? "2" : "1");
                break;
        }
    }

    /**
     * 发送必达消息 到服务器 存储
     *
     * @param mContext
     * @param messageContent   消息内容
     * @param info_id          原消息id
     * @param info_type        消息类型
     * @param phone            是否电话发送
     * @param noReadPeopleList 未读人员列表
     * @param acceptId         发送给的ID
     * @param accept_type      发送聊天类型 1，个人 2，群聊
     */
    public void sendArriveMessageToserver(final Context mContext, final String messageContent, String info_id, int info_type, boolean phone, ArrayList<SimpleUser> noReadPeopleList, String acceptId, String accept_type) {
        // Posts the record as form parameters. On errcode 0 it continues to the chat send, using
        // the returned data as the message id, or an empty id when data is absent. A non-zero
        // errcode shows the server's msg text. A JSON parse failure is only printed, so nothing
        // further happens. The in-app choice itself is not sent; only phone versus non-phone
        // reaches the server.
        TaskExecutor mExecutor = new TaskExecutor(mContext, 5);
        mExecutor.setCallback(new TaskExecutor.TaskCallback() {

            @Override
            public void onPreExecute(TaskExecutor executor, HttpRequest request) {
            }

            @Override
            public void onPostExecute(TaskExecutor executor, HttpRequest request) {
            }

            @Override
            public void onExecuteSuccess(TaskExecutor executor,
                                         HttpRequest request, Object result) {
                BaseResult baseResult = (BaseResult) result;
                String jsonString = baseResult.getJsonString();
                Logger.debug(TAG, jsonString);
                JSONObject object = null;
                try {
                    object = new JSONObject(jsonString);
                    final int errcode = object.getInt("errcode");
                    if (errcode == 0) {
                        if (object.has("data")) {
                            // getString also converts a numeric data value into text, so numeric
                            // ids work here too.
                            String data = object.getString("data");
                            //data为返回的消息id
                            sendArriveMessageContent(data, messageContent);
                        } else {
                            sendArriveMessageContent("", messageContent);
                        }

                    } else {
                        ToastUtils
                                .showLongToast(mContext,
                                        object.has("msg") ? object.getString("msg") : "请求失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onExecuteFailed(TaskExecutor executor,
                                        HttpRequest request, int failedType) {
                ToastUtils.showLongToast(mContext, "网络请求失败");
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("uid", getUserId(mContext));
        params.put("content", messageContent);
        params.put("info_id", info_id);
        params.put("info_type", getTypeString(info_type));
        // Example: with phone and in-app both ticked, type is "2". With only in-app ticked, it is
        // "1".
        params.put("type", phone ? "2" : "1");
        // Reset on every post so a previous send's recipient list cannot leak into this message's
        // content.
        receiverUsers = null;
        if (noReadPeopleList != null && !noReadPeopleList.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (SimpleUser mSimpleUser : noReadPeopleList) {
                try {
                    // Client ids that do not parse as integers are skipped without notice. For
                    // example, ids "12", "ab" and "7" produce [12,7].
                    jsonArray.put(Integer.parseInt(mSimpleUser.getClient_id()));
                } catch (Exception e) {
                }
            }
            receiverUsers = jsonArray.toString();
            // When the list is null or empty, the users parameter is left out entirely and
            // receiverUsers stays null.
            params.put("users", jsonArray.toString());
        }
        params.put("accept_id", acceptId);
        params.put("accept_type", accept_type);
        HttpRequest mRequest = new HttpRequest(
                462,
                "http://api.arrive.example/mustarrive/add", params, "arrive") {
            @Override
            public Object parse(JSONObject jo) throws RequestException {
                BaseResult result = new BaseResult(jo);
                return result;
            }
        };
        mExecutor.execute2(mRequest);
    }

    /**
     * Maps the internal info type to the server code. For example, ARRIVE_MESSAGE_APPROVE (1)
     * gives "2", ARRIVE_MESSAGE and ARRIVE_MESSAGE_SEND both give "1", and an unknown value such
     * as 7 falls through to "0".
     */
    private String getTypeString(int info_type) {
        String info_type_str = "0";
        switch (info_type) {
            case ARRIVE_MESSAGE_APPROVE:
                info_type_str = "2";
                break;
            case ARRIVE_MESSAGE_REPORT:
                info_type_str = "3";
                break;
            case ARRIVE_MESSAGE_GONGGAO:
                info_type_str = "4";
                break;
            case ARRIVE_MESSAGE:
            case ARRIVE_MESSAGE_SEND:
                info_type_str = "1";
                break;
            default:
        }
        return info_type_str;
    }


    /**
     * Sends a content message carrying only the id and text. In a group conversation it sends a
     * private copy to each listed recipient and also posts once to the group. Otherwise it sends
     * privately to the target of mMessage. The parameter list shadows the field of the same name.
     */
    private void sendArriveMessageContent(String arrive_id, String arrive_content, ArrayList<SimpleUser> noReadPeopleList) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("arrive_id", arrive_id);
            jsonObject.put("arrive_message", arrive_content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArriveMessageContentEx entity = ArriveMessageContentEx.obtain("[必达]", jsonObject.toString());
        if (Conversation.ConversationType.GROUP == conversationType) {
            if (noReadPeopleList != null) {
                // The countdown is set to the full total before any send starts. For example, with
                // three recipients the tip appears after the third successful private send. Errors
                // are only logged and never decrement the count, so a single failure means the tip
                // never appears.
                this.size = noReadPeopleList.size();
                for (final SimpleUser user : noReadPeopleList) {
                    RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, user.getClient_id(), entity, null, null, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message message) {

                        }

                        @Override
                        public void onSuccess(Message message) {
                            Logger.debug(TAG, message.getMessageId() + "发送成功");
                            // Once delivered, each private copy is removed from the remote history
                            // of that private conversation.
                            RongIM.getInstance().deleteRemoteMessages(Conversation.ConversationType.PRIVATE, user.getClient_id(), new Message[]{message}, null);
                            size--;
                            if (size == 0)
                                success_dialog(mContext, "发送成功");
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            Logger.debug(TAG, errorCode.getMessage() + "发送失败" + errorCode.getValue());
                        }
                    });
                }
                // The group post has no effect on the success tip; its outcome is only logged.
                Message message = Message.obtain(mMessage.getTargetId(), Conversation.ConversationType.GROUP, entity);
                RongIM.getInstance().sendMessage(message, "", "", new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {

                    }

                    @Override
                    public void onSuccess(Message message) {
                        Logger.debug(TAG, message.getMessageId() + "发送成功");
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        Logger.debug(TAG, errorCode.getMessage() + "发送失败" + errorCode.getValue());
                    }
                });
            }
        } else {
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, mMessage.getTargetId(), entity, null, null, null,
                    new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            Logger.debug(TAG, message.getMessageId() + "发送成功");
                            success_dialog(mContext, "发送成功");
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Logger.debug(TAG, errorCode.getMessage() + "发送失败" + errorCode.getValue());
                        }
                    });
        }
    }

    /**
     * 在融云聊天窗口发送必达消息
     *
     * @param string         服务器返回的必达消息id
     * @param arrive_content 消息内容
     */
    private void sendArriveMessageContent(String string, String arrive_content) {
        if (successListener != null) {
            successListener.onSuccess(string);
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("arrive_id", string);
            jsonObject.put("arrive_message", arrive_content);
            // The original UId and the recipient list are added only when a source message is set.
            // When receiverUsers is null, org.json's put drops the key, so arrive_accept_users is
            // then absent.
            if(mMessage!=null){
                //聊天窗口消息UId
                jsonObject.put("arrive_original_message_uid", mMessage.getUId());
                //发给的群成员接受ID集合
                jsonObject.put("arrive_accept_users", receiverUsers);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArriveMessageContentEx entity = ArriveMessageContentEx.obtain("[必达]", jsonObject.toString());
        RongIM.getInstance().sendMessage(conversationType, targentId, entity, null, null,null,
                new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        Logger.debug(TAG, message.getMessageId() + "发送成功");
                        success_dialog(mContext, "发送成功");
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Logger.debug(TAG, errorCode.getMessage() + "发送失败" + errorCode.getValue());
                    }
                });
    }

    /**
     * Applies disablePhone to whichever of the two views exists. When phone gets disabled, it
     * clears the matching flag and resets the check drawable without unchecking the CheckBox
     * itself, so the flags remain the real source of truth. Enabling changes only the overlay or
     * the label.
     */
    private void freshDialog() {
        if (dlg != null) {
            // dlg can be non-null after being dismissed, so this still looks up views in its
            // window.
            View viewById = dlg.getWindow().findViewById(R.id.disable);
            viewById.setVisibility(disablePhone ? View.VISIBLE : View.INVISIBLE);
            if (disablePhone) {
                phoneCheckedValue = false;
                ((CheckBox) dlg.getWindow().findViewById(R.id.phone_mode)).setButtonDrawable(R.drawable.arrive_check_normal);
            }
        }
        if (modeChooseView != null) {
            CheckBox chatPhoneModeCheckBox = (CheckBox) modeChooseView.findViewById(R.id.chat_phone_mode);
            if (disablePhone) {
                inputPhoneCheckedValue = false;
                chatPhoneModeCheckBox.setButtonDrawable(R.drawable.arrive_check_input_normal);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("电话 (次数不足)");
                // Characters 3 to 9 of "电话 (次数不足)" are the bracketed part "(次数不足)". That part is
                // shown in red at 10 dp while "电话" keeps the default style.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4C4C")), 3, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(10, true), 3, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                chatPhoneModeCheckBox.setText(spannableStringBuilder);
            } else {
                chatPhoneModeCheckBox.setText("电话");
            }
        }
    }

    /**
     * When BaseUtil reports the feature is allowed, this resets state (which also starts the count
     * fetch) and builds the modal dialog. Otherwise it shows a toast. It returns this in both
     * cases, so setters chained after it run once initParams has already reset the list and the
     * listener.
     */
    public ArriveMessageSendModeDialog sendMessageDialog(Context mContext) {
        this.mContext = mContext;
        if (BaseUtil.getArriveStatus(mContext)) {
            initParams();
            dlg = new AlertDialog.Builder(mContext).create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
            Window window = dlg.getWindow();
            // The custom layout is set after show(), because the AlertDialog installs its own
            // layout when first shown and would replace a view set earlier.
            window.setWindowAnimations(R.style.dialog_style);
            window.setContentView(R.layout.dialog_send_arrive_message_mode);

            CheckBox innerCheckBox = (CheckBox) window.findViewById(R.id.inner_message_mode);
            CheckBox phoneCheckBox = (CheckBox) window.findViewById(R.id.phone_mode);
            innerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Records a usage event through BaseUtil before storing the choice.
                    BaseUtil.setUmengEvent(mContext, "bida_yingyongnei");
                    innerCheckedValue = b;
                    compoundButton.setButtonDrawable(b ? R.drawable.arrive_check_checked : R.drawable.arrive_check_normal);
                }
            });
            phoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    BaseUtil.setUmengEvent(mContext, "bida_phone");
                    // While the quota is short, the tick is refused and the recharge screen opens.
                    // mContext must be an Activity for this cast, and request code 202 comes back
                    // in that Activity's onActivityResult.
                    if (disablePhone) {
                        phoneCheckedValue = false;
                        compoundButton.setButtonDrawable(R.drawable.arrive_check_normal);
                        ((Activity) mContext).startActivityForResult(new Intent(mContext, ArriveMessageRechargeActivity.class).putExtra("fron_web_cz", true), 202);
                    } else {
                        phoneCheckedValue = b;
                        compoundButton.setButtonDrawable(b ? R.drawable.arrive_check_checked : R.drawable.arrive_check_normal);
                    }
                }
            });
            // The overlay starts visible because initParams sets disablePhone to true. freshDialog
            // hides it once the fetched count allows phone delivery.
            View viewById = window.findViewById(R.id.disable);
            viewById.setVisibility(disablePhone ? View.VISIBLE : View.INVISIBLE);
            window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            window.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // At least one mode is required. The dialog is dismissed before the
                    // asynchronous post begins.
                    if (!phoneCheckedValue && !innerCheckedValue) {
                        Toast.makeText(mContext, "至少选择一项", Toast.LENGTH_SHORT).show();
                    } else {
                        dlg.dismiss();
                        sendArriveMessageToserver(mContext);
                    }
                }
            });
        } else {
            Toast.makeText(mContext, "因违规使用次数过多，功能被禁止使用", Toast.LENGTH_SHORT).show();
        }
        return this;
    }

    /**
     * Resets both sets of choices and the listener, and clears the recipient list in place. This
     * empties whichever list instance was last passed to setNoReadPeopleList. It then starts the
     * count fetch, which later updates disablePhone.
     */
    private void initParams() {
        innerCheckedValue = false;
        // Pessimistic default: phone stays blocked until the quota is confirmed.
        disablePhone = true;
        phoneCheckedValue = false;
        noReadPeopleList.clear();
        inputInnerCheckedValue = false;
        inputPhoneCheckedValue = false;
        getArrivePhoneCounts(mContext);
        successListener = null;
    }

    /**
     * Affects only the modal dialog. The inline panel is handled by hideModeChooseView and
     * destoryView.
     */
    public void dissMiss() {
        if (dlg != null && dlg.isShowing())
            dlg.dismiss();
    }

    public String getMessageContent() {
        return messageContent;
    }

    public ArriveMessageSendModeDialog setMessageContent(String messageContent) {
        this.messageContent = messageContent;
        return this;
    }

    public ArrayList<SimpleUser> getNoReadPeopleList() {
        return noReadPeopleList;
    }

    /**
     * Uses the context stored by the last call that supplied one to look up the cached quota.
     */
    public ArriveMessageSendModeDialog setNoReadPeopleList(ArrayList<SimpleUser> noReadPeopleList) {
        return setNoReadPeopleList(mContext, noReadPeopleList);
    }

    /**
     * Compares the cached quota with the recipient count. For example, with the default quota of
     * 10 and 12 recipients, phone gets disabled. A null list leaves disablePhone unchanged. Views
     * are not refreshed here; call freshArriveNumber to update them.
     */
    public ArriveMessageSendModeDialog setNoReadPeopleList(Context mContext, ArrayList<SimpleUser> noReadPeopleList) {
        this.noReadPeopleList = noReadPeopleList;
        if (noReadPeopleList != null) {
            int arriveNumber = getArriveNumber(mContext);
            disablePhone = arriveNumber < noReadPeopleList.size();
        }
        return this;
    }

    public ArriveMessageSendModeDialog setInfo_id(String info_id) {
        this.info_id = info_id;
        return this;
    }

    public ArriveMessageSendModeDialog setInfo_type(int info_type) {
        this.info_type = info_type;
        return this;
    }

    /**
     * Shows a tip that cannot be dismissed by an outside touch and closes itself after 1500 ms.
     * Each call replaces dlgTips, so the pending runnable closes the newest tip.
     */
    public void success_dialog(Context mContext, String S) {
        dlgTips = new AlertDialog.Builder(mContext, R.style.defdialog).create();
        dlgTips.setCanceledOnTouchOutside(false);
        dlgTips.show();
        Window window = dlgTips.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_add_success);
        TextView textView = (TextView) window.findViewById(R.id.title);
        textView.setText(S);
        textView.postDelayed(runnable, 1500);

    }

    public ArriveMessageSendModeDialog setConversationMessage(Message mMessage) {
        this.mMessage = mMessage;
        // A null message means a private conversation, and the previously set target id is kept.
        conversationType = mMessage == null ? Conversation.ConversationType.PRIVATE : mMessage.getConversationType();
        if (mMessage != null)
            targentId = mMessage.getTargetId();
        return this;
    }

    public ArriveMessageSendModeDialog(Context context) {
        this.mContext = context;
    }

    /**
     * Posts a delete for a record id. A successful response is ignored, and only a failure is
     * reported, by toast.
     */
    public void deleteArriveMessage(final Context mContext, String id) {
        TaskExecutor mExecutor = new TaskExecutor(mContext, 5);
        mExecutor.setCallback(new TaskExecutor.TaskCallback() {

            @Override
            public void onPreExecute(TaskExecutor executor, HttpRequest request) {
            }

            @Override
            public void onPostExecute(TaskExecutor executor, HttpRequest request) {
            }

            @Override
            public void onExecuteSuccess(TaskExecutor executor,
                                         HttpRequest request, Object result) {
            }

            @Override
            public void onExecuteFailed(TaskExecutor executor,
                                        HttpRequest request, int failedType) {
                ToastUtils.showLongToast(mContext, "网络请求失败");
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("uid", getUserId(mContext));
        params.put("id", id);
        HttpRequest mRequest = new HttpRequest(
                463,
                "http://api.arrive.example/mustarrive/delete", params, "arrive") {
            @Override
            public Object parse(JSONObject jo) throws RequestException {
                BaseResult result = new BaseResult(jo);
                return result;
            }
        };
        mExecutor.execute2(mRequest);
    }

    /**
     * Hides the panel only when it is visible and keeps it attached for reuse, so the choices
     * survive.
     */
    public ArriveMessageSendModeDialog hideModeChooseView() {
        if (modeChooseView != null && modeChooseView.getVisibility() == View.VISIBLE) {
            modeChooseView.setVisibility(View.GONE);
            modeChooseView.setAnimation(AnimationUtils.makeOutAnimation(modeChooseView.getContext(), true));
        }
        return this;
    }

    /**
     * Detaches and forgets the panel, so the next show inflates a fresh one and runs initParams
     * again.
     */
    public ArriveMessageSendModeDialog destoryView() {
        if (modeChooseView != null) {
            modeChooseView.setVisibility(View.GONE);
            modeChooseView.setAnimation(AnimationUtils.makeOutAnimation(modeChooseView.getContext(), true));
            ((ViewGroup) modeChooseView.getParent()).removeView(modeChooseView);
        }
        modeChooseView = null;
        return this;
    }

    /**
     * The first call inflates the panel at 300×36 dp and adds it to sendView's parent, above
     * sendView and aligned to its right edge, which requires sendView to have an id. Later calls
     * only toggle visibility with slide animations. When the feature is blocked, only a toast is
     * shown.
     */
    public ArriveMessageSendModeDialog showChatConversationModeChoose(Context mContext, View sendView, final ArriveMessageChatSendUtil mArriveMessageChatSendUtil) {
        this.mContext = mContext;
        if (BaseUtil.getArriveStatus(mContext)) {
            if (modeChooseView == null) {
                modeChooseView = LayoutInflater.from(mContext).inflate(R.layout.dialog_send_arrive_message_mode_popwindow, null);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BaseUtil.dip2px(mContext, 300.0f), BaseUtil.dip2px(mContext, 36.0f));
                layoutParams.addRule(RelativeLayout.ABOVE, sendView.getId());
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, sendView.getId());
                layoutParams.setMargins(0, 0, 20, 10);
                ((ViewGroup) sendView.getParent()).addView(modeChooseView, layoutParams);
                modeChooseView.setAnimation(AnimationUtils.makeInAnimation(mContext, false));
                // State is reset only on first inflation, so toggling the panel keeps the current
                // selections.
                initParams();
                CheckBox innerCheckBox = (CheckBox) modeChooseView.findViewById(R.id.chat_inner_message_mode);
                CheckBox phoneCheckBox = (CheckBox) modeChooseView.findViewById(R.id.chat_phone_mode);
                innerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        inputInnerCheckedValue = b;
                        compoundButton.setButtonDrawable(b ? R.drawable.arrive_check_input_checked : R.drawable.arrive_check_input_normal);
                        // Tells the send util whether any mode is chosen, true when at least one
                        // of the two inline flags is set.
                        mArriveMessageChatSendUtil.setSelected(inputInnerCheckedValue || inputPhoneCheckedValue);
                    }
                });
                phoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (disablePhone) {
                            inputPhoneCheckedValue = false;
                            compoundButton.setButtonDrawable(R.drawable.arrive_check_input_normal);
                            ((Activity) mContext).startActivityForResult(new Intent(mContext, ArriveMessageRechargeActivity.class).putExtra("fron_web_cz", true), 202);
                        } else {
                            inputPhoneCheckedValue = b;
                            compoundButton.setButtonDrawable(b ? R.drawable.arrive_check_input_checked : R.drawable.arrive_check_input_normal);
                        }
                        mArriveMessageChatSendUtil.setSelected(inputInnerCheckedValue || inputPhoneCheckedValue);
                    }
                });
                modeChooseView.findViewById(R.id.hide_arrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideModeChooseView();
                    }
                });
                // The label starts with the quota warning because initParams has just set
                // disablePhone to true. freshDialog rewrites it once the count arrives.
                if (disablePhone) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("电话 (次数不足)");
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF4C4C")), 3, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(10, true), 3, 9, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    phoneCheckBox.setText(spannableStringBuilder);
                } else
                    phoneCheckBox.setText("电话");
            } else if (modeChooseView.getVisibility() == View.VISIBLE) {
                modeChooseView.setVisibility(View.GONE);
                modeChooseView.setAnimation(AnimationUtils.makeOutAnimation(mContext, true));
            } else {
                modeChooseView.setVisibility(View.VISIBLE);
                modeChooseView.setAnimation(AnimationUtils.makeInAnimation(mContext, false));
            }
        } else {
            Toast.makeText(mContext, "因违规使用次数过多，功能被禁止使用", Toast.LENGTH_SHORT).show();
        }
        return this;
    }

    /**
     * Reads the cached quota for the current user. A missing or empty value counts as 10, and an
     * unparsable value counts as 0. Example: a stored "3" with 5 recipients makes 3 < 5, so phone
     * is disabled.
     */
    private int getArriveNumber(Context mContext) {
        String arrive_msg_num = Prefs.get(mContext, "arrive_msg_num_" + getUserId(mContext));
        int arriveNumber = 0;
        if (arrive_msg_num == null || arrive_msg_num.isEmpty())
            arriveNumber = 10;
        else
            try {
                arriveNumber = Integer.parseInt(arrive_msg_num);
            } catch (Exception e) {
            }
        return arriveNumber;
    }

    public ArriveMessageSendModeDialog setTargetId(String targentId) {
        this.targentId = targentId;
        return this;
    }

    public ArriveMessageSendModeDialog setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
        return this;
    }

    /**
     * Example: if times is "4" and 5 recipients are set, phone is disabled. The raw times text is
     * cached so getArriveNumber can reuse it without a network call. On a non-zero errcode, the
     * data text is shown if present.
     */
    private void parseArriveTimesData(Context mContext, String jsonString) {
        JSONObject object;
        try {
            object = new JSONObject(jsonString);
            final int errcode = object.getInt("errcode");
            if (errcode == 0) {
                if (object.has("data")) {
                    JSONObject data = object.getJSONObject("data");
                    String times = data.getString("times");
                    if (noReadPeopleList != null)
                        disablePhone = Integer.parseInt(times) < noReadPeopleList.size();
                    String pref = "arrive_msg_num_" + getUserId(mContext);
                    // Saved under the same per-user key that getArriveNumber reads.
                    Prefs.save(this.mContext, pref, times);
                }
            } else {
                ToastUtils
                        .showLongToast(this.mContext,
                                object.has("data") ? object.getString("data") : "请求失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-evaluates the quota from the cache without a network call, then refreshes both views, for
     * example after returning from the recharge screen.
     */
    public void freshArriveNumber(Context mContext) {
        if (noReadPeopleList != null) {
            int arriveNumber = getArriveNumber(mContext);
            disablePhone = arriveNumber < noReadPeopleList.size();
        }
        freshDialog();
    }

    /**
     * Reports only on the inline panel, not on the modal dialog.
     */
    public boolean isShow() {
        return modeChooseView != null && (modeChooseView.getVisibility() == View.VISIBLE);
    }

    public ArriveMessageSendModeDialog setOnSendArriveSuccessListener(OnSendArriveSuccess listener) {
        this.successListener = listener;
        return this;
    }

    /**
     * Fetches the user's status and caches it as an int under "arrive_status_" plus the user id.
     * data may be an array, in which case its first element is used, or a single object. A
     * non-zero errcode saves nothing. A non-numeric status or any other error is swallowed,
     * leaving the previous cached value.
     */
    public void getUserArriveStatus(final Context mContext) {
        TaskExecutor mExecutor = new TaskExecutor(mContext, 5);
        mExecutor.setCallback(new TaskExecutor.TaskCallback() {

            @Override
            public void onPreExecute(TaskExecutor executor, HttpRequest request) {
            }

            @Override
            public void onPostExecute(TaskExecutor executor, HttpRequest request) {
            }

            @Override
            public void onExecuteSuccess(TaskExecutor executor,
                                         HttpRequest request, Object result) {
                BaseResult baseResult = (BaseResult) result;
                String jsonString = baseResult.getJsonString();
                Logger.debug(TAG, jsonString);
                JSONObject object = null;
                try {
                    object = new JSONObject(jsonString);
                    final int errcode = object.getInt("errcode");
                    if (errcode == 0) {
                        JSONObject data;
                        if (object.get("data") instanceof JSONArray) {
                            data = object.getJSONArray("data").getJSONObject(0);
                        } else {
                            data = object.getJSONObject("data");
                        }
                        if (data != null) {
                            int status = Integer.parseInt(data.getString("status"));
                            Prefs.saveInt(mContext, "arrive_status_" + getUserId(mContext), status);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                }
            }

            @Override
            public void onExecuteFailed(TaskExecutor executor,
                                        HttpRequest request, int failedType) {
                ToastUtils.showLongToast(mContext, "网络请求失败");
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("uid", getUserId(mContext));
        HttpRequest mRequest = new HttpRequest(
                463,
                "http://api.arrive.example/mustarriveorder/status", params, "arrive") {
            @Override
            public Object parse(JSONObject jo) throws RequestException {
                BaseResult result = new BaseResult(jo);
                return result;
            }
        };
        mExecutor.execute2(mRequest);
    }

}
