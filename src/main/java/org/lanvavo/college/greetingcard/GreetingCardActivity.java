/*
 * Adds greeting-card calls from the H5 page to the shared web screen. It keeps the chat target
 * passed as the "member" extra, either a SimpleUser or a Group. It reports that target's id, name
 * and type ("1" for a person, "2" for a group) back to the page. When the page asks to send, it
 * posts a card message through RongIM and opens that conversation. Method names it does not know
 * go to the parent, and each handler answers on its own jsApi completion handler with a JSON
 * string.
 */
package org.lanvavo.college.greetingcard;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.activity.CommonWebActivity;
import org.lanvavo.college.entity.GreetingCard;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.rongIM.widget.provider.GreetingCardMessageContent;

public class GreetingCardActivity extends CommonWebActivity {

    /**
     * Held as Object because it may be a SimpleUser or a Group. Any other type gets an empty JSON
     * reply from both name and send calls.
     */
    private Object info;

    @Override
    protected void getExras(){
        super.getExras();
        // addParamsToIntent writes this back under the same key, so intents passed through it keep
        // the same target.
        info = getIntent().getParcelableExtra("member");
    }

    @Override
    protected void addParamsToIntent(Intent intent){
        intent.putExtra("member",(Parcelable) info);
    }

    @Override
    public void otherMothdForH5(String moth,JSONObject param){
        if("h5GreetingCardOpenSelectPersonVC".equals(moth)){
            openSelect();
        }else if ("h5GreetingCardGetName".equals(moth)){
            h5GreetingCardGetName(param);
        }else if ("h5GreetingCardAddButtonSend".equals(moth)){
            h5GreetingCardAddButtonSend(param);
        }else if ("h5GetNetworkState".equals(moth)){
            h5GetNetworkState();
        }else{
            super.otherMothdForH5(moth, param);
        }
    }

    private void h5GetNetworkState(){
        JSONObject responseData= new JSONObject();
        try{
            // Reports the result of hasNetWork to the page under "state".
            responseData.put("state",hasNetWork());
        }catch(JSONException e){
            e.printStackTrace();
        }
        jsApi.getH5GetNetworkState().complete(responseData.toString());
    }

    private void h5GreetingCardAddButtonSend(JSONObject param){
        setMessage(param);
    }

    private void setMessage(JSONObject data){
        // With no target, nothing is sent and the page's send handler is never completed.
        if(info != null) {
            JSONObject obj = new JSONObject();
            if (info instanceof SimpleUser) {
                SimpleUser simpleUser = (SimpleUser) info;
                sendGreetingCardMessage(((SimpleUser) info).getClient_id(), ((SimpleUser) info).getNickname(), Conversation.ConversationType.PRIVATE, data);
                try {
                    obj.put("id", simpleUser.getClient_id());
                    obj.put("name", simpleUser.getuser_nickname());
                    obj.put("type","1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (info instanceof Group) {
                Group group = (Group) info;
                sendGreetingCardMessage(((Group) info).getGroup_id(), ((Group) info).getNickname(), Conversation.ConversationType.GROUP, data);
                try {
                    obj.put("id", group.getGroup_id());
                    obj.put("name", group.getNickname());
                    obj.put("type","2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Completes even when info matched neither type, in which case the page receives "{}".
            jsApi.getH5GreetingCardAddButtonSend().complete(obj.toString());
        }
    }
    private void sendGreetingCardMessage(String targetId, String targetName,
                                         Conversation.ConversationType conversationType,JSONObject result){
        String url = null;
        String title = null;
        // If "url" is missing, getString throws before "title" is read, so both stay null and the
        // card is still built and sent.
        try {
             url = result.getString("url");
             title = result.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GreetingCardMessageContent messageContent = GreetingCardMessageContent.obtain("[贺卡]",GreetingCard.toJsonString(url,title));
        RongIM.getInstance().sendMessage(conversationType, targetId, messageContent,"",null,null,null);
        // Open the conversation screen for the target
        Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", targetName).build();
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        mContext.startActivity(intent);
    }


    /**
     * Gives the page the current target in the same id/name/type shape used after sending. The
     * param argument is not read.
     */
    private void h5GreetingCardGetName(JSONObject data){
        if(this.info != null){
            JSONObject obj = new JSONObject();
            if (this.info instanceof SimpleUser){
                SimpleUser simpleUser = (SimpleUser) info;
                try {
                    obj.put("id",simpleUser.getClient_id());
                    obj.put("name",simpleUser.getNickname());
                    obj.put("type","1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (this.info instanceof Group) {
                Group group = (Group) info;
                try {
                    obj.put("id",group.getGroup_id());
                    obj.put("name",group.getNickname());
                    obj.put("type","2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsApi.getCompleteHandler_h5GreetingCardGetName().complete(obj.toString());
        }
    }
}
