/*
 * Fills a fixed 7-by-7 month grid: the first row holds weekday headers from Monday to Sunday, then
 * blank cells up to the first of the month, one numbered cell per day, and blank cells after. The
 * constructor and setCalendar both derive firstdate_pos and dayInmonth from a private copy of the
 * given date moved to day 1. getItemViewType classifies each of the 49 positions against those two
 * values, and getView inflates a view for that type and writes its text.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.lanvavo.college.R;

import xtom.frame.FrameBaseAdapter;

public class CalendarGridViewAdapter extends FrameBaseAdapter{
    private Context mContext;
    private LayoutInflater mInflater;

    private Calendar nowcalendar;
    private Calendar calendar;
    private List<Integer> nums;

    private int firstdate_pos;
    private int dayInmonth;

    private View.OnClickListener imglistener;

    private static final  int VIEWTYPE_NORAML=0;
    private static final  int VIEWTYPE_EMPTY=1;
    private static final  int VIEWTYPE_WEEK=2;

    private static class ViewHolder
    {
        private TextView date;
    }

    public CalendarGridViewAdapter(Context context, List<Integer> lots, Calendar calendar)
    {
        mContext = context;
        nums=lots;

        nowcalendar=calendar;

        // Working on a separate instance means setting the day of month here never changes the
        // caller's calendar.
        this.calendar=Calendar.getInstance();
        this.calendar.setTime(calendar.getTime());
        this.calendar.set(Calendar.DAY_OF_MONTH,1);

        int dayInWeek=this.calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 to Saturday 7; this maps Monday to 0 through Sunday to 6,
        // matching the Monday-first header row.
        if(dayInWeek==Calendar.SUNDAY)
        {
            dayInWeek=6;
        }
        else
        {
            dayInWeek=dayInWeek-2;
        }

        // Adding 7 skips the header row; a month starting on Wednesday (4) gives offset 2, so
        // cells 7 and 8 stay blank and cell 9 shows 1.
        firstdate_pos=7+dayInWeek;
        log_w("dayInWeek ="+dayInWeek);

        // The month's real length, 28 to 31, so blank cells follow the last day.
        dayInmonth=this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        log_w("dayInmonth ="+dayInmonth);

        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Recomputes the same layout values for another month without notifying; the caller must
     * refresh the grid afterwards.
     */
    public void setCalendar(Calendar calendar)
    {
        this.calendar.setTime(calendar.getTime());
        this.calendar.set(Calendar.DAY_OF_MONTH,1);

        int dayInWeek=this.calendar.get(Calendar.DAY_OF_WEEK);
        if(dayInWeek==Calendar.SUNDAY)
        {
            dayInWeek=6;
        }
        else
        {
            dayInWeek=dayInWeek-2;
        }

        firstdate_pos=7+dayInWeek;
        log_w("dayInWeek ="+dayInWeek);

        dayInmonth=this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        log_w("dayInmonth ="+dayInmonth);
    }

    public void setImgListener(View.OnClickListener imglistener)
    {
        this.imglistener=imglistener;
    }

    @Override
    public int getCount()
    {
        // 49 cells always suffice: the latest first-day position is 13 (a month starting on
        // Sunday), and 13 plus 31 days ends at cell 43.
        return 49;
    }

    @Override
    public int getViewTypeCount()
    {
        return 3;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Cells default to blank, which covers both the gap before the first day and everything
        // after the last.
        int result=VIEWTYPE_EMPTY;

        if(position<7)
        {
            result=VIEWTYPE_WEEK;
        }
        else
        {
            if (position >= firstdate_pos)
            {
                // With firstdate_pos 9 and a 30-day month, cells 9 to 38 are dates.
                if (position >= firstdate_pos && position < firstdate_pos + dayInmonth)
                {
                    //显示普通日期
                    result = VIEWTYPE_NORAML;
                }
            }
        }

        return result;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        int type=getItemViewType(position);

        // A recycled convertView has this position's type because getViewTypeCount and
        // getItemViewType let the grid reuse views per type.
        if(convertView==null)
        {
            view=get(type);
        }
        else
        {
            view=convertView;
        }

        setData(position,type,view);

        return view;
    }

    private View get(int type)
    {
        View view=null;
        switch (type)
        {
            case VIEWTYPE_NORAML:
            {
                view=mInflater.inflate(R.layout.listitem_gridview_calendar_normal, null);

                ViewHolder holder=new ViewHolder();
                holder.date=(TextView) view.findViewById(R.id.date);

                // Only date cells cache their TextView in a holder; week cells look their label up
                // on each bind, and blank cells need nothing.
                view.setTag(R.id.TAG, holder);
            }break;
            case VIEWTYPE_EMPTY:
            {
                view=mInflater.inflate(R.layout.listitem_gridview_calendar_empty, null);
            }break;
            case VIEWTYPE_WEEK:
            {
                view=mInflater.inflate(R.layout.listitem_gridview_calendar_week, null);
            }break;
        }

        return view;
    }

    private void setData(int pos,int type,View view)
    {

        switch (type)
        {
            case VIEWTYPE_NORAML:
            {
                ViewHolder holder=(ViewHolder) view.getTag(R.id.TAG);

                // Day number from position: cell 9 with firstdate_pos 9 shows 1, and cell 10 shows
                // 2.
                int datenum=pos-firstdate_pos+1;
                holder.date.setText(String.valueOf(datenum));
            }break;
            case VIEWTYPE_WEEK:
            {
                TextView week=(TextView)view.findViewById(R.id.week);

                // Header positions 0 to 6 get the numerals for Monday through Sunday, the same
                // order used for the first-day offset.
                if(pos==0)
                {
                    week.setText("一");
                }
                else if(pos==1)
                {
                    week.setText("二");
                }
                else if(pos==2)
                {
                    week.setText("三");
                }
                else if(pos==3)
                {
                    week.setText("四");
                }
                else if(pos==4)
                {
                    week.setText("五");
                }
                else if(pos==5)
                {
                    week.setText("六");
                }
                else if(pos==6)
                {
                    week.setText("七");
                }
            }break;
        }
    }

}
