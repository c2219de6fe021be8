/*
 * Shows a fixed strip of seven category tiles in a RecyclerView, where the position alone picks
 * each tile's icon. Tiles 1 to 6 show a "new" badge when the count in CollegeTypeNum is greater
 * than the count last saved in Prefs under that tile's key ("one" to "six"). The first bind that
 * has counts only saves a baseline. A tap forwards the position to the registered listener, and
 * for tiles 1 to 5 it also saves the current count and hides the badge. Until setCollegeTypeNum
 * receives data, no badge can appear and no baseline is saved.
 */
package org.lanvavo.college.schoolCollege.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zyp.cardview.YcCardView;

import org.lanvavo.college.R;
import org.lanvavo.college.schoolCollege.entity.CollegeTypeNum;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;

public class CollegeTypeRvAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Per-category counts; null until setCollegeTypeNum is given a non-null value.
     */
    CollegeTypeNum collegeTypeNum;

    public CollegeTypeRvAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored, which keeps the earlier counts and skips the rebind.
     */
    public void setCollegeTypeNum(CollegeTypeNum collegeTypeNum) {
        if (collegeTypeNum != null) {
            this.collegeTypeNum = collegeTypeNum;
            notifyDataSetChanged();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_college_type_rv, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        // New params are built on every bind so a recycled card never keeps another position's
        // margin. Only the first card is indented, by 11dp, and the rest get a zero left margin.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (position == 0) {
            lp.setMargins(BaseUtil.dip2px(context, 11), 0, 0, 0);
            viewHolder.cardview.setLayoutParams(lp);
        } else {
            lp.setMargins(BaseUtil.dip2px(context, 0), 0, 0, 0);
            viewHolder.cardview.setLayoutParams(lp);
        }

        // Position 0 is the "all" tile and never shows a badge.
        if (position == 0) {
            viewHolder.collegeType.setImageResource(R.drawable.college_type_all_icon);
            viewHolder.collegeTypeNew.setVisibility(View.GONE);
        } else if (position == 1) {
            viewHolder.collegeType.setImageResource(R.drawable.college_type_guanli_icon);
            // -1 means no count has been saved yet. If counts are present, the first bind saves
            // them silently. Later binds compare against the saved value: with a saved 5, getOne()
            // of 7 shows the badge and 5 hides it. If collegeTypeNum is still null here, nothing
            // is saved and the next bind again sees -1.
            int temp = Prefs.getInt(context, "one", -1);
            if (temp == -1) {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                if (collegeTypeNum != null) {
                    Prefs.saveInt(context, "one", collegeTypeNum.getOne());
                }
            } else {
                if (collegeTypeNum != null && collegeTypeNum.getOne() > temp) {
                    viewHolder.collegeTypeNew.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.collegeTypeNew.setVisibility(View.GONE);
                }
            }

        } else if (position == 2) {
            viewHolder.collegeType.setImageResource(R.drawable.college_type_yingxiao_icon);
            // Same baseline-then-compare scheme under key "two", using getTwo().
            int temp = Prefs.getInt(context, "two", -1);
            if (temp == -1) {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                if (collegeTypeNum != null) {
                    Prefs.saveInt(context, "two", collegeTypeNum.getTwo());
                }
            } else {
                if (collegeTypeNum != null && collegeTypeNum.getTwo() > temp) {
                    viewHolder.collegeTypeNew.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.collegeTypeNew.setVisibility(View.GONE);
                }
            }
        } else if (position == 3) {
            // Same scheme under key "three", using getThree().
            int temp = Prefs.getInt(context, "three", -1);
            viewHolder.collegeType.setImageResource(R.drawable.college_type_qinggan_icon);
            if (temp == -1) {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                if (collegeTypeNum != null) {
                    Prefs.saveInt(context, "three", collegeTypeNum.getThree());
                }
            } else {
                if (collegeTypeNum != null && collegeTypeNum.getThree() > temp) {
                    viewHolder.collegeTypeNew.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.collegeTypeNew.setVisibility(View.GONE);
                }
            }

        } else if (position == 4) {
            viewHolder.collegeType.setImageResource(R.drawable.college_type_zhichang_icon);
            // Same scheme under key "four", using getFour().
            int temp = Prefs.getInt(context, "four", -1);
            if (temp == -1) {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                if (collegeTypeNum != null) {
                    Prefs.saveInt(context, "four", collegeTypeNum.getFour());
                }
            } else {
                if (collegeTypeNum != null && collegeTypeNum.getFour() > temp) {
                    viewHolder.collegeTypeNew.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.collegeTypeNew.setVisibility(View.GONE);
                }
            }
        } else if (position == 5) {
            viewHolder.collegeType.setImageResource(R.drawable.college_type_jinrong_icon);
            // Same scheme under key "five", using getFive().
            int temp = Prefs.getInt(context, "five", -1);
            if (temp == -1) {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                if (collegeTypeNum != null) {
                    Prefs.saveInt(context, "five", collegeTypeNum.getFive());
                }
            } else {
                if (collegeTypeNum != null && collegeTypeNum.getFive() > temp) {
                    viewHolder.collegeTypeNew.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.collegeTypeNew.setVisibility(View.GONE);
                }
            }

        } else if (position == 6) {
            viewHolder.collegeType.setImageResource(R.drawable.college_type_guo_icon);
            // Same scheme under key "six", using getSix().
            int temp = Prefs.getInt(context, "six", -1);
            if (temp == -1) {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                if (collegeTypeNum != null) {
                    Prefs.saveInt(context, "six", collegeTypeNum.getSix());
                }
            } else {
                if (collegeTypeNum != null && collegeTypeNum.getSix() > temp) {
                    viewHolder.collegeTypeNew.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.collegeTypeNew.setVisibility(View.GONE);
                }
            }

        }
        // A new listener is attached on every bind, capturing this bind's position and holder.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, a tap does nothing: the saved count stays unchanged
                // and the badge stays as it is.
                if (onItemClickTypeListener != null) {
                    onItemClickTypeListener.clickTypeListener(position);
                    // Saving the current count makes the stored value equal to the server count,
                    // so the next bind hides the badge until the count grows again. Only positions
                    // 1 to 5 have a branch here.
                    if (position == 1) {
                        if (collegeTypeNum != null) {
                            Prefs.saveInt(context, "one", collegeTypeNum.getOne());
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    } else if (position == 2) {
                        if (collegeTypeNum != null) {
                            Prefs.saveInt(context, "two", collegeTypeNum.getTwo());
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    } else if (position == 3) {

                        if (collegeTypeNum != null) {
                            Prefs.saveInt(context, "three", collegeTypeNum.getThree());
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    } else if (position == 4) {

                        if (collegeTypeNum != null) {
                            Prefs.saveInt(context, "four", collegeTypeNum.getFour());
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    } else if (position == 5) {

                        if (collegeTypeNum != null) {
                            Prefs.saveInt(context, "five", collegeTypeNum.getFive());
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at seven to match the position branches 0 to 6 in onBindViewHolder, independent of
        // collegeTypeNum.
        return 7;
    }

    /**
     * Holds the icon, the badge and the card whose margin is set per position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView collegeType;
        public ImageView collegeTypeNew;
        public YcCardView cardview;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.collegeType = (ImageView) rootView.findViewById(R.id.collegeType);
            this.collegeTypeNew = (ImageView) rootView.findViewById(R.id.collegeTypeNew);
            this.cardview = (YcCardView) rootView.findViewById(R.id.cardview);
        }
    }

    //定义接口
    public interface OnItemClickTypeListener {
        /**
         * Receives the tapped tile's adapter position, from 0 to 6.
         */
        void clickTypeListener(int position);
    }

    //声明监听对象
    CollegeTypeRvAdapter.OnItemClickTypeListener onItemClickTypeListener;

    //注册监听的方法
    public void setOnItemClickListener(CollegeTypeRvAdapter.OnItemClickTypeListener onItemClickTypeListener) {
        // Replaces any earlier listener; passing null turns taps into no-ops.
        this.onItemClickTypeListener = onItemClickTypeListener;
    }
}
