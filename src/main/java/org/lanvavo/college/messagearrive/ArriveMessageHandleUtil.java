/*
 * Singleton that pairs received arrival-wrapper messages with the text messages they point to. It
 * requests the arrival's detail from the server once per arrival id, and only for the current
 * user. addMessage stores each wrapper in an in-memory map under the uid of the message it refers
 * to. A later received text message whose UId matches triggers the request. So the wrapper must be
 * added before its text message. Requested ids are kept in a LitePal table, which lets the
 * one-request rule hold across restarts. clearArriveList empties only the map.
 */
package org.lanvavo.college.messagearrive;

import android.content.Context;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.rongIM.utils.ArriveMessageUtils;
import org.lanvavo.college.rongIM.widget.provider.ArriveMessageContentEx;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.TaskExecutor;
import xtom.frame.util.Prefs;

public class ArriveMessageHandleUtil {
    /**
     * Maps a wrapped message's original uid to its wrapper. Entries stay after a match and leave
     * only through clearArriveList. The map is not synchronized.
     */
    private HashMap<String, io.rong.imlib.model.Message> arriveMessageList = new HashMap<>();
    private static volatile ArriveMessageHandleUtil sInstance = null;

    private ArriveMessageHandleUtil() {

    }

    public static ArriveMessageHandleUtil getInstance() {
        if (sInstance == null) {
            synchronized (ArriveMessageHandleUtil.class) {
                if (sInstance == null) {
                    sInstance = new ArriveMessageHandleUtil();
                }
            }
        }
        return sInstance;
    }

    public void clearArriveList() {
        arriveMessageList.clear();
    }

    public void addMessage(io.rong.imlib.model.Message message) {
        // Sent messages are ignored; only received ones are paired.
        if (message.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.RECEIVE) {
            if (message.getContent() instanceof ArriveMessageContentEx) {
                ArriveMessageContentEx arriveMessageContent = (ArriveMessageContentEx) message.getContent();
                ArriveMessageUtils utils = new ArriveMessageUtils(arriveMessageContent.getExtra());
                arriveMessageList.put(utils.getArrive_original_message_uid(), message);
            } else if (message.getContent() instanceof TextMessage) {
                if (arriveMessageList.containsKey(message.getUId())) {
                    ArriveMessageContentEx arriveMessageContent = (ArriveMessageContentEx) arriveMessageList.get(message.getUId()).getContent();
                    ArriveMessageUtils utils = new ArriveMessageUtils(arriveMessageContent.getExtra());
                    if (utils != null) {
                        String uid = Prefs.get(DingdingApplication.getmAppContext(), "userId");
                        // The current user id comes from preferences. The request is made only
                        // when that user is in the wrapper's accept list.
                        if (utils.isInAcceptUsers(uid)) {
                            String id = utils.getArrive_id();
                            // The id is recorded right after the request is issued, not on
                            // success. So a failed request is not retried for the same arrival id.
                            if (!isArriveRequested(id)) {
                                getArriveDetial(DingdingApplication.getmAppContext(),id, uid);
                                saveRequestArriveId(id);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Any query error counts as not yet requested, so a failing lookup can allow a repeat request.
     */
    private boolean isArriveRequested(String id) {
        try {
            List<ArriveMessageReadRecords> arriveMessageReadRecords = LitePal.where("arriveid = ?", id).find(ArriveMessageReadRecords.class);
            return arriveMessageReadRecords != null && !arriveMessageReadRecords.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    private void saveRequestArriveId(String id) {
        ArriveMessageReadRecords records = new ArriveMessageReadRecords();
        records.setArriveid(id);
        records.save();
    }

    /**
     * Sends uid and id to the detail endpoint and parses the reply into a BaseResult; this method
     * does not inspect the result.
     */
    public void getArriveDetial(Context context,String id, String uid) {


        TaskExecutor httpTask = new TaskExecutor(context,5);
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("uid", uid);
        para.put("id", id);

        HttpRequest httpRequest = new HttpRequest(0, "https://bida.app.example/mustarrive/detail", para, "") {
            @Override
            public Object parse(JSONObject jo) throws RequestException {
                return new BaseResult(jo);
            }
        };
        httpTask.execute2(httpRequest);

    }
}
