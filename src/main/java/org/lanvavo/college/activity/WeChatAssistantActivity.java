/*
 * Web page screen titled from a string resource, loading the address saved in Prefs under
 * yy_activity_url.
 */
package org.lanvavo.college.activity;

import org.lanvavo.college.R;

import xtom.frame.util.Prefs;

public class WeChatAssistantActivity extends DsWebActivity {

    @Override
    protected void setTitle() {
        setTitleWords(getResources().getString(R.string.contact_us_wechat1));
    }


    @Override
    protected void loadUrl() {
        setWebUrl(Prefs.getString(mappContext,"yy_activity_url"));
    }

}
