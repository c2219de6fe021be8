/*
 * Lays out search results as at most two RecyclerView rows. The subject row holds a nested list of
 * the result's sp entries, and the course row holds a nested list of its item entries.
 * getItemCount and getItemViewType read the same two sizes. When both lists have entries, the
 * subject row is at position 0 and the course row at position 1; when only one does, that row sits
 * alone at position 0, and with neither there are no rows. onBindViewHolder installs a fresh inner
 * adapter and a click listener that forwards the tapped entry's fields to the registered
 * OnItemClickSubjectOrCourseListener, if any.
 */
package org.lanvavo.college.schoolCollege.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.lanvavo.college.R;
import org.lanvavo.college.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.college.schoolCollege.entity.CollegeSearchResult;
import org.lanvavo.college.widget.NoScrollListView;

/**
 * @Description:搜索操作
 */
public class CollegeSearchResultAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Must be non-null with non-null getSp() and getItem() lists, because every count and type
     * lookup calls size() on both.
     */
    CollegeSearchResult collegeResult;
    /**
     * Both types are non-zero, so neither clashes with 0, the value RecyclerView.Adapter returns
     * by default from getItemViewType.
     */
    static final int TYPE_ONE_N_VER = 1;//课程列表
    static final int TYPE_ONE_N_HOR = 2;//专题列表

    public CollegeSearchResultAdapter(Context context, CollegeSearchResult collegeResult) {
        this.context = context;
        this.collegeResult = collegeResult;
    }

    @Override
    public int getItemViewType(int position) {
        // Each branch mirrors getItemCount. For example, sp of 3 and item of 0 gives one row, and
        // position 0 has type TYPE_ONE_N_HOR. Every position below getItemCount hits a branch, so
        // the super fallback of 0 is reached only for positions outside that range.
        if (collegeResult.getSp().size() > 0 && collegeResult.getItem().size() > 0) {
            if (position == 0) {
                return TYPE_ONE_N_HOR;
            } else if (position == 1) {
                return TYPE_ONE_N_VER;
            }
        } else if (collegeResult.getSp().size() > 0 && collegeResult.getItem().size() <= 0) {
            if (position == 0) {
                return TYPE_ONE_N_HOR;
            }
        } else if (collegeResult.getSp().size() <= 0 && collegeResult.getItem().size() > 0) {
            if (position == 0) {
                return TYPE_ONE_N_VER;
            }
        }
        return super.getItemViewType(position);

    }

    /**
     * Replaces the whole result and rebinds every row, which builds new inner adapters from the
     * new lists. Click listeners already installed read this field at click time, so they see the
     * new result too.
     */
    public void setCollegeResult(CollegeSearchResult collegeResult) {
        this.collegeResult = collegeResult;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Zero when both lists are empty; RecyclerView then creates no rows and calls neither
        // onCreateViewHolder nor onBindViewHolder.
        int count = 0;
        if (collegeResult.getSp().size() > 0 && collegeResult.getItem().size() > 0) {
            count = 2;
        } else if (collegeResult.getSp().size() > 0 && collegeResult.getItem().size() <= 0) {
            count = 1;
        } else if (collegeResult.getSp().size() <= 0 && collegeResult.getItem().size() > 0) {
            count = 1;
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // For positions within getItemCount the type is always one of these two, so one of these
        // branches runs.
        if (viewType == TYPE_ONE_N_HOR) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_college_search_subject_rv, parent, false);
            viewHolder = new ViewHolderSubject(view);
        } else if (viewType == TYPE_ONE_N_VER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_college_search_course_rv, parent, false);
            viewHolder = new ViewHolderCourse(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderSubject) {
            final ViewHolderSubject viewHolderSubject = (ViewHolderSubject) holder;
            // A new inner adapter is built on every bind, so a rebind shows the current sp list
            // without the old adapter having to be notified.
            viewHolderSubject.collegeSubjectLv.setAdapter(new CollegeSearchSubjectLvAdapter(context, collegeResult.getSp()));
            viewHolderSubject.collegeSubjectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (onItemClickSubjectOrCourseListener != null) {
                        // The entry's id is passed as the sid argument and its title as stitle.
                        onItemClickSubjectOrCourseListener.clickSubjectListener(collegeResult.getSp().get(position).getId(),
                                collegeResult.getSp().get(position).getTitle());
                    }
                }
            });
        } else if (holder instanceof ViewHolderCourse) {
            final ViewHolderCourse viewHolderCourse = (ViewHolderCourse) holder;
            // The nested course list shows every item, since CollegeSearchCourseLvAdapter applies
            // no cap.
            viewHolderCourse.collegeCourseLv.setAdapter(new CollegeSearchCourseLvAdapter(context, collegeResult.getItem()));
            viewHolderCourse.collegeCourseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (onItemClickSubjectOrCourseListener != null) {
                        // Forwards the tapped course's id, sid, title and isvideo, read from
                        // whichever result collegeResult holds at click time.
                        onItemClickSubjectOrCourseListener.clickCourseListener(collegeResult.getItem().get(position).getId(),
                                collegeResult.getItem().get(position).getSid(),
                                collegeResult.getItem().get(position).getTitle(),
                                collegeResult.getItem().get(position).getIsvideo());
                    }
                }
            });
        }
    }

    public static class ViewHolderSubject extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView collegeSubjectTitle;
        public NoScrollListView collegeSubjectLv;

        /**
         * The holder exposes the nested list so onBindViewHolder can attach an adapter and a click
         * listener to it.
         */
        public ViewHolderSubject(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.collegeSubjectTitle = (TextView) rootView.findViewById(R.id.collegeSubjectTitle);
            this.collegeSubjectLv = (NoScrollListView) rootView.findViewById(R.id.collegeSubjectLv);
        }

    }

    public static class ViewHolderCourse extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView collegeCourseTitle;
        public NoScrollListView collegeCourseLv;

        /**
         * Like ViewHolderSubject, this gives onBindViewHolder direct access to the nested course
         * list.
         */
        public ViewHolderCourse(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.collegeCourseTitle = (TextView) rootView.findViewById(R.id.collegeCourseTitle);
            this.collegeCourseLv = (NoScrollListView) rootView.findViewById(R.id.collegeCourseLv);
        }

    }

    /*********
     * 点击监听
     ********/
    OnItemClickSubjectOrCourseListener onItemClickSubjectOrCourseListener;

    /**
     * Receives taps from either nested list. Both click handlers check for null first, so the
     * listener may be left unset or set after rows are bound.
     */
    public interface OnItemClickSubjectOrCourseListener {
        void clickSubjectListener(String sid, String stitle);

        void clickCourseListener(String id, String sid, String title, String isvideo);
    }

    /**
     * Takes effect on the next tap without a rebind, because each click handler reads this field
     * when it fires.
     */
    public void setOnItemClickSubjectOrCourseListener(OnItemClickSubjectOrCourseListener onItemClickSubjectOrCourseListener) {
        this.onItemClickSubjectOrCourseListener = onItemClickSubjectOrCourseListener;
    }
}
