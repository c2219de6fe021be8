/*
 * Shows a strip of month numbers with a start-year label and, where the months cross into the next
 * year, a second year label. setDate parses the two dates, derives the first month and the number
 * of months, then calls freshData. freshData fills the month TextViews month_1, month_2 and so on
 * in order, and positions the end-year label after layout.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.lanvavo.college.R;

/**
 * OKR的年份及月份显示条
 */
public class OKRDateDisplayView extends LinearLayout {
    /**
     * 开始年份和结束年份对应的View
     */
    private TextView startYearTx,endYearTx;
    /**
     * Year of the start date, also used to build the following year's label.
     */
    private int startYear;

    /**
     * 开始月份，总月份个数
     */
    private int startMonth,monthCount;

    /**
     * 显示日期的字体颜色
     */
    private int color = R.color.gray7F;


    public OKRDateDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public OKRDateDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // The inflated layout must contain the year labels and month views named month_1 upward,
        // up to the largest month count used.
        View.inflate(context, R.layout.layout_date_display_okr, this);
        startYearTx = (TextView) findViewById(R.id.startyeartx);
        endYearTx = (TextView) findViewById(R.id.endyeartx);

    }

    /**
     *开始日期和结束日期
     * @param startDate
     * @param endDate
     */
    public void setDate(String startDate,String endDate){
        try{
            Calendar calendar = Calendar.getInstance();
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            calendar.setTime(sdf.parse(startDate));
            startYear = calendar.get(Calendar.YEAR);
            // Calendar months are 0-based, so 1 is added to get 1–12.
            startMonth = calendar.get(Calendar.MONTH)+1;

            calendar.setTime(sdf.parse(endDate));
            int endym = calendar.get(Calendar.YEAR);
            int endmonth=calendar.get(Calendar.MONTH)+1;
            // Inclusive month count. For example, start month 11 and end month 2 of the next year
            // give 2 + 12 − 11 + 1 = 4 months: 11, 12, 1, 2.
            monthCount= endmonth+(endym-startYear)*12-startMonth+1;
        }catch (ParseException e){
            // On a parse failure the fields keep their previous values, and freshData still runs
            // with them.
            e.printStackTrace();
        }
        freshData();
    }

    /**
     * 设置月份显示的字体颜色
     * @param color
     */
    public void setMonthColor(int color){
        this.color = color;
    }

    /**
     * 刷新日期显示
     */
    private void freshData(){
        startYearTx.setText(startYear+"年");
        TextView tx;
        int realmonth,tempmonth;
        for (int i=0;i<monthCount;i++){
            try {
                // Looks up the id of the (i+1)-th month view by its field name in R.id; if the
                // field is missing, slot month_1 is reused.
                tempmonth = Integer.parseInt(R.id.class.getDeclaredField("month_" + (i+1)).get(null).toString());
            } catch (Exception e) {
                e.printStackTrace();
                tempmonth = R.id.month_1;
            }
            tx = (TextView) findViewById(tempmonth);
            // A value of 13 marks the first month of the next year; only this first rollover gets
            // a year label.
            realmonth = startMonth+i;
            if (realmonth==13){
                final TextView finalTx = tx;
                // Posted so that getLeft() and getRight() return laid-out positions.
                tx.post(new Runnable() {
                    @Override
                    public void run() {
                        int finalrl = finalTx.getLeft();
                        int sl= startYearTx.getRight();
                        endYearTx.setText((startYear + 1) + "年");
                        endYearTx.setVisibility(VISIBLE);
                        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) endYearTx.getLayoutParams();
                        // The end-year label is placed at the rollover month's left edge. If that
                        // would overlap the start-year label, it goes 10px past it, and the month
                        // view gets the same extra margin so the two stay aligned.
                        if (finalrl>sl){
                            relativeParams.leftMargin = finalrl;
                        }else{
                            relativeParams.leftMargin = sl+10;
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) finalTx.getLayoutParams();
                            params.leftMargin = relativeParams.leftMargin-finalrl;
                            finalTx.setLayoutParams(params);
                        }
                        endYearTx.setLayoutParams(relativeParams);
                    }
                });
            }
            // Wraps the value back into 1–12 by subtracting 12 once.
            if (realmonth>12){
                realmonth-=12;
            }
            tx.setText(String.valueOf(realmonth));
            // color is a colour resource id, not an ARGB value, and it is applied only here, so
            // setMonthColor must be called before setDate.
            tx.setTextColor(getResources().getColor(color));
        }
    }
}
