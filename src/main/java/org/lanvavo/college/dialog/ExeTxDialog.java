/*
 * Asks the user to confirm reminding a work's executor to report, and shows the executor's name in
 * color inside the message. The constructor shows the dialog. The cancel text closes it. The ok
 * text calls the listener's confirmtx and then closes it.
 */
package org.lanvavo.college.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class ExeTxDialog extends BaseManager implements View.OnClickListener{
    private AlertDialog mDialog;
    private TextView msg;
    private TextView cancel,ok;
    private String exeusername;
    private ExeTxSelListener selclicklistener;

    public ExeTxDialog(Context context,String exeusername,ExeTxSelListener selclicklistener) {
    	this.exeusername=exeusername;
        mDialog = new AlertDialog.Builder(context).create();
        // An outside tap closes the dialog without calling the listener.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.dialog_exetx);

        msg=(TextView)window.findViewById(R.id.msg);
        msg.setText("确定提醒该工作执行人");
        msg.append("\n");
        SpannableString tspan=new SpannableString(exeusername);
        int len=tspan.length();
        // The span covers the whole name, for example 0 to 3 for a three-character name.
        // EXCLUSIVE_EXCLUSIVE keeps the text appended after it from taking the color.
        tspan.setSpan(new ForegroundColorSpan(0xff1cb49d), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msg.append(tspan);
        msg.append("去汇报工作吗？");

        cancel=(TextView)window.findViewById(R.id.cancel);
        ok=(TextView)window.findViewById(R.id.ok);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        
        this.selclicklistener=selclicklistener;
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
			cancel();
		break;
		case R.id.ok:
			// The listener must be non-null. It runs before the dialog is dismissed.
			selclicklistener.confirmtx();
			cancel();
		default:
			break;
		}
	}
    
	public interface ExeTxSelListener{
		public void confirmtx();
	}
}
