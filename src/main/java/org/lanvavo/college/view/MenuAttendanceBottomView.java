/*
 * Builds a bottom-anchored dialog whose option rows come from a PopMenuItem list and reports the
 * tapped row to a listener as a JSON object. show() builds the dialog and its rows on the first
 * call only; later calls just re-show the existing dialog. Settings read while building, such as
 * setIsTurnOff, therefore only matter before the first show(). The listener and the extra string
 * are read at click time, so they can be set any time before a tap. Every option tap and the
 * cancel button end by dismissing the dialog.
 */
package org.lanvavo.college.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.PopMenuItem;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.BaseManager;

public class MenuAttendanceBottomView extends BaseManager  {

    private Activity mContext;
    private ViewGroup mViewGroup;
    private AlertDialog dlg=null;
    private LinearLayout shareContentLayout;
    /**
     * Copied unchanged into every option payload under the "type" key.
     */
    private String type="";
    private String number;   //额外的编号
    /**
     * Both click paths check this flag before acting; it starts false.
     */
    private boolean isShareMenumDissing=false;
    private LinearLayout optionLayout;
    /**
     * Only the exact values "on" and "off" change the cancel button; any other value leaves its
     * visibility as the layout defines it.
     */
    private String isTurnOff="on";
    private OnShareBtnClickListener shareBtnClickListener;
    private ArrayList<PopMenuItem> typelist=new ArrayList<>();

    public interface OnShareBtnClickListener{
        void onShareBtnCLick(JSONObject jsonObject);
    }

    public MenuAttendanceBottomView(Activity context,String Type,ArrayList<PopMenuItem> Typelist){
        mContext=context;
        type=Type;
        typelist=Typelist;
    }

    public void setIsTurnOff(String isTurn){
        isTurnOff=isTurn;
    }

