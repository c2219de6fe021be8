/*
 * Runs a scrolling home screen: a fixed header at position 0 holds a banner carousel, a horizontal
 * category strip and search and exchange buttons, and each later position shows one row from a
 * flattened list. setCollegeIndex rebuilds that list from the index's recommendation sections, and
 * setCollegeContentBeans appends paged content after it. Each row carries a style string that
 * getItemViewType maps to a layout. Taps on the header and rows are forwarded to the two listener
 * interfaces the host sets. The banner advances on its own every three seconds through a task
 * posted on the main looper, which touch events and the setSwitchPic methods pause and resume;
 * content appended before a later setCollegeIndex call is dropped.
 */
package org.lanvavo.college.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.college.schoolCollege.entity.CollegeIndex;
import org.lanvavo.college.schoolCollege.entity.CollegeTypeNum;
import org.lanvavo.college.schoolCollege.entity.RecommendBeanNew;
import org.lanvavo.college.schoolCollege.util.UIUtil;
import org.lanvavo.college.schoolCollege.view.RoundImageView;
import org.lanvavo.college.schoolCollege.view.ViewStyleSetter;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.widget.NoScrollGridView;
import org.lanvavo.college.widget.NoScrollListView;

public class CollegeRvAdapter extends RecyclerView.Adapter {
    /**
     * The values 2 to 6 are also written as bare numbers in getItemViewType, so changing a
     * constant here means changing those literals too.
     */
    static final int TYPE_TITLE = 1;
    static final int TYPE_TWO_TWO = 2;
    static final int TYPE_THREE_TWO = 3;
    static final int TYPE_ONE_N_VER = 4;
    static final int TYPE_ONE_N_HOR = 5;
    static final int TYPE_COURSE_TITLE = 6;
    /**
     * The list last passed to setCollegeContentBeans, held by reference; null or empty means no
     * content page has been added since the last setCollegeIndex call, which decides whether a
     * heading row is inserted.
     */
    ArrayList<CollegeContentBean> collegeContentBeans;
    Context context;
    OnItemClickTitleListener onItemClickTitleListener;
    OnItemClickSubjectOrCourseListener onItemClickSubjectOrCourseListener;
    /**
     * The header reads the banner list from it, both to fill the carousel and to look up a
     * banner's URL by page index when it is tapped.
     */
    CollegeIndex collegeIndex;
    /**
     * RGB_565 stores two bytes per pixel instead of four, halving bitmap memory for row thumbnails
     * at the cost of transparency; images are cached in memory and on disk.
     */
    DisplayImageOptions options;
    /**
     * Flattened rows after the header: row i is shown at adapter position i + 1, and its style
     * string picks the view type.
     */
    ArrayList<RecommendBeanNew> recommendBeanNews = new ArrayList<>();
    /**
     * Created lazily when the header is first bound, so setCollegeTypeNum has nowhere to send
     * counts before then.
     */
    private CollegeTypeRvAdapter collegeTypeRvAdapter;

    /**
     * Single carousel timer for the adapter, made on the first bind of a header with banners and
     * reused afterwards; null until then.
     */
    AutoScrollTask mAutoScrollTask = null;

