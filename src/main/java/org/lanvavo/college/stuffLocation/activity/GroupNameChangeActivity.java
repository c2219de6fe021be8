/*
 * Lets the user rename a location group. The screen opens with the current group name in an edit
 * box, and the save button in the title bar posts the edited name, the current user's id and the
 * group id to the server. getExras supplies the group id and name from the launching intent,
 * initView wires the views and clicks, and onClick routes to updategroup. On a successful reply
 * the activity returns the new name under the "groupname" extra with
 * LocationMemberListActivity.RESULTCODE_UPDATE and closes.
 */
package org.lanvavo.college.stuffLocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.network.AbsNetWorkCallBack;
import org.lanvavo.college.network.BaseResult_New;
import org.lanvavo.college.network.NetWorkBuilder;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class GroupNameChangeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both come from the launching intent in getExras; groupId is sent as group_id and groupName
     * seeds the edit box.
     */
    private String groupId;
    private String groupName;
    private TextView mTextTitle;
    private Button mButtonTitleRight;
    @Override
    protected void findView() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there looks up views in
        // it.
        setContentView(R.layout.activity_changegroupname);
        initView();

    }

    @Override
    protected void getExras() {
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
    }

    private ImageButton mButtonTitleLeft;
    private TextView mTvTitleRight;
    private FrameLayout mTitle;
    private ImageView mTitleBottomLine;
    private TextView mName;
    private ImageView mIvDel;
    private EditText mEdittext;

    /**
     * Binds the title-bar and form views and makes this activity the click listener for the back
     * button, the right-hand button, the right-hand text and the clear icon.
     */
    private void initView(){
        mButtonTitleLeft = (ImageButton) this
                .findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        mButtonTitleRight = (Button) this
                .findViewById(R.id.button_title_right);
        mTvTitleRight = (TextView) this
                .findViewById(R.id.tv_title_right);
        mTvTitleRight.setOnClickListener(this);

        mTextTitle = (TextView) this.findViewById(R.id.text_title);

        mTitleBottomLine = (ImageView) this.findViewById(R.id.title_bottom_line);

        mTitle = (FrameLayout) this.findViewById(R.id.title);

        mName = (TextView) this.findViewById(R.id.name);
        mIvDel = (ImageView) this.findViewById(R.id.iv_del);
        mEdittext = (EditText) this.findViewById(R.id.edittext);

        mIvDel.setOnClickListener(this);

        mEdittext.setText(groupName);
        // Puts the cursor after the last character. groupName must be non-null here because its
        // length is read, so the intent must carry a groupName extra and getExras must have run
        // first.
        mEdittext.setSelection(groupName.length());

        mTextTitle.setText("修改名称");
        mButtonTitleRight.setText("保存");
        mButtonTitleRight.setOnClickListener(this);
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
    public void onClick(View v) {
        // Three ids are handled: the back button leaves without a result, the save button sends
        // the name, and the clear icon empties the text. Any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:

                // The text is passed as typed, so a name of only spaces counts as non-empty and
                // gets sent.
                updategroup(mEdittext.getText().toString());
                break;
            case R.id.iv_del:

                mEdittext.setText("");
                break;
        }
    }

    /**
     * Rejects an empty name with a toast and sends nothing. Otherwise it builds the three request
     * parameters and issues one request whose reply is parsed into BaseResult_New.
     */
    private void updategroup(final String name) {
        if(TextUtils.isEmpty(name)){
            ToastUtils.showLongToast(mContext,"名称不能为空");
        }else {
            HashMap<String,String> params=new HashMap<String,String>();
            // getCurrentUser must return a logged-in user, because its id is read directly.
            params.put("user_id",getCurrentUser().getId());
            params.put("group_id",groupId);
            params.put("name",name);
            NetWorkBuilder.get().getDataFromServer(new HttpRequest(0,"https://api.example/app/group/updateGroup",params) {
                @Override
                public Object parse(JSONObject data) throws RequestException {
                    // The JSON reply is turned back into a string and parsed into BaseResult_New,
                    // which the callback receives as result.
                    BaseResult_New baseResult = BaseResult_New.fromJsonObject(data.toString());
                    return baseResult;
                }
            }, new AbsNetWorkCallBack() {
                @Override
                public void onSuccess(HttpRequest request, Object result) {
                    ToastUtils.showLongToast(GroupNameChangeActivity.this,"修改成功");

                    // The caller reads the new name from the "groupname" extra, which is all lower
                    // case, unlike the incoming "groupName" extra.
                    Intent intent = new Intent();
                    intent.putExtra("groupname",name);
                    GroupNameChangeActivity.this.setResult(LocationMemberListActivity.RESULTCODE_UPDATE,intent);
                    GroupNameChangeActivity.this.finish();
                }
                @Override
                public void onFailure(HttpRequest request, BaseResult_New result) {
                }
            });
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult data) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult data) {

    }
}