    public void show(){
        if(dlg==null){
            // Built once and reused, so the rows below are created only on the first show().
            dlg = new AlertDialog.Builder(mContext, R.style.defdialog).create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.setCustomTitle(null);
            // AlertDialog installs its own layout when it is first shown, so the dialog is shown
            // first and the custom content is set on its window at the end of this block.
            dlg.show();
            Window window = dlg.getWindow();
            window.setGravity(Gravity.BOTTOM);
            Display display = mContext.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams layoutParam = dlg.getWindow().getAttributes();
            // Stretches the window to the full display width so the sheet spans the screen.
            layoutParam.width = display.getWidth();
            dlg.getWindow().setAttributes(layoutParam);
            window.setWindowAnimations(R.style.dialog_style);
            mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.menu_attendance_bottom_dialog,null);
            shareContentLayout = (LinearLayout)mViewGroup.findViewById(R.id.pop_layout_bg);
            optionLayout= (LinearLayout) mViewGroup.findViewById(R.id.option_layout);

            TextView optionOneTx= (TextView) mViewGroup.findViewById(R.id.delete);
            TextView optionTwoTx= (TextView) mViewGroup.findViewById(R.id.stop);
            TextView cancel=(TextView)mViewGroup.findViewById(R.id.cancel);
            View middlelineView=mViewGroup.findViewById(R.id.middle_line);
            LinearLayout middlelayout;
            LinearLayout.LayoutParams lp;
            optionOneTx.setOnClickListener(optionTextClickListener());
            optionTwoTx.setOnClickListener(optionTextClickListener());
            cancel.setOnClickListener(cancelClickListener());

            // Exactly two items put the first in the top slot and the second in the bottom slot.
            // An empty list matches no branch and leaves both slots as inflated.
            if(typelist.size()==2){
                optionTwoTx.setVisibility(View.VISIBLE);
                optionTwoTx.setText(typelist.get(1).getText());
                // A colour is applied only when isNull reports it as present; Color.parseColor
                // expects forms such as "#RRGGBB".
                if(!isNull(typelist.get(1).getColor())){
                    optionTwoTx.setTextColor(Color.parseColor(typelist.get(1).getColor()));
                }
                optionOneTx.setText(typelist.get(0).getText());
                if(!isNull(typelist.get(0).getColor())){
                    optionOneTx.setTextColor(Color.parseColor(typelist.get(0).getColor()));
                }
            }else if(typelist.size()==1){
                // One item hides the second slot and its divider and gives the first slot a
                // background made for a lone row.
                optionTwoTx.setVisibility(View.GONE);
                middlelineView.setVisibility(View.GONE);
                optionOneTx.setBackgroundResource(R.drawable.bg_menu_all_attendance);
                optionOneTx.setText(typelist.get(0).getText());
                if(!isNull(typelist.get(0).getColor())){
                    optionOneTx.setTextColor(Color.parseColor(typelist.get(0).getColor()));
                }
            }else if(typelist.size()>2){
                // With more than two items, the first and last fill the fixed slots and the rest
                // go in between. For example, 4 items put index 0 on top, indices 1 and 2 in
                // middle_container, and index 3 at the bottom.
                optionOneTx.setText(typelist.get(0).getText());
                if(!isNull(typelist.get(0).getColor())){
                    optionOneTx.setTextColor(Color.parseColor(typelist.get(0).getColor()));
                }
                optionTwoTx.setVisibility(View.VISIBLE);
                optionTwoTx.setText(typelist.get(typelist.size()-1).getText());
                if(!isNull(typelist.get(typelist.size()-1).getColor())){
                    optionTwoTx.setTextColor(Color.parseColor(typelist.get(typelist.size()-1).getColor()));
                }
                middlelayout=(LinearLayout) mViewGroup.findViewById(R.id.middle_container);
                for(int i=1;i<typelist.size()-1;i++){
                    TextView middletx=(TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_bottom_menu_middle, null);
                    middletx.setText(typelist.get(i).getText());
                    if(!isNull(typelist.get(i).getColor())){
                        middletx.setTextColor(Color.parseColor(typelist.get(i).getColor()));
                    }
                    middletx.setBackgroundResource(R.drawable.bg_menu_middle_attendance);
                    middletx.setOnClickListener(optionTextClickListener());
                    // Middle rows reuse the bottom slot's layout params so they size like the
                    // fixed slots.
                    middlelayout.addView(middletx, optionTwoTx.getLayoutParams());
                    // Each middle row is followed by a 1px grey divider inset 10dp on each side.
                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    lp.height=1;
                    lp.setMargins(BaseUtil.dip2px(mContext,10),0,BaseUtil.dip2px(mContext,10),0);
                    View view = new View(mContext);
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.grayE6));
                    middlelayout.addView(view, lp);
                }
            }
            if(isTurnOff.equals("on")){
                cancel.setVisibility(View.VISIBLE);
            }else if(isTurnOff.equals("off")){
                cancel.setVisibility(View.GONE);
            }
            window.setContentView(mViewGroup);
        }else{
            dlg.show();
        }
    }

    /**
     * Each call returns a new listener that identifies the row only by its displayed text. Two
     * items with the same text cannot be told apart by the receiver.
     */
    @NonNull
    private View.OnClickListener optionTextClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text=((TextView) v).getText().toString();
                doWhenBtnClick(text);
            }
        };
    }

    /**
     * Cancel notifies the listener with a null object before dismissing, so receivers must handle
     * null.
     */
    @NonNull
    private View.OnClickListener cancelClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isShareMenumDissing){
                    if(shareBtnClickListener!=null){
                        shareBtnClickListener.onShareBtnCLick(null);
                    }
                    dissmiss();
                }
            }
        };
    }

    /**
     * Fills the payload, notifies the listener and then dismisses the dialog. org.json drops a key
     * whose value is null, so "extra" is absent if setExtraStr was never called.
     */
    private void doWhenBtnClick(String text){
        if(!isShareMenumDissing){
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("type", type);
                jsonObject.put("extra", number);
                jsonObject.put("typeTxt", text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(shareBtnClickListener!=null){
                shareBtnClickListener.onShareBtnCLick(jsonObject);
            }
            dissmiss();

        }
    }

    /**
     * 动画显示分享框
     */
    public void showAnimation(){
        // After the first build, this only re-shows the dialog and plays no animation.
        if(dlg!=null){
            dlg.show();
        }else{
            show();
            //动画显示
            Animation animation= AnimationUtils.loadAnimation(mContext, R.anim.top_in2);
            // The content layout plays top_in2 only on the first build; when that ends, it is
            // nudged from translationY 5 back to 0 over 500ms.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    ObjectAnimator objectAnimator=ObjectAnimator.ofFloat(shareContentLayout,"translationY",5,0f).setDuration(500);
                    objectAnimator.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // show() above builds the dialog, so shareContentLayout is set by this point.
            shareContentLayout.setAnimation(animation);
        }
    }

    public void dissmiss(){
        popmenuAnimationDissmiss();
    }

    private void popmenuAnimationDissmiss(){
        // Calling this before show() throws, because dlg is still null.
        dlg.dismiss();
    }

    public void setOnShareBtnClickListener(OnShareBtnClickListener shareBtnClickListener){
        this.shareBtnClickListener=shareBtnClickListener;
    }

    /**
     * Returns false before the first show(), because no dialog exists yet.
     */
    public boolean isShowing(){
        return dlg!=null && dlg.isShowing();
    }

    /**
     * Stored value is sent as "extra" in the next option payload.
     */
    public void setExtraStr(String extra){
        number=extra;
    }


}
