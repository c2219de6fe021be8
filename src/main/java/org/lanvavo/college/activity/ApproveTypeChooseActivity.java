/*
 * Shows a web page in which the user picks an approval subtype, then hands that choice back to the
 * caller. The page comes from the "weburl" extra, or a fixed default page when that extra is
 * absent. The header shows the "title" extra if one was passed, and otherwise the page's own
 * title. When the page calls "h5SaveSelectedSubtype", the activity returns the page's data as its
 * result and closes.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.lanvavo.college.R;

public class ApproveTypeChooseActivity extends CommonWebActivity {
    private TextView title;
    private String titlestr;
    private ImageButton left;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needRecord = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void h5openWebView(JSONObject data) {

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected void getExras() {
        url = getIntent().getStringExtra("weburl");
        titlestr = getIntent().getStringExtra("title");//传过来的标题优先
    }

    @Override
    protected void findView() {
        super.findView();

        title = (TextView) findViewById(R.id.text_title);
        left = (ImageButton) findViewById(R.id.button_title_left);
    }

    @Override
    protected void setTitleFromH5(String h5_titlestr) {
        // The page's title is used only when no title came in the intent. For example, with a
        // "title" extra set, setListener has already shown it and this call changes nothing.
        if (isNull(titlestr)) {
            title.setText(h5_titlestr);
        }
    }

    @Override
    protected void onH5StartGiveParams() {

    }

    @Override
    public void otherMothdForH5(String method,JSONObject data) {
        // Any other method name from the page is ignored. The caller gets the page's JSON as a
        // string in the "subtypeinfo" extra with RESULT_OK, so it must start this activity for a
        // result to read it.
        if ("h5SaveSelectedSubtype".equals(method)) {
            //获取当前选择的参数
            Intent intent=new Intent();
            intent.putExtra("subtypeinfo",data.toString());
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    protected void setListener() {
        if (!isNull(titlestr)) {
            title.setText(titlestr);
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing from the header button sets no result, so the caller gets the default
                // cancelled result.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Loads the "weburl" extra, or the fixed default page when no such extra was passed.
     */
    @Override
    protected void reloadUrl()
    {
        //请求默认页面
        loadUrl(url==null?"http://203.0.113.10:8008/groupa/dingdinghtml/common/my_common_the_details.html":url);
    }
}