    public CollegeRvAdapter(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Position 0 is always the header; other positions are shifted down by one and looked up in
     * recommendBeanNews. Style "2" maps to the two-by-two grid, "3" and "4" both to the
     * three-by-two grid, "5" to the section heading, "6" to a course row and "7" to a subject row;
     * any other style keeps the base class value. Example: with a heading row and then two course
     * rows, position 2 reads row 1, style "6", and returns TYPE_ONE_N_VER.
     */
    @Override
    public int getItemViewType(int position) {
        int type = TYPE_TITLE;
        if (position == 0) {
            type = TYPE_TITLE;
        } else {
            // The row index is one less than the adapter position because of the header.
            position = position - 1;
            type = super.getItemViewType(position);
            if ("2".equals(recommendBeanNews.get(position).getStyle())) {
                type = 2;
            } else if ("3".equals(recommendBeanNews.get(position).getStyle())) {
                type = 3;
            } else if ("4".equals(recommendBeanNews.get(position).getStyle())) {
                type = 3;
            } else if ("5".equals(recommendBeanNews.get(position).getStyle())) {
                type = 6;
            } else if ("6".equals(recommendBeanNews.get(position).getStyle())) {
                type = 4;
            } else if ("7".equals(recommendBeanNews.get(position).getStyle())) {
                type = 5;
            }
        }
        return type;
    }

    /**
     * Rebuilds every row from scratch; collegeIndex and its recommend list must not be null, as
     * both are read directly. A section of style "1" expands into a heading row (style "5") and
     * one row per content item, style "7" when the section type is "1" and "6" otherwise; any
     * other section becomes a single row. Only the first expanded item gets the divider flag
     * false. Example: a grid section plus a style "1" section of type "2" with three items give
     * five rows: the grid, a heading and three course rows, the first without a divider.
     */
    public void setCollegeIndex(CollegeIndex collegeIndex) {
        this.collegeIndex = collegeIndex;

        // Both lists are emptied: an empty collegeContentBeans makes the next
        // setCollegeContentBeans call treat its data as a first page and add a heading. clear()
        // empties the very list object the caller last passed in.
        recommendBeanNews.clear();
        if (collegeContentBeans != null) {
            collegeContentBeans.clear();
        }
        for (int i = 0; i < collegeIndex.getRecommend().size(); i++) {
            if ("1".equals(collegeIndex.getRecommend().get(i).getStyle())) {
                // The heading row wraps the whole section, tagged with style "5".
                recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i), "5"));
                for (int j = 0; j < collegeIndex.getRecommend().get(i).getContent().size(); j++) {
                    if ("1".equals(collegeIndex.getRecommend().get(i).getType())) {
                        if (j == 0) {
                            recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i).getContent().get(j), "7", false));
                        } else {
                            recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i).getContent().get(j), "7", true));
                        }
                    } else {
                        if (j == 0) {
                            recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i).getContent().get(j), "6", false));
                        } else {
                            recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i).getContent().get(j), "6", true));
                        }
                    }
                }
            } else {
                recommendBeanNews.add(new RecommendBeanNew(collegeIndex.getRecommend().get(i)));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Appends one page of content rows after the existing ones; a null or empty page changes
     * nothing and triggers no refresh. On the first page since the last setCollegeIndex, a heading
     * row (style "5") goes first and the first item gets no divider; later pages add items with
     * dividers only. Type "1" items become subject rows ("7"), type "2" course rows ("6"), and
     * other types are skipped. Example: a first page of types 1, 2, 3 adds a heading, a subject
     * row without a divider and a course row with one, so getItemCount grows by three.
     */
    public void setCollegeContentBeans(ArrayList<CollegeContentBean> collegeContentBeans) {
        if (collegeContentBeans != null && collegeContentBeans.size() > 0) {
            if (this.collegeContentBeans == null || this.collegeContentBeans.size() == 0) {
                recommendBeanNews.add(new RecommendBeanNew(true, "5"));
                // Stored so the emptiness test above sees this page on the next call and skips the
                // heading.
                this.collegeContentBeans = collegeContentBeans;
                for (int i = 0; i < collegeContentBeans.size(); i++) {
                    if (i == 0) {
                        if ("1".equals(collegeContentBeans.get(i).getType())) {
                            recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i), "7", false));
                        } else if ("2".equals(collegeContentBeans.get(i).getType())) {
                            recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i), "6", false));
                        }

                    } else {
                        if ("1".equals(collegeContentBeans.get(i).getType())) {
                            recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i), "7", true));
                        } else if ("2".equals(collegeContentBeans.get(i).getType())) {
                            recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(i), "6", true));
                        }
                    }
                }
            } else {
                this.collegeContentBeans = collegeContentBeans;
                for (int j = 0; j < collegeContentBeans.size(); j++) {
                    if ("1".equals(collegeContentBeans.get(j).getType())) {
                        recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(j), "7", true));
                    } else if ("2".equals(collegeContentBeans.get(j).getType())) {
                        recommendBeanNews.add(new RecommendBeanNew(collegeContentBeans.get(j), "6", true));
                    }
                }
            }

            // A full refresh also rebinds the header, re-running its setup.
            notifyDataSetChanged();
        }
    }

    /**
     * Forwards category counts to the strip's adapter; ignored if the header has not been bound
     * yet or the counts are null.
     */
    public void setCollegeTypeNum(CollegeTypeNum collegeTypeNum) {
        if (collegeTypeRvAdapter != null && collegeTypeNum != null) {
            collegeTypeRvAdapter.setCollegeTypeNum(collegeTypeNum);
        }
    }

    @Override
    public int getItemCount() {
        // One extra position for the header, so an empty list still shows the header alone.
        return recommendBeanNews.size() + 1;
    }

    /**
     * Inflates one layout per view type with attachToRoot false, leaving RecyclerView to add the
     * view to the parent itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_TITLE) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_college_rv_title, parent, false);
            holder = new ViewHolderTitle(v);
        } else if (viewType == TYPE_TWO_TWO) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_college_rv_2_2, parent, false);
            holder = new ViewHolder2_2(v);
        } else if (viewType == TYPE_THREE_TWO) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_college_rv_3_2, parent, false);
            holder = new ViewHolder3_2(v);
        } else if (viewType == TYPE_COURSE_TITLE) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_college_rv_course_title, parent, false);
            holder = new ViewHolderCourseTitle(v);
        } else if (viewType == TYPE_ONE_N_VER) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_college_1_n_ver_lv, parent, false);
            holder = new ViewHolderCourse(v);
        } else if (viewType == TYPE_ONE_N_HOR) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_college_1_n_hor_lv, parent, false);
            holder = new ViewHolderSubject(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int adapterPosition) {
        // the first item is the title, so content starts one position later
        final int position = adapterPosition - 1;
        if (holder instanceof ViewHolderTitle) {
            final ViewHolderTitle viewHolder = (ViewHolderTitle) holder;
            {
                // Rounds the banner frame's corners to 3 dp, only on Lollipop (API 21) and later.
                ViewStyleSetter viewStyleSetter = new ViewStyleSetter(viewHolder.collegeTitleSwitchRl);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    viewStyleSetter.setRound(BaseUtil.dip2px(context, 3));
                }
            }
            {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                viewHolder.collegeTitleTypeRv.setLayoutManager(layoutManager);

                // The strip adapter is built once and kept, so its data and any counts set through
                // setCollegeTypeNum survive header rebinds.
                if (collegeTypeRvAdapter == null) {
                    collegeTypeRvAdapter = new CollegeTypeRvAdapter(context);
                    viewHolder.collegeTitleTypeRv.setAdapter(collegeTypeRvAdapter);
                }
                // Set again on every bind; category taps are forwarded to the title listener, and
                // are dropped while it is null.
                collegeTypeRvAdapter.setOnItemClickListener(new CollegeTypeRvAdapter.OnItemClickTypeListener() {
                    @Override
                    public void clickTypeListener(int id) {
                        if (onItemClickTitleListener != null) {
                            onItemClickTitleListener.clickTitleTypeListener(id);
                        }
                    }
                });
            }
            // Search and exchange taps are likewise dropped while no title listener is set.
            viewHolder.collegeTitleSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickTitleListener != null) {
                        onItemClickTitleListener.clickTitleSearchListener();
                    }
                }
            });
            viewHolder.collegeTitleExchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickTitleListener != null) {
                        onItemClickTitleListener.clickTitleExchangeListener();
                    }
                }
            });
            // Without an index the header shows only its static controls; with an empty banner
            // list the carousel frame is hidden.
            if (collegeIndex != null) {
                if (collegeIndex.getBanner().size() > 0) {

                    // Made visible here because the same header view may have been hidden on an
                    // earlier bind with no banners.
                    viewHolder.collegeTitleSwitchRl.setVisibility(View.VISIBLE);
                    final ArrayList<String> imageItems = new ArrayList<>();
                    {
                        imageItems.clear();
                        for (int i = 0; i < collegeIndex.getBanner().size(); i++) {
                            imageItems.add(collegeIndex.getBanner().get(i).getPic());
                        }

                        // A new pager adapter on every bind, so banners from a fresh index take
                        // effect.
                        viewHolder.collegeTitleSwitchVp.setAdapter(new HomePicturePagerAdapter(imageItems));

                        // Old dots are removed first so a rebind does not add a second set; one 5
                        // dp dot with a 10 dp right margin is then added per banner, the first
                        // drawn as selected.
                        viewHolder.collegeTitlePointContainer.removeAllViews();
                        // 添加点
                        if (imageItems != null && imageItems.size() > 0) {
                            for (int i = 0; i < imageItems.size(); i++) {
                                ImageView point = new ImageView(context);
                                point.setImageResource(R.drawable.switch_indicator_unselected);

                                if (i == 0) {
                                    point.setImageResource(R.drawable.switch_indicator_selected);
                                }
                                int size_point = BaseUtil.dip2px(context, 5);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size_point, size_point);
                                layoutParams.rightMargin = BaseUtil.dip2px(context, 10);
                                viewHolder.collegeTitlePointContainer.addView(point, layoutParams);
                            }

                            // Cleared before adding so repeated binds do not stack handlers that
                            // each repaint the dots.
                            viewHolder.collegeTitleSwitchVp.clearOnPageChangeListeners();
                            viewHolder.collegeTitleSwitchVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // Page numbers run far past the banner count, so the modulo
                                    // folds them back; with 3 banners, page 1537 lights dot 1.
                                    position = position % imageItems.size();
                                    for (int i = 0; i < imageItems.size(); i++) {
                                        View point = viewHolder.collegeTitlePointContainer.getChildAt(i);
                                        ((ImageView) point).setImageResource(R.drawable.switch_indicator_unselected);

                                        if (position == i) {
                                            ((ImageView) point).setImageResource(R.drawable.switch_indicator_selected);
                                        }
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });

                            // Starts halfway through the 1024-fold range so the user can swipe
                            // either way for a long time. With 3 banners the count is 3072 and the
                            // start is 1536, and 1536 % 3 = 0 shows the first banner. With one
                            // banner the count is 1, and ViewPager clamps 512 down to page 0.
                            viewHolder.collegeTitleSwitchVp.setCurrentItem(imageItems.size() * 512);
                        }

                        // Only one timer is ever created, tied to the pager of the first header
                        // bound with banners; later binds keep it.
                        if (mAutoScrollTask == null) {
                            mAutoScrollTask = new AutoScrollTask(viewHolder.collegeTitleSwitchVp);
                            mAutoScrollTask.start();
                        }

                        // Pressing or dragging cancels the pending advance, and lifting the finger
                        // schedules a new one three seconds later. Returning false leaves the
                        // event to the pager, so swiping still works.
                        viewHolder.collegeTitleSwitchVp.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {

                                    case MotionEvent.ACTION_DOWN: {
                                        mAutoScrollTask.stop();
                                    }
                                    break;
                                    case MotionEvent.ACTION_UP: {
                                        mAutoScrollTask.start();
                                    }
                                    break;
                                    case MotionEvent.ACTION_MOVE: {
                                        mAutoScrollTask.stop();
                                    }
                                    break;
                                    default:

                                        break;
                                }
                                return false;
                            }
                        });
                    }


                } else {
                    viewHolder.collegeTitleSwitchRl.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof ViewHolder2_2) {
            ViewHolder2_2 viewHolder = (ViewHolder2_2) holder;
            // position is already shifted past the header, so it indexes recommendBeanNews
            // directly.
            final RecommendBeanNew recommendBean = recommendBeanNews.get(position);

            // The divider is hidden only when this grid is the first row after the header.
            if (position == 0) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }

            viewHolder.collegeTitle2_2.setText(recommendBean.getTitle());
            // A new grid adapter on each bind, fed this row's content list.
            viewHolder.collegeTitleGv2_2.setAdapter(new CollegeHotGvAdapter(context, recommendBean.getContent()));

            viewHolder.collegeTitleGv2_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    if (onItemClickSubjectOrCourseListener != null) {
                        // Type "1" rows hold subjects: items with bought_area 1 go to the buy-area
                        // handler, the rest to the plain subject handler. Type "2" rows hold
                        // courses and pass id, sid, title and isvideo. Nothing fires for other
                        // types or while no listener is set.
                        if("1".equals(recommendBean.getType())){
                            if(1==recommendBean.getContent().get(pos).getBought_area()){
                                onItemClickSubjectOrCourseListener.clickSubjectBuyAreaListener(recommendBean.getContent().get(pos).getId(), recommendBean.getContent().get(pos).getTitle());
                            }else{
                                onItemClickSubjectOrCourseListener.clickSubjectListener(recommendBean.getContent().get(pos).getId(), recommendBean.getContent().get(pos).getTitle());
                            }
                        }else if("2".equals(recommendBean.getType())){
                            onItemClickSubjectOrCourseListener.clickCourseListener(recommendBean.getContent().get(pos).getId(),recommendBean.getContent().get(pos).getSid(), recommendBean.getContent().get(pos).getTitle(),recommendBean.getContent().get(pos).getIsvideo());
                        }

                    }
                }
            });
        } else if (holder instanceof ViewHolder3_2) {
            ViewHolder3_2 viewHolder = (ViewHolder3_2) holder;
            final RecommendBeanNew recommendBean = recommendBeanNews.get(position);

            viewHolder.collegeTitle3_2.setText(recommendBean.getTitle());
            viewHolder.collegeTitleGv3_2.setAdapter(new College3_2GvAdapter(context, recommendBean.getContent()));

            viewHolder.collegeTitleGv3_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    if (onItemClickSubjectOrCourseListener != null) {
                        // Unlike the two-by-two grid, subject taps here never check bought_area.
                        if("1".equals(recommendBean.getType())){

                            onItemClickSubjectOrCourseListener.clickSubjectListener(recommendBean.getContent().get(pos).getId(), recommendBean.getContent().get(pos).getTitle());

                        }else if("2".equals(recommendBean.getType())){
                            onItemClickSubjectOrCourseListener.clickCourseListener(recommendBean.getContent().get(pos).getId(),recommendBean.getContent().get(pos).getSid(), recommendBean.getContent().get(pos).getTitle(),recommendBean.getContent().get(pos).getIsvideo());
                        }

                    }
                }
            });
        } else if (holder instanceof ViewHolderCourseTitle) {
            ((ViewHolderCourseTitle) holder).collegeCourseTitle.setText(
                    recommendBeanNews.get(position).getTitle());
        } else if (holder instanceof ViewHolderCourse) {
            ViewHolderCourse viewHolder = (ViewHolderCourse) holder;
            // The divider flag was fixed when the row was built: false for the first item under a
            // heading.
            if (recommendBeanNews.get(position).isShowLine()) {
                viewHolder.line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.line.setVisibility(View.GONE);
            }

            // The purchased label shows only when is_bought is exactly 1.
            if (1 == recommendBeanNews.get(position).getIs_bought()) {
                viewHolder.courseLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.courseLabel.setVisibility(View.GONE);
            }

            viewHolder.courseTitle.setText(recommendBeanNews.get(position).getTitledesc());
            // Concatenating with an empty string turns the play count into text for setText.
            viewHolder.courseListenNum.setText("" + recommendBeanNews.get(position).getPlay_num());
            // The series name is wrapped in Chinese book-title brackets.
            viewHolder.courseTypeName.setText("《" + recommendBeanNews.get(position).getSname() + "》");
            // Shows at most two tags: none hides both labels, one shows only the first, and two or
            // more show the first two and ignore the rest.
            if (recommendBeanNews.get(position).getTags().size() == 0) {
                viewHolder.courseType1.setVisibility(View.GONE);
                viewHolder.courseType2.setVisibility(View.GONE);
            } else if (recommendBeanNews.get(position).getTags().size() >= 1) {
                viewHolder.courseType1.setVisibility(View.VISIBLE);
                viewHolder.courseType1.setText(recommendBeanNews.get(position).getTags().get(0));
                if (recommendBeanNews.get(position).getTags().size() >= 2) {
                    viewHolder.courseType2.setVisibility(View.VISIBLE);
                    viewHolder.courseType2.setText(recommendBeanNews.get(position).getTags().get(1));
                } else {
                    viewHolder.courseType2.setVisibility(View.GONE);
                }
            }
            ImageLoader.getInstance().displayImage(recommendBeanNews.get(position).getImg(), viewHolder.coursePic, options, null);

            // Uses the final position captured at bind time, so the tap reports the row bound to
            // this holder.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickSubjectOrCourseListener.clickCourseListener(recommendBeanNews.get(position).getId(),
                            recommendBeanNews.get(position).getSid(), recommendBeanNews.get(position).getTitle(),recommendBeanNews.get(position).getIsvideo() );
                }
            });
        } else if (holder instanceof ViewHolderSubject) {
            ViewHolderSubject viewHolder = (ViewHolderSubject) holder;
            if (recommendBeanNews.get(position).isShowLine()) {
                viewHolder.line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.line.setVisibility(View.GONE);
            }
            viewHolder.courseTitle.setText(recommendBeanNews.get(position).getTitle());
            ImageLoader.getInstance().displayImage(recommendBeanNews.get(position).getImg(), viewHolder.coursePic, options, null);

            if (1 == recommendBeanNews.get(position).getIs_bought()) {
                viewHolder.courseLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.courseLabel.setVisibility(View.GONE);
            }
            // Keytype "2" shows a yearly price ("/年") with a subscriber count ("人订阅"); any other
            // keytype shows a one-off price with a buyer count ("人购买").
            if ("2".equals(recommendBeanNews.get(position).getKeytype())) {
                viewHolder.coursePrice.setText("¥" + UIUtil.getPriceNo0(recommendBeanNews.get(position).getPrice()) + "/年");
                viewHolder.courseSubscribe.setText(recommendBeanNews.get(position).getCount() + "人订阅");
            } else {
                viewHolder.coursePrice.setText("¥" + UIUtil.getPriceNo0(recommendBeanNews.get(position).getPrice()));
                viewHolder.courseSubscribe.setText(recommendBeanNews.get(position).getCount() + "人购买");
            }

            // Subject rows report only id and title, with no bought_area check.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickSubjectOrCourseListener.clickSubjectListener(recommendBeanNews.get(position).getId(),
                            recommendBeanNews.get(position).getTitle());
                }
            });
        }
    }

    public void setOnItemClickTitleListener(OnItemClickTitleListener onItemClickTitleListener) {
        this.onItemClickTitleListener = onItemClickTitleListener;
    }

    public void setOnItemClickSubjectOrCourseListener(OnItemClickSubjectOrCourseListener onItemClickSubjectOrCourseListener) {
        this.onItemClickSubjectOrCourseListener = onItemClickSubjectOrCourseListener;
    }

    /**
     * Finds the header's buttons, banner pager, dot row, banner frame and category strip once, so
     * binds need no lookups.
     */
    public static class ViewHolderTitle extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageButton collegeTitleExchange;
        public ImageButton collegeTitleSearch;
        public ViewPager collegeTitleSwitchVp;
        public LinearLayout collegeTitlePointContainer;
        public RelativeLayout collegeTitleSwitchRl;

        public RecyclerView collegeTitleTypeRv;

        public ViewHolderTitle(View rootView) {
            super(rootView);
            this.rootView = rootView;
            collegeTitleExchange = (ImageButton) rootView.findViewById(R.id.collegeTitleExchange);
            collegeTitleSearch = (ImageButton) rootView.findViewById(R.id.collegeTitleSearch);
            collegeTitleSwitchVp = (ViewPager) rootView.findViewById(R.id.collegeTitleSwitchVp);
            collegeTitlePointContainer = (LinearLayout) rootView.findViewById(R.id.collegeTitlePointContainer);
            collegeTitleSwitchRl = (RelativeLayout) rootView.findViewById(R.id.collegeTitleSwitchRl);
            collegeTitleTypeRv = (RecyclerView) rootView.findViewById(R.id.collegeTitleTypeRv);
        }
    }

    /**
     * Holds the title, grid and divider line for a two-by-two row; the line is toggled by position
     * in onBindViewHolder.
     */
    public static class ViewHolder2_2 extends RecyclerView.ViewHolder {
        public View rootView;
        public View line;
        public TextView collegeTitle2_2;
        public NoScrollGridView collegeTitleGv2_2;

        public ViewHolder2_2(View rootView) {
            super(rootView);
            this.rootView = rootView;
            line = rootView.findViewById(R.id.line);
            collegeTitle2_2 = (TextView) rootView.findViewById(R.id.collegeTitle2_2);
            collegeTitleGv2_2 = (NoScrollGridView) rootView.findViewById(R.id.collegeTitleGv2_2);
        }
    }

    /**
     * Holds the title and grid for a three-by-two row, which has no divider.
     */
    public static class ViewHolder3_2 extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView collegeTitle3_2;
        public NoScrollGridView collegeTitleGv3_2;

        public ViewHolder3_2(View rootView) {
            super(rootView);
            this.rootView = rootView;
            collegeTitle3_2 = (TextView) rootView.findViewById(R.id.collegeTitle3_2);
            collegeTitleGv3_2 = (NoScrollGridView) rootView.findViewById(R.id.collegeTitleGv3_2);
        }
    }

    public static class ViewHolder1_n_ver extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView collegeTitle1_n_ver;
        public NoScrollListView collegeTitleLv1_n_ver;

        public ViewHolder1_n_ver(View rootView) {
            super(rootView);
            this.rootView = rootView;
            collegeTitle1_n_ver = (TextView) rootView.findViewById(R.id.collegeTitle1_n_ver);
            collegeTitleLv1_n_ver = (NoScrollListView) rootView.findViewById(R.id.collegeTitleLv1_n_ver);
        }
    }

    public static class ViewHolder1_n_hor extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView collegeTitle1_n_hor;
        public NoScrollListView collegeTitleLv1_n_hor;

        public ViewHolder1_n_hor(View rootView) {
            super(rootView);
            this.rootView = rootView;
            collegeTitle1_n_hor = (TextView) rootView.findViewById(R.id.collegeTitle1_n_hor);
            collegeTitleLv1_n_hor = (NoScrollListView) rootView.findViewById(R.id.collegeTitleLv1_n_hor);
        }
    }

    /**
     * Holds the heading text shown for style "5" rows.
     */
    public static class ViewHolderCourseTitle extends RecyclerView.ViewHolder {
        public View rootView;
        public View line;
        public TextView collegeCourseTitle;

        public ViewHolderCourseTitle(View rootView) {
            super(rootView);
            this.rootView = rootView;
            line = rootView.findViewById(R.id.line);
            collegeCourseTitle = (TextView) rootView.findViewById(R.id.collegeCourseTitle);
        }
    }

    /**
     * Holds the cover, tag labels, title, series name, purchased label and play count for a course
     * row.
     */
    public static class ViewHolderCourse extends RecyclerView.ViewHolder {
        public View rootView;
        public View line;
        public RoundImageView coursePic;
        public TextView courseType1;
        public TextView courseType2;
        public TextView courseTitle;
        public TextView courseTypeName;
        public ImageView courseLabel;
        public TextView courseListenNum;

        public ViewHolderCourse(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.line = rootView.findViewById(R.id.line);
            this.coursePic = (RoundImageView) rootView.findViewById(R.id.coursePic);
            courseLabel = (ImageView) rootView.findViewById(R.id.courseLabel);
            courseType1 = (TextView) rootView.findViewById(R.id.courseType1);
            courseType2 = (TextView) rootView.findViewById(R.id.courseType2);
            courseTitle = (TextView) rootView.findViewById(R.id.courseTitle);
            courseListenNum = (TextView) rootView.findViewById(R.id.courseListenNum);
            courseTypeName = (TextView) rootView.findViewById(R.id.courseTypeName);
        }
    }

    /**
     * Holds the cover, title, price, subscriber or buyer count and purchased label for a subject
     * row.
     */
    public static class ViewHolderSubject extends RecyclerView.ViewHolder {
        public View rootView;
        public View line;
        public RoundImageView coursePic;
        public ImageView courseLabel;
        public TextView courseTitle;
        public TextView coursePrice;
        public TextView courseSubscribe;

        public ViewHolderSubject(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.line = rootView.findViewById(R.id.line);
            coursePic = (RoundImageView) rootView.findViewById(R.id.coursePic);
            courseLabel = (ImageView) rootView.findViewById(R.id.courseLabel);
            courseTitle = (TextView) rootView.findViewById(R.id.courseTitle);
            courseSubscribe = (TextView) rootView.findViewById(R.id.courseSubscribe);
            coursePrice = (TextView) rootView.findViewById(R.id.coursePrice);
        }
    }

    /**
     * Supplies the carousel's pages, repeating the banner URL list many times over so it appears
     * endless in both directions.
     */
    class HomePicturePagerAdapter extends PagerAdapter {
        ArrayList<String> imageItems;
        DisplayImageOptions options;

        public HomePicturePagerAdapter(ArrayList<String> imageItems) {
            this.imageItems = imageItems;
            // Same decoding and caching settings as the row images.
            options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }

        @Override
        public int getCount() {
            // Zero with no list; a single page for one banner, so it cannot scroll; otherwise 1024
            // copies, so 4 banners give 4096 pages.
            return null == imageItems ? 0 : (imageItems.size() == 1 ? 1 : 1024 * imageItems.size());
        }

        @Override
        public boolean isViewFromObject(View pView, Object pObject) {
            // instantiateItem returns the ImageView itself as the page key, so comparing identity
            // is enough.
            return pView == pObject;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView bannerImage = new ImageView(context);
            bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Maps the virtual page to a real banner; with 4 banners, page 4097 shows banner 1.
            // imageItems was built from getBanner() in the same order, so the same index picks the
            // matching URL on a tap.
            final int finalPosition = position % imageItems.size();

            ImageLoader.getInstance().displayImage(imageItems.get(finalPosition), bannerImage, options, null);
            container.addView(bannerImage);
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (collegeIndex != null && collegeIndex.getBanner() != null && collegeIndex.getBanner().size() > 0) {
                        if (onItemClickTitleListener != null) {
                            onItemClickTitleListener.clickTitleSwitchListener(collegeIndex.getBanner().get(finalPosition).getUrl());
                        }
                    }
                }
            });
            return bannerImage;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view made by instantiateItem once the pager drops the page, so old pages
            // do not pile up in the container.
            container.removeView((View) object);
        }
    }

    // 自动滚动，Runnable接口主要是将滚动方法独立出来，方便统一管理，手动滑动时将其移除，手动滑动结束时再执行滑动
    class AutoScrollTask implements Runnable {
        // The main thread's handler (Context.getMainThreadHandler is the system's own, hidden one).
        private final android.os.Handler mainThreadHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        /**
         * The pager this timer advances, fixed at construction.
         */
        ViewPager viewPager;

        public AutoScrollTask(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        /**
         * Removes any pending post before adding one, so repeated start calls never stack, and the
         * next advance always comes 3000 ms after the latest call.
         */
        public void start() {
            this.stop();
            mainThreadHandler.postDelayed(this, 3000);
        }

        /**
         * Cancels the pending advance, if any; with nothing pending it does nothing.
         */
        public void stop() {
            mainThreadHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Moves one virtual page forward; the modulo in the pager adapter turns that into the
            // next banner, wrapping from the last back to the first.
            int nextItem = viewPager.getCurrentItem() + 1;// 向右滑动
            viewPager.setCurrentItem(nextItem, true);
            // 发送一个延时消息，滑动下一页，实现循环滚动
            start();
        }
    }

    /**
     * Callbacks for header actions: the exchange and search buttons, a banner tap with that
     * banner's URL, and a category tap with its id.
     */
    public interface OnItemClickTitleListener {
        void clickTitleExchangeListener();

        void clickTitleSearchListener();

        void clickTitleSwitchListener(String url);

        void clickTitleTypeListener(int id);
    }

    /**
     * Callbacks for content taps; clickSubjectBuyAreaListener is only called by two-by-two grid
     * subjects whose bought_area is 1.
     */
    public interface OnItemClickSubjectOrCourseListener {
        void clickSubjectListener(String id, String title);

        void clickSubjectBuyAreaListener(String id, String title);

        void clickCourseListener(String id,String sid, String title,String isvideo);
    }

    /**
     * Restarts the three-second countdown for the host; does nothing until a header with banners
     * has been bound.
     */
    public void setSwitchPicStart() {
        if (mAutoScrollTask != null) {
            mAutoScrollTask.start();
        }
    }

    /**
     * Cancels the pending advance for the host; does nothing if the timer was never created.
     */
    public void setSwitchPicStop() {
        if (mAutoScrollTask != null) {
            mAutoScrollTask.stop();
        }
    }
}
