/*
 * Lets the user step a year and a month up or down, and returns the pair to MonthSelListener on
 * ok. The fields y and m hold the state. setyear and setmonth write them to the views, and
 * setmonth also keeps m within 1 to 12. The dialog starts at the current date and is shown from
 * the constructor.
 */
package org.lanvavo.college.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

/**
 * 年月选择器
 */

public class MonthPickerDialog extends BaseManager implements View.OnClickListener{
    private AlertDialog mDialog;
    private ImageButton yearaddbtn,yeardelbtn,monthaddbtn,monthdelbtn;
    private TextView year,month,cancel,ok;
    private MonthSelListener selclicklistener;
    /**
     * y is the year as shown, and m is the month as 1 to 12, not Calendar's 0-based month.
     */
    private int y,m;

    public MonthPickerDialog(Context context,MonthSelListener selclicklistener) {
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.dialog_month);
        window.setWindowAnimations(R.style.dialog_style_top);// 设置动画(顶部)
        

		yearaddbtn=(ImageButton)window.findViewById(R.id.yearaddbtn);
		yeardelbtn=(ImageButton)window.findViewById(R.id.yeardelbtn);
		monthaddbtn=(ImageButton)window.findViewById(R.id.monthaddbtn);
		monthdelbtn=(ImageButton)window.findViewById(R.id.monthdelbtn);
		year=(TextView)window.findViewById(R.id.year);
		month=(TextView)window.findViewById(R.id.month);
		cancel=(TextView)window.findViewById(R.id.cancel);
		ok=(TextView)window.findViewById(R.id.ok);
		yearaddbtn.setOnClickListener(this);
		yeardelbtn.setOnClickListener(this);
		monthaddbtn.setOnClickListener(this);
		monthdelbtn.setOnClickListener(this);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();
		y=calendar.get(Calendar.YEAR);
		m=calendar.get(Calendar.MONTH);
		// Calendar.MONTH counts from 0, so March comes back as 2 and becomes 3 here.
		m++;
		setyear();
		setmonth();
        
        this.selclicklistener=selclicklistener;
    }

    public void show(){
    	mDialog.show();
    }
    
    public void cancel(){
    	mDialog.dismiss();
    }
    
    private void setyear(){
    	String y2=y+"";
    	year.setText(y2);
    }
    
    private void setmonth(){
    	// Wraps at the ends. 12 plus one gives 13 and then 1, and 1 minus one gives 0 and then 12.
    	// The year is not carried over.
    	if(m>12){
    		m=m-12;
    	}
    	if(m<=0){
    		m=12;
    	}
    	// Pads with a zero to two digits, so 3 shows as "03".
    	if(m<10){
    		month.setText("0"+String.valueOf(m));
    	}else{
    		month.setText(String.valueOf(m));
    	}
    	
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yearaddbtn:
			// The year has no bounds in either direction.
			y++;
			setyear();
		break;
		case R.id.yeardelbtn:
			y--;
			setyear();
		break;
			
		case R.id.monthaddbtn:
			m++;
			setmonth();
		break;
		case R.id.monthdelbtn:
			m--;
			setmonth();
		break;

		case R.id.cancel:
			cancel();
		break;
		case R.id.ok:
			// Passes the month as 1 to 12. The listener must be non-null.
			selclicklistener.select(y, m);
			cancel();
		default:
			break;
		}
	}
    
	public interface MonthSelListener{
		public void select(int year,int month);
	}
}
