/*
 * Builds and shows an AlertDialog with a custom layout for one- or two-button confirmations,
 * optionally with a checkbox whose state goes to the button callbacks. A constructor stores the
 * texts, colors and one of two listener types. showDialog then picks one of four layouts, based on
 * whether a checkbox is used and whether both title and message are present, fills in the views
 * and wires the buttons. Each button press dismisses the dialog before calling the listener.
 */
package com.brirobex.commonview.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.college.R;

public class ConfirmDialog 
{
	private Activity activity; 
	private String title;
	private String message;
	private String button1Text;
	private String button2Text;
	private int button1Color;
	private int button2Color;	
	/**
	 * Set only by the CheckedButtonListener constructor; it decides both the layout family and
	 * which listener the buttons call.
	 */
	private boolean hasCheckBox;
	private boolean cancelable;
	private ButtonListener buttonListener;
	private CheckedButtonListener checkListener;
	
	/**
	 * Assigned in showDialog and set to null once a button dismisses it.
	 */
	private AlertDialog dialog;
	private CheckBox checkBox;
	
	/**
	 * 
	 * @param context
	 * @param title
	 * @param message title留空时，message显示在标题位置
	 * @param button1Text 如果只需要显示一个按钮，将该按钮文字放在button1Text上，并将button2Text留空
	 * @param button2Text
	 * @param button1Color 按钮颜色，0为原色
	 * @param button2Color 按钮颜色，0为原色
	 * @param cancelable
	 * @param buttonListener
	 */
	public ConfirmDialog(Activity context,String title,String message,String button1Text,String button2Text,int button1Color,int button2Color,boolean cancelable,
	                                ButtonListener buttonListener)
	{
		this.activity=context; 
		this.title=title;
		this.message=message;
		this.button1Text=button1Text;
		this.button2Text=button2Text;
		
		this.button1Color=button1Color;
		this.button2Color=button2Color;
		
		this.cancelable=cancelable;
		this.buttonListener=buttonListener;
	}
	
	public ConfirmDialog(Activity context,String title,String message,String button1Text,String button2Text,int button1Color,int button2Color,boolean cancelable,
	                                CheckedButtonListener buttonListener)
	{
		this.activity=context; 
		this.title=title;
		this.message=message;
		this.button1Text=button1Text;
		this.button2Text=button2Text;
		this.button1Color=button1Color;
		this.button2Color=button2Color;
		this.hasCheckBox=true;
		this.cancelable=cancelable;
		this.checkListener=buttonListener;
	}
	
	public AlertDialog showDialog()
	{
		// The dialog is 72% of the screen width: 1080 px gives 777.6, truncated to 777.
		int deskWidth=(int)(activity.getResources().getDisplayMetrics().widthPixels*0.72f);
		// A separate message line is used only when title and message are both non-empty;
		// otherwise the one given text goes in the title view.
		boolean hasMsg=(!TextUtils.isEmpty(message)&&!TextUtils.isEmpty(title));
		boolean hasButton2=(!TextUtils.isEmpty(button2Text)); 
		
		dialog=new AlertDialog.Builder(activity).create();
		dialog.setCanceledOnTouchOutside(cancelable);
		// Showing first lets the AlertDialog install its own content, which the custom layout set
		// on the window below then replaces.
		dialog.show();
		final Window win=dialog.getWindow();
		int layoutRes=0;
		if(hasCheckBox)
			layoutRes=(hasMsg?R.layout.common_dialog_hasselect:R.layout.common_dialog_hasselect_nomsg);
		else
			layoutRes=(hasMsg?R.layout.common_dialog_2:R.layout.common_dialog_1);
		win.setContentView(activity.getLayoutInflater().inflate(layoutRes, null), new ViewGroup.LayoutParams(deskWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// The title id comes from the xtom.frame R class, while the other ids come from this app's
		// R.
		TextView textView=((TextView)win.findViewById(xtom.frame.R.id.title));
		if(!TextUtils.isEmpty(title))
			textView.setText(title);
		else
			textView.setText(message);
		
		if(hasMsg)
		((TextView)win.findViewById(R.id.msg)).setText(message);
		
		textView=((TextView)win.findViewById(R.id.button_1));
		textView.setText(button1Text); 
		if(button1Color!=0)
			textView.setTextColor(button1Color);
		textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Dismisses before the callback, so the listener runs with the dialog closed; in
				// checkbox mode the state is read from checkBox, which is assigned at the end of
				// showDialog.
				dialog.dismiss();
				dialog=null;
				if(hasCheckBox)
					checkListener.sel_button_1(checkBox.isChecked());
				else
					buttonListener.sel_button_1();
			}
		});
		
		textView=((TextView)win.findViewById(R.id.button_2)); 
		// With no second button text, the second button and its divider are hidden, leaving a
		// single button.
		if(hasButton2)
		{
			textView.setText(button2Text);
			if(button2Color!=0)
				textView.setTextColor(button2Color);
			textView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					dialog=null;
					if(hasCheckBox)
						checkListener.sel_button_2(checkBox.isChecked());
					else
						buttonListener.sel_button_2();
				}
			});
		}
		else
		{
			((ImageView)win.findViewById(R.id.devideline)).setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
		}
		
		if(hasCheckBox)
		{
			// Assigned after the click handlers are created; they read it only when clicked, by
			// which time it is set.
			checkBox=(CheckBox)win.findViewById(R.id.select_check);
		}
		return dialog;
	}
	
	public static interface ButtonListener
	{
		public void sel_button_1();
		public void sel_button_2();
	}
	
	public static interface CheckedButtonListener
	{
		public void sel_button_1(boolean checked);
		public void sel_button_2(boolean checked);
	}
}
