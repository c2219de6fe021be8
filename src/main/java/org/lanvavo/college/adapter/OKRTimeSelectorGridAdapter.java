/*
 * Shows a grid of consecutive months, each cell labelled with its month number and year, and lets
 * the user pick a range of them. With the one-argument constructor it lists 12 months starting at
 * the current month, in selection mode. With the start/end constructor it spans those two months
 * inclusive, in read-only display mode. Position p maps to month startMonth + p, and values above
 * 12 roll into the next year. The selection is held as two positions that setStartTime, setEndTime
 * and setClickPosition change; getView highlights them, and getStartDate/getEndDate turn them back
 * into "yyyy-MM-01" strings.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.lanvavo.college.R;

/**
 * 描述：时间选择器适配器
 */
public class OKRTimeSelectorGridAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * First month shown (position 0), with a 1-based month; every position and date offset is
     * counted from here.
     */
    private int startYear;
    private int startMonth;
    /**
     * Scratch year that getView and getSelectDate overwrite on each call, so getItem returns
     * whichever year was computed last, not one tied to its position.
     */
    private int targYear;

    /**
     * Both -1 means nothing is selected; otherwise they hold grid positions, with start normally
     * not after end.
     */
    private int selectStartPosition= -1;
    private int selectEndPosition= -1;

    /**
     * Number of cells; it stays 12 unless the display-mode constructor parses an end date.
     */
    private int monthCount =12;
    /**
     * True only for the start/end constructor; it switches getView to the plain, non-selectable
     * styling.
     */
    private boolean isShowTime =false;

    public OKRTimeSelectorGridAdapter(Context context){
        this.mContext =context;
        Calendar calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH) + 1;
        targYear = startYear;
    }

    /**
     * Display-mode constructor. If the start date fails to parse, startYear and startMonth stay 0
     * and monthCount stays 12. If only the end date fails, the start is kept and the count stays
     * 12.
     */
    public OKRTimeSelectorGridAdapter(Context context,String startTime,String endTime){
        this.mContext =context;
        Calendar calendar = Calendar.getInstance();
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        isShowTime =true;
        try {
            calendar.setTime(df.parse(startTime));
            startYear = calendar.get(Calendar.YEAR);
            startMonth = calendar.get(Calendar.MONTH) + 1;
            targYear = startYear;

            calendar.setTime(df.parse(endTime));
            int year = calendar.get(Calendar.YEAR);
            // Inclusive month span, e.g. 2023-11-15 to 2024-02-01 gives 2 + 1*12 - 11 + 1 = 4
            // cells (Nov, Dec, Jan, Feb).
            monthCount= (calendar.get(Calendar.MONTH)+1+(year-startYear)*12-startMonth+1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return monthCount;
    }

    @Override
    public Integer getItem(int position) {
        return targYear;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        int month;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_okr_gridview_time_selector, null);
            holder = new ViewHolder();
            holder.month = (TextView) convertView.findViewById(R.id.time_month_txt);
            holder.year = (TextView) convertView.findViewById(R.id.time_year_txt);
            holder.monthTips =(TextView) convertView.findViewById(R.id.month_tips);
            holder.monthLayout =convertView.findViewById(R.id.month_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Raw month before wrapping; it can exceed 12 for cells in the following year.
        month = startMonth + position;
        // The year label is hidden except on the first cell and where the raw month is 12 or 13.
        // With startMonth 5, positions 0 (May), 7 (Dec) and 8 (Jan) show a year.
        if ((position > 0) && ((month > 12&&month-1 > 12)||(month < 12&&month-1 < 12))){
            holder.year.setVisibility(View.INVISIBLE);
        }else{
            holder.year.setVisibility(View.VISIBLE);
        }

        // Rolls into the next year, e.g. startMonth 11 at position 3 gives 14, shown as month 2 of
        // startYear + 1.
        if (month > 12) {
            month -= 12;
            targYear = startYear + 1;
        } else {
            targYear = startYear;
        }

        holder.month.setText(String.valueOf(month));
        holder.year.setText(String.valueOf(targYear)+"年");

        // In selection mode a cell is highlighted when it equals either end or lies strictly
        // between them; with both at -1 no position matches.
        if (isShowTime) {
            //显示模式
            holder.year.setTextColor(mContext.getResources().getColor(R.color.grayA0));
            holder.month.setTextColor(mContext.getResources().getColor(R.color.gray7F));
            holder.monthTips.setVisibility(View.GONE);
            holder.month.setTextSize(12);
            holder.year.setTextSize(12);
            holder.monthLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            //选择模式
            if(position ==selectStartPosition || position ==selectEndPosition ||
                    (position>selectStartPosition&& position <selectEndPosition)){
                //选中
                holder.monthLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dwork_green));
                holder.month.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.monthTips.setTextColor(mContext.getResources().getColor(R.color.white));
            }else{
                //未选中
                holder.monthLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                holder.month.setTextColor(mContext.getResources().getColor(R.color.dwork_green));
                holder.monthTips.setTextColor(mContext.getResources().getColor(R.color.dwork_green));
            }
        }


        return convertView;
    }

    /**
     * 设置开始时间
     * @param startTime
     */
    public void setStartTime(String startTime){
        Calendar calendar = Calendar.getInstance();
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        try {
            calendar.setTime(df.parse(startTime));
            int year = calendar.get(Calendar.YEAR);
            // Offset of the chosen month from the first cell, e.g. first cell 2023-11 and date
            // 2024-01-10 give 1 + 12 - 11 = 2. The end is reset to the same cell; a parse failure
            // leaves the selection unchanged.
            selectStartPosition =(calendar.get(Calendar.MONTH)+1+(year-startYear)*12-startMonth);
            selectEndPosition =selectStartPosition;
            notifyDataSetChanged();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置结束时间
     * @param endTime
     */
    public void setEndTime(String endTime){
        Calendar calendar = Calendar.getInstance();
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        try {
            calendar.setTime(df.parse(endTime));
            int year = calendar.get(Calendar.YEAR);
            // Same offset rule as setStartTime; it does not reorder the pair, so the end may land
            // before the start until a getter swaps them.
            selectEndPosition =(calendar.get(Calendar.MONTH)+1+(year-startYear)*12-startMonth);
            notifyDataSetChanged();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取开始时间
     */
    public String getStartDate(){
        // Returns null when nothing is selected. The swap writes back into the fields, so later
        // calls and getView see the ordered pair.
        if(selectStartPosition ==-1){
            return null;
        }
        if(selectEndPosition<selectStartPosition){
            //交换位置
            int temp =selectStartPosition;
            selectStartPosition =selectEndPosition;
            selectEndPosition =temp;
        }
        return getSelectDate(selectStartPosition);
    }

    /**
     * 获取结束时间
     */
    public String getEndDate(){
        // Mirrors getStartDate, but the null check is on the end position.
        if(selectEndPosition ==-1){
            return null;
        }
        if(selectEndPosition<selectStartPosition){
            //交换位置
            int temp =selectStartPosition;
            selectStartPosition =selectEndPosition;
            selectEndPosition =temp;
        }
        return getSelectDate(selectEndPosition);
    }

    /**
     * 获取开始结束时间
     */
    public String getSelectDate(int position){
        // Also overwrites targYear. Example: startYear 2023, startMonth 11, position 2 gives 13,
        // so 1 and "2024-01-01"; months below 10 are zero-padded.
        int month = startMonth + position;
        if (month > 12) {
            month -= 12;
            targYear = startYear + 1;
        } else {
            targYear = startYear;
        }

        return month>=10?(targYear+"-"+month+"-01"):(targYear+"-0"+month+"-01");
    }

    /**
     * 设置时间点击
     * @param position
     */
    public void setClickPosition(int position){
        // Tapping the start of a one-cell selection clears it; tapping the start of a longer range
        // moves the start forward one cell; tapping the end moves it back one. Any other tap
        // starts a new single-cell selection, or extends the end when it is after the start and
        // otherwise moves the start. No notifyDataSetChanged is called here, so the caller must
        // refresh the grid.
        if(position ==selectStartPosition){
            //判断开始时间是否等于结束时间
            if(selectEndPosition ==selectStartPosition){
                selectStartPosition=-1;
                selectEndPosition=-1;
            }else{
                selectStartPosition =position+1;
            }

        }else if(position ==selectEndPosition){
            selectEndPosition =position-1;
        }else{
            if(selectStartPosition==-1){
                selectStartPosition =position;
                selectEndPosition =position;
            }else if(selectStartPosition!=-1){
                if(position>selectStartPosition){
                    selectEndPosition =position;
                }else{
                    selectStartPosition =position;
                }
            }
        }
    }

    /**
     * Caches the cell's views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView month;
        TextView year;
        TextView monthTips;
        View monthLayout;
    }
}
