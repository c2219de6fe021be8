/*
 * Shows a two-button message dialog with the defdialog style, displayed from the constructor. Each
 * button runs its MySelListener callback and then dismisses. A null or empty button label hides
 * that button together with the line_v divider.
 */
package org.lanvavo.college.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class MyNewDialog extends BaseManager implements View.OnClickListener{
    private AlertDialog mDialog;
    private TextView msg;
    private TextView cancel,ok;
    private MySelListener selclicklistener;

    public MyNewDialog(Context context,String title,String msg,String okstr,MySelListener selclicklistener) {
    	// Fills in a fixed cancel label for callers that do not pass one.
    	this(context, title, msg, okstr, "取消", selclicklistener);
    }
    
    public MyNewDialog(Context context,String title,String msgstr,String okstr,String cancelstr,MySelListener selclicklistener) {
        mDialog = new AlertDialog.Builder(context,R.style.defdialog).create();
        // An outside tap dismisses the dialog without calling either callback.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.dialog_my4);

        msg=(TextView)window.findViewById(R.id.msg);
        msg.setText(msgstr);
        
        cancel=(TextView)window.findViewById(R.id.cancel);
        cancel.setText(cancelstr);
        // Example: when cancelstr is "", the cancel button and the divider are hidden, leaving ok
        // alone.
        if(cancelstr==null || cancelstr.isEmpty()){
        	cancel.setVisibility(View.GONE);
        	window.findViewById(R.id.line_v).setVisibility(View.GONE);
        }
        ok=(TextView)window.findViewById(R.id.ok);
        ok.setText(okstr);
        if(okstr==null || okstr.isEmpty()){
        	ok.setVisibility(View.GONE);
        	window.findViewById(R.id.line_v).setVisibility(View.GONE);
        }
        
        
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        
        this.selclicklistener=selclicklistener;
    }
    
    public void setTitle(String title){
    }

    public void show(){
    	mDialog.show();
    }
    
    public void cancel(){
    	mDialog.dismiss();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// Each callback runs before the dismiss. The listener must be non-null.
			selclicklistener.cancelmydialog();
			cancel();
		break;
		case R.id.ok:
			selclicklistener.confirmmydialog();
			cancel();
		default:
			break;
		}
	}
    
	public interface MySelListener{
		public void cancelmydialog();
		public void confirmmydialog();
	}
}
