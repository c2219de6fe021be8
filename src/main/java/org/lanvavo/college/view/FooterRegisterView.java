/*
 * A centred footer for a RecyclerView row. It sets RecyclerView.LayoutParams so the row fills the
 * width and wraps its height, then inflates footer_verify_account as its only child. Both
 * constructors call initView, and each further call to initView adds one more copy of the footer.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.lanvavo.college.R;

public class FooterRegisterView extends LinearLayout {

    private View progressCon;
    private Context mContext;

    public FooterRegisterView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FooterRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
    public void initView(){
        setGravity(Gravity.CENTER);
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT

                , LayoutParams.WRAP_CONTENT));
        // Inflating with a null root drops the XML root's layout params, so they are set again on
        // the next line.
        progressCon=LayoutInflater.from(mContext).inflate(R.layout.footer_verify_account,null);
        progressCon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(progressCon);
    }
}
