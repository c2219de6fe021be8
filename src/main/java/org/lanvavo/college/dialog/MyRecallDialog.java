/*
 * Shows a titled confirm dialog, displayed from the constructor, with caller-given message and
 * button labels. Each button runs its MySelListener callback and then dismisses. setTitle can
 * change the title after construction.
 */
package org.lanvavo.college.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class MyRecallDialog extends BaseManager implements View.OnClickListener{
    private AlertDialog mDialog;
    private TextView title;
    private TextView msg;
    private TextView cancel,ok;
    private MySelListener selclicklistener;

    public MyRecallDialog(Context context,String title,String msg,String okstr,MySelListener selclicklistener) {
    	// Fills in a fixed cancel label for callers that do not pass one.
    	this(context, title, msg, okstr, "取消", selclicklistener);
    }
    
    public MyRecallDialog(Context context,String title,String msgstr,String okstr,String cancelstr,MySelListener selclicklistener) {
        mDialog = new AlertDialog.Builder(context).create();
        // An outside tap dismisses the dialog without calling either callback.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.dialog_recall);

        // Uses this.title because the constructor's String parameter hides the field of the same
        // name.
        this.title=(TextView)window.findViewById(R.id.title);
        msg=(TextView)window.findViewById(R.id.msg);
        this.title.setText(title);
        msg.setText(msgstr);
        
        cancel=(TextView)window.findViewById(R.id.cancel);
        // Unlike MyNewDialog, an empty label still leaves its button visible.
        cancel.setText(cancelstr);
        ok=(TextView)window.findViewById(R.id.ok);
        ok.setText(okstr);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        
        this.selclicklistener=selclicklistener;
    }
    
    public void setTitle(String title){
    	this.title.setText(title);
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
