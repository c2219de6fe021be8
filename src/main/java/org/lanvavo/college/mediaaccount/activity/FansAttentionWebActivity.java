/*
 * A web page activity that handles one H5 method itself: "h5MediaOpenPersonVC" opens
 * PersonalMediaActivity in the others view for the given detailid. Every other method name is
 * passed on to the parent's handler.
 */
package org.lanvavo.college.mediaaccount.activity;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.activity.CommonWebActivity;

/**
 * 粉丝关注webview界面
 */
public class FansAttentionWebActivity extends CommonWebActivity
{
    @Override
    public void otherMothdForH5(String method, JSONObject jsonObject)
    {
        if ("h5MediaOpenPersonVC".equals(method))
        {
            h5MediaOpenPersonVC(jsonObject);
        }
        else
        {
            super.otherMothdForH5(method, jsonObject);
        }
    }

    /**
     * 点击H5中用户发布的信息跳转
     */
    private void h5MediaOpenPersonVC(JSONObject jsonObject)
    {
        // Without a detailid key nothing happens, and a JSONException while reading it is only
        // printed, so the page stays where it is.
        if (jsonObject.has("detailid"))
        {
            try
            {
                String detailId = jsonObject.getString("detailid");
                startActivity(new Intent(this, PersonalMediaActivity.class)
                        .putExtra("userid", detailId)
                        .putExtra("type", PersonalMediaActivity.TYPE_OTHWERS));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
