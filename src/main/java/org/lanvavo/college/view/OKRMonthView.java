/*
 * Shows a row of month numbers under one or two year labels, built from a start and an end string
 * whose year is in characters 0–3 and whose month is in characters 5–6. The constructors inflate
 * the layout into this view and apply optional size and color attributes. setMonthInfo then parses
 * the range into monthstart, yearstart and monthnum, and setmonthtxt turns those fields into the
 * labels. When the range crosses December, the second year label is shifted right by the measured
 * width of the first year's months.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;

public class OKRMonthView extends RelativeLayout {
	private TextView yeartxt_1;
	private TextView yeartxt_2;
	private TextView monthtxt;
	/**
	 * First month of the range, 1–12 for well-formed input; setmonthtxt counts up from it past 12
	 * when the range runs into the next year.
	 */
	private int monthstart;
	private int yearstart;
	/**
	 * Number of months shown, 1 to 12 for months in range: both endpoints are counted, and 12 is
	 * added when the end month is before the start month.
	 */
	private int monthnum;
	/**
	 * Set by setmonthtxt once counting reaches month 13, which selects the two-year layout; it is
	 * reset at the start of every call.
	 */
	private boolean hasnextyear = false;
	private Context mContext;
	private float scale;
	private int month_txt_color = 0xFF7399A8;

	
	public OKRMonthView(Context context){
		super(context);
		initWithContext(context, null);
		
	}
	
	
	public OKRMonthView(Context context,AttributeSet attrs){
		super(context,attrs);
		initWithContext(context, attrs);
	}
	
	public OKRMonthView(Context context,AttributeSet attrs,int defStyleAttr) {
		super(context, attrs,defStyleAttr);
		initWithContext(context, attrs);
	}
	
	/**
	 * Relies on monthtxt, which is looked up during initWithContext, so it works from construction
	 * onward.
	 */
	public void setMonthcolor(int color){
		monthtxt.setTextColor(color);
	}
	
	/**
	 * Digits are read by subtracting '0' with no check, so a string shorter than 7 characters
	 * throws and a non-digit gives a wrong month. Example: start month 11 and end month 02 give
	 * monthnum 2+12-11+1 = 4, covering 11, 12, 1 and 2; equal strings give 1.
	 */
	public void setMonthInfo(String start,String end){
		monthstart = (start.charAt(5)-'0')*10+(start.charAt(6)-'0');
		if (start.equals(end)) {
			monthnum = 1;
		}else {
			int monthend = (end.charAt(5)-'0')*10+(end.charAt(6)-'0');
			if(monthend>=monthstart){
				monthnum = monthend-monthstart+1;
			}else {
				monthnum = monthend+12-monthstart+1;
			}
		}
		// Only the start year is read; the end is taken to fall in the same year or the next one.
		yearstart = Integer.parseInt(start.substring(0, 4));
		setmonthtxt();
	}
	
	

	/**
	 * The layout must be inflated before get_layout_id, and the views found before any size or
	 * color is applied to them.
	 */
	private void initWithContext(Context context,AttributeSet attrs) {
		TypedArray temptypedArray = context.obtainStyledAttributes(attrs, R.styleable.OKRMonthView);
		// The dimension is truncated to whole pixels before it is stored as a float; 0, the
		// default, keeps the layout's own size.
		float okr_yeartxt_size = (int) temptypedArray.getDimension(R.styleable.OKRMonthView_okr_yeartxt_size, 0);
		float okr_monthtxt_size = temptypedArray.getDimension(R.styleable.OKRMonthView_okr_monthtxt_size, 0);
		int okr_monthtxt_color = temptypedArray.getColor(R.styleable.OKRMonthView_okr_monthtxt_color,Color.LTGRAY);
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.okr_monthyear, this,true);
		get_layout_id();
		// The default is light gray, so this is skipped only when the attribute is explicitly a
		// zero color value.
		if (okr_monthtxt_color!=0) {
			monthtxt.setTextColor(okr_monthtxt_color);
		}
		if (okr_monthtxt_size>0) {
			monthtxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, okr_monthtxt_size);
		}
		if (okr_yeartxt_size>0) {
			yeartxt_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, okr_yeartxt_size);
			yeartxt_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, okr_yeartxt_size);
		}
		CaculatePx();
		 
	}

	private void get_layout_id(){
		yeartxt_1 = (TextView)findViewById(R.id.yeartxt_1);
		yeartxt_2 = (TextView)findViewById(R.id.yeartxt_2);
		monthtxt = (TextView)findViewById(R.id.monthtxt);
	}

	private void CaculatePx(){
		
	}
	
	private void setmonthtxt(){
		String text = "";
		// The first pass stops at month 13. month1 counts the first-year months, and text collects
		// them only so their width can be measured.
		int monthtmp = monthstart;
		int month1 = 0;
		hasnextyear = false;//是否跨年
		for (int i = 0; i < monthnum; i++) {
			if (monthtmp>12) {
				hasnextyear = true;
				break;
			}
			text = text+monthtmp+"3";
			monthtmp++;
			month1++;
		}

		
		if (hasnextyear) {
			// A range that starts in December has a single first-year month, so both years go into
			// the first label and the second label is hidden rather than offset.
			if (month1==1) {
				yeartxt_2.setVisibility(View.INVISIBLE);
				String year1 = (yearstart) + "年 " + (yearstart + 1) + "年";
				yeartxt_1.setText(year1);
			} else {
				monthtxt.setText(text);
				// An unspecified spec gives the text's natural width, which becomes the second
				// year label's left margin so it starts where the first year's months end; for 11
				// to 2 the measured text holds 11 and 12.
				int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				monthtxt.measure(widthMeasureSpec, widthMeasureSpec);
				int width = monthtxt.getMeasuredWidth();
				LayoutParams layoutParams =(LayoutParams) yeartxt_2.getLayoutParams();
				layoutParams.setMargins(width,0,0,0);//后一年的年份从前一年月份的末尾开始
				yeartxt_2.setVisibility(View.VISIBLE);
				String year1 = (yearstart) + "年";
				yeartxt_1.setText(year1);
				String year2 = (yearstart + 1) + "年";
				yeartxt_2.setText(year2);
			}
		}else {
			yeartxt_2.setVisibility(View.INVISIBLE);
			String year1 = (yearstart) + "年";
			yeartxt_1.setText(year1);
		}
		String monthtxt1 = "";
		// The second pass rebuilds the full text, mapping 13 and above back to 1–12, and records
		// the index just after each month number, where the separator character goes.
		monthtmp = monthstart;
		ArrayList<Integer> listcolor = new ArrayList<Integer>();
		for (int i = 0; i < monthnum; i++) {
			monthtxt1 = monthtxt1+(monthtmp>12 ? monthtmp-12 : monthtmp);
			listcolor.add(monthtxt1.length());
			monthtxt1 = monthtxt1+"3";
			monthtmp++;
		}
		
		// Each recorded index gets a one-character white span, so every separator after a month
		// number is white while the digits keep monthtxt's color.
		SpannableStringBuilder builder = new SpannableStringBuilder(monthtxt1);
		for (Integer integer : listcolor) {	
			ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);//设置颜色
			builder.setSpan(whiteSpan,integer,integer+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		monthtxt.setText(builder);
	}
}
