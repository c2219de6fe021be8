/*
 * Only decides which page the base web screen loads and what Back does; the web view and bridge
 * are inherited. Extras are read in getExras, and when no weburl is given, the detail URL is built
 * from the approval id, the copying user and the status.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.lanvavo.college.util.H5UrlFactory;

import xtom.frame.ActivityStack;

/**
 * An approval's page: its detail and what can be done with it (agree, refuse, cancel, copy to
 * others) are the approval pages' own, shown in the web view; the page's calls reach the app
 * through the bridge of CommonWebActivity. Opened with "weburl" (a page the approval pages name),
 * or with "approve_id" (an int or a string) and "copy_from_uid" for the detail of one approval.
 */
public class ApproveDetailNewActivity extends CommonWebActivity {

    private String approve_id;
    private String copy_from_uid;
    private String approve_status;
    private boolean from_widget;
    private boolean from_notification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadFileCategory = "6";
    }

    @Override
    protected void getExras() {
        url = getIntent().getStringExtra("weburl");
        int tmpid = getIntent().getIntExtra("approve_id", 0);
        // getIntExtra yields 0 when the extra is absent or is a string, and then the string form
        // is read; extra 42 gives "42", and extra "42" gives "42" as well.
        approve_id = tmpid != 0 ? String.valueOf(tmpid) : getIntent().getStringExtra("approve_id");
        copy_from_uid = getIntent().getStringExtra("copy_from_uid");
        approve_status = getIntent().getStringExtra("approve_status");
        from_widget = getIntent().getBooleanExtra("from_widget", false);
        from_notification = getIntent().getBooleanExtra("from_notification", false);
        if (url == null) {
            // Missing values fall back to copyFromUid=0, approveId=0 and an empty approveStatus;
            // id 42 alone gives details.html?copyFromUid=0&approveId=42&approveStatus=.
            url = H5UrlFactory.getH5ApproveFullHttpUrl("details.html")
                    + "?copyFromUid=" + (isNull(copy_from_uid) ? "0" : copy_from_uid)
                    + "&approveId=" + (isNull(approve_id) ? "0" : approve_id)
                    + "&approveStatus=" + (isNull(approve_status) ? "" : approve_status);
        }
    }

    @Override
    protected boolean onKeyBack() {
        // When the base class reports that it handled Back, this screen stays.
        if (super.onKeyBack()) {
            return true;
        }
        // Opened from a widget or a notification, this may be the only screen: the main screen comes
        // up behind it.
        if ((from_widget || from_notification) && ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
            startActivity(new Intent(mContext, FirstPageActivity.class));
        }
        finish();
        // Back is always consumed here, since the screen closes itself.
        return true;
    }
}
