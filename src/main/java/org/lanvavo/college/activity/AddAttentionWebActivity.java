/*
 * Opens an H5 page for following media accounts and tracks which ids the page reports as newly
 * followed during this visit. On finish, it returns RESULT_OK with a boolean extra "addId" that is
 * true only when that set is non-empty. The page can also ask to open a person's media screen.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.college.util.H5UrlFactory;

public class AddAttentionWebActivity extends CommonWebActivity {



    /**
     * Null until the first follow. An unfollow removes the id, so following A and B and then
     * unfollowing A leaves {B}.
     */
    HashSet<String> addIds = null;
    /**
     * The caller's request code is passed through so its onActivityResult can receive the "addId"
     * flag.
     */
    public static void startActivity(Activity activity, int requestcode) {
        Intent intent = new Intent(activity, AddAttentionWebActivity.class);
        intent.putExtra("weburl", H5UrlFactory.getH5MediaHttpUrl("moreAttention/moreAttention.html"));
        activity.startActivityForResult(intent, requestcode);
    }

    public static void startActivity(Fragment fragment, int requestcode) {
        Intent intent = new Intent(fragment.getActivity(), AddAttentionWebActivity.class);
        intent.putExtra("weburl", H5UrlFactory.getH5MediaHttpUrl("moreAttention/moreAttention.html"));
        fragment.startActivityForResult(intent, requestcode);
    }
    @Override
    public void otherMothdForH5(String methodName, JSONObject jsb) {
        if ("h5AttentionAction".equals(methodName)) {//h5点击关注或者取消
            h5AttentionAction(jsb);
        }else if ("h5MediaOpenPersonVC".equals(methodName)){
            h5MediaOpenPersonVC(jsb);
        }else{
            super.otherMothdForH5(methodName, jsb);
        }
    }


    private void h5MediaOpenPersonVC(JSONObject jsb){
        // Does nothing without detailid. The user's own id opens PersonalMediaActivity as
        // TYPE_OWN, and any other id opens it as TYPE_OTHWERS.
        if (jsb.has("detailid")) {
            try {
                String detailid = jsb.getString("detailid");
                Intent intent = new Intent(this, PersonalMediaActivity.class);
                if (detailid.equals(getCurrentUser().getId())){
                    startActivity(intent.putExtra("userid", detailid).putExtra("type", PersonalMediaActivity.TYPE_OWN));
                }else{
                    startActivity(intent.putExtra("userid", detailid).putExtra("type", PersonalMediaActivity.TYPE_OTHWERS));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void h5AttentionAction(JSONObject jsb){
        try {
            // A missing id or attention key throws JSONException, which is only logged, leaving
            // the set unchanged.
            final String id = jsb.getString("id");
            final String attention = jsb.getString("attention");
            // Only "1" counts as a follow; any other attention value removes the id.
            if ("1".equals(attention)){
                if (addIds == null){
                    addIds = new HashSet<>();
                }
                addIds.add(id);
            }else{
                if (addIds != null){
                    addIds.remove(id);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void finish() {
        Intent data = new Intent();
        // addId is true when at least one id is still in the set, and false when nothing was
        // followed or every follow was undone.
        if (addIds != null && addIds.size() > 0) {

            data.putExtra("addId", true);
        } else {
            data.putExtra("addId", false);
        }
        setResult(RESULT_OK, data);
        super.finish();
    }
}
