/*
 * Provides one edit screen for several single-line text values, chosen by an int type read from
 * the intent. The type decides the title, which one of four EditTexts is shown, and the length at
 * which the incoming text is cut. On confirm, editdone reads the visible field, checks it for
 * empty text and for a network connection, then hands the value back. Group, department, company
 * name and short name return to the caller through setResult. Name, company and job are sent as
 * local broadcasts. No server request is made, so the HTTP callbacks are empty.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 修改名字和公司界面
 *
 */
public class EditNameActivity extends BaseActivity {

    /**
     * Besides the values in the comment, getExras sets 3 for group names and 5 for department
     * names; 4 and 6 come only from the "type" extra.
     */
    private int type = 0;// 0 : 修改姓名,1: 修改公司,2: 修改职位
    private boolean bgroupname = false;
    private boolean bdepartmentname = false;// 对部门名称处理
    /**
     * titlestr and titleHint are used only for type 5.
     */
    private String titlestr;
    private String titleHint;

    private boolean needFinish = false;


    private ImageButton back;

    private Button right;

    private TextView title;

    private EditText name;
    private EditText name2;
    private EditText name3;
    private EditText name4;//仅最长11

    private Button okbtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_changename);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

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
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);

        name = (EditText) findViewById(R.id.name);
        name2 = (EditText) findViewById(R.id.name2);
        name3 = (EditText) findViewById(R.id.name3);
        name4 = (EditText) findViewById(R.id.name4);

        okbtn = (Button) findViewById(R.id.okbtn);
    }

    @Override
    protected void getExras() {
        this.type = mIntent.getIntExtra("type", 0);// 0 : 修改姓名,1: 修改公司,2: 修改职位
        titlestr = mIntent.getStringExtra("titlestr");
        titleHint = mIntent.getStringExtra("titlehintstr");
        bgroupname = mIntent.getBooleanExtra("bgroupname", false);//分组名称修改
        if(bgroupname){
            type=3;
        }
        bdepartmentname = mIntent.getBooleanExtra("bdepartmentname", false);//部门名称修改
        // This flag is checked after bgroupname, so when both are true the type ends up as 5.
        if(bdepartmentname){
            type=5;
        }
    }

    @Override
    protected void setListener() {

        if (type == 0) {
            title.setText("修改姓名");
        } else if (type == 1) {
            title.setText("修改公司名");
        } else if (type == 2) {
            title.setText("修改职位名称");
        }else if (type == 3) {
            title.setText("修改团队名称");
        }else if(type==4){
            title.setText("设置企业简称");
        }else if(type==5){
            // A custom title for type 5 also brings the custom hint; with no title, the fixed text
            // is shown and the hint is left unchanged.
            if(!isNull(titlestr)){
                title.setText(titlestr);
                name.setHint(titleHint);
            }else {
                title.setText("修改部门名称");
            }
        }else if(type==6) {
            title.setText("设置企业名称");
        }else {
            title.setText("修改姓名");
        }

        // Exactly one field is made visible: name4 for type 0, name for 5, name3 for 4 and 6, and
        // name2 for every other value, including 1, 2 and 3.
        if (type == 0) {
            //修改姓名
            name.setVisibility(View.GONE);
            name2.setVisibility(View.GONE);
            name3.setVisibility(View.GONE);
            name4.setVisibility(View.VISIBLE);
        }else if(type==5){
            name.setVisibility(View.VISIBLE);
            name2.setVisibility(View.GONE);
            name3.setVisibility(View.GONE);
            name4.setVisibility(View.GONE);
        }else if (type == 4||type==6) {
            //企业简称
            name.setVisibility(View.GONE);
            name2.setVisibility(View.GONE);
            name3.setVisibility(View.VISIBLE);
            name4.setVisibility(View.GONE);
        }else{
            //修改公司名称/职位
            name2.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
            name3.setVisibility(View.GONE);
            name4.setVisibility(View.GONE);
        }

        // INVISIBLE hides the button but keeps its space in the title bar.
        right.setVisibility(View.INVISIBLE);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editdone();

            }
        });

        // The incoming text is cut to each type's field limit. Type 2 is not filled from "name";
        // it takes "job" below.
        String nickname = mIntent.getStringExtra("name");
        if (!isNull(nickname)) {
            if (type == 0) {
                if(nickname.length()>11){
                    nickname=nickname.substring(0,11);//仅取前11个
                }
                name4.setText(nickname);
                // Puts the cursor after the filled text.
                name4.setSelection(nickname.length());
            }else if(type==5){
                if(nickname.length()>9){
                    nickname=nickname.substring(0,9);//仅取前9个
                }
                // The filter stops typing past 9 characters as well, matching the cut above.
                name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                name.setText(nickname);
                name.setSelection(nickname.length());
            }else if (type == 4||type==6) {
                if(nickname.length()>20){
                    nickname=nickname.substring(0,20);//仅取前20个
                }
                name3.setText(nickname);
                name3.setSelection(nickname.length());
            } else if(type==3||type==1){
                if(nickname.length()>40){
                    nickname=nickname.substring(0,40);//仅取前40个
                }
                name2.setText(nickname);
                name2.setSelection(nickname.length());
            }
        }

        // This runs after the "name" prefill, so for type 1 a non-empty company value replaces it
        // in name2.
        if(type==1) {
            String company = mIntent.getStringExtra("company");
            if (!isNull(company)) {
                if(company.length()>40){
                    company=company.substring(0,40);//仅取前40个
                }
                name2.setText(company);
                name2.setSelection(company.length());
            }
        }

        if(type==2) {
            String job = mIntent.getStringExtra("job");
            if (!isNull(job)) {
                if(job.length()>40){
                    job=job.substring(0,40);//仅取前40个
                }
                name2.setText(job);
                name2.setSelection(job.length());
            }
        }
    }


    private void editdone() {
        String newp = "";

        // Checks name, name3, name4 and then name2; setListener leaves exactly one of them
        // visible, so this reads that field.
        if (name.getVisibility() == View.VISIBLE) {
            newp = name.getText().toString();
        } else if (name3.getVisibility() == View.VISIBLE) {
            newp = name3.getText().toString();
        } else if (name4.getVisibility() == View.VISIBLE) {
            newp = name4.getText().toString();
        } else {
            newp = name2.getText().toString();
        }
        newp = newp.trim();

        // Only types 0, 3, 5 and 6 reject empty text. Types 1, 2 and 4 go on with an empty string;
        // for example, type 1 broadcasts "" as the new company.
        if (isNull(newp)&&(type==0||type==3||type==5||type==6)) {
            if(needFinish){
                finish();
            }else {
                if (type == 6) {
                    ToastUtils.showLongToast(mappContext, "企业名称不能为空");
                } else {
                    ToastUtils.showLongToast(mappContext, "没有输入内容，请重新输入!");
                }
            }

            return;
        }

        // A network connection is required even though nothing is sent from here, and this check
        // runs only after the empty check.
        if (!hasNetWork()) {
            if(needFinish){
                finish();
            }else {
                ToastUtils.showLongToast(mappContext, "无网络连接，请检查网络设置");
            }
            return;
        }

        // These types return the text to the caller on the launching intent under "newname", and
        // the caller saves it.
        if(type==3||type==5||type==6){
            mIntent.putExtra("newname", newp);
            setResult(RESULT_OK, mIntent);
            finish();
            return;
        }

        if(type==4){
            // The 8-character limit applies only when saving: a 12-character short name, which the
            // prefill allows since it cuts at 20, must be shortened before it can be returned.
            if(newp.length()>8){
                ToastUtils.showLongToast(this, "企业简称最多不超过8个字");
                return;
            }else{
                mIntent.putExtra("shortname", newp);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        }else{
            // Types 0, 1 and 2 report the text by local broadcast under "newname". Any other type
            // that reaches here sends nothing and just closes.
            LocalBroadcastManager bManager = LocalBroadcastManager
                    .getInstance(mappContext);
            Intent intent = new Intent();
            if (type == 0) {
                intent.setAction("org.lanvavo.college.change.myname");
                intent.putExtra("newname",newp);
                bManager.sendBroadcast(intent);
            } else if (type == 1) {
                intent.setAction("org.lanvavo.college.change.company");
                intent.putExtra("newname",newp);
                bManager.sendBroadcast(intent);
            } else if (type == 2) {
                intent.setAction("org.lanvavo.college.change.job");
                intent.putExtra("newname",newp);
                bManager.sendBroadcast(intent);
            }
            finish();
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request){

    }

    @Override
    protected void callAfterDataBack(HttpRequest request){

    }


}
