/*
 * Entry point for a web link that opens the app: getExras reads the scheme and the data URI and
 * prints their parts. For a link carrying type=1 and a non-empty did it opens that user's home
 * page, then finishes. Other links leave the activity as it is; it sends no requests and its
 * callbacks are empty.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;

import xtom.frame.http.HttpRequest;

public class WebStartAddUser extends BaseActivity {

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void findView() {

    }

    @Override
    protected void getExras() {
        String sche = mIntent.getScheme();
        Uri uri = mIntent.getData();
        System.out.println("scheme:" + sche);
        if (uri != null) {
            String url = uri.getHost();
            String urll = mIntent.getDataString();
            // did holds the user id and type the link kind; both are null when missing from the
            // query.
            String idd = uri.getQueryParameter("did");
            String typestr = uri.getQueryParameter("type");
            String path = uri.getPath();
            String path1 = uri.getEncodedPath();
            String queryString = uri.getQuery();

            System.out.println("host:" + url);
            System.out.println("dataString:" + urll);
            System.out.println("id:" + idd);
            System.out.println("type:" + typestr);
            System.out.println("path:" + path);
            System.out.println("path1:" + path1);
            System.out.println("queryString:" + queryString);
            // type 1 with a user id opens that user's home page (shared business card)
            if ("1".equals(typestr) && !isNull(idd)) {
                // For example a link whose query is did=42&type=1 opens HomePageActivity2 for user
                // "42" with the business-card share label and fromtype 7, and finish removes this
                // screen from the stack.
                Intent it1 = new Intent(mappContext, HomePageActivity2.class);
                it1.putExtra("useridstr", idd);
                it1.putExtra("fromstr", "名片分享");
                it1.putExtra("fromtype", 7);
                startActivity(it1);
                finish();
            }
            // Logged for every link with data, including after finish in the type 1 case.
            Log.d("tag", "weburl" + getIntent().getScheme() + "=="
                    + getIntent().getDataString());

        }

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

}
