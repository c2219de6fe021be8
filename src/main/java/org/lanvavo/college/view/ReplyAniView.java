/*
 * Draws a face image that sits on one of two or three labelled positions, chosen by face_num, and
 * moves it between them when a label is tapped or the image is dragged sideways. CaculatePx turns
 * density and screen width into pixel margins for each position and the distance of one step. A
 * tap or drag starts a TranslateAnimation, and its end listener advances select_index, moves the
 * image for real through its left margin and recolours the labels. in_animation blocks new moves
 * until that listener runs. Positions requested before the first layout are stored and applied in
 * onLayout, because redraw_layout needs the hit rectangle built there.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.lanvavo.college.R;

public class ReplyAniView extends RelativeLayout {

    private ViewGroup mViewGroup;

    private TextView txt_1;
    private TextView txt_2;
    private TextView txt_3;
    private ImageView face_img;

    private int lastX, lastY; //记录移动的最后的位置
    private Rect mrect = null;
    private Rect mrect_imglay = null;
    private boolean pressimg = false;
    private TranslateAnimation rightanimation = null;
    private TranslateAnimation leftanimation = null;
    private TranslateAnimation rightanimation_2 = null;
    private TranslateAnimation leftanimation_2 = null;
    private int select_index = 0;
    /**
     * Number of positions; 2 selects the two-position layout and margins, and any other value is
     * treated as three.
     */
    private int face_num = 3;
    private boolean in_animation;
    private int select_txt_color = 0xff1f242b;
    private int normal_txt_color = 0xff7399a8;

    /**
     * Duration in milliseconds shared by all four slide animations.
     */
    private int mAnimationDuration = 300;

    private int screen_w; //屏幕宽度

    private FrameLayout img_lay;

    private int first_margin; //初始位置离屏幕左侧距离
    private int second_margin; //第二个位置离屏幕左侧距离
    private int third_margin; //第三个位置离屏幕左侧距离
    private int face_bg_w; //图片背景宽度 像素
    private int face_bg_h; //图片背景高度 像素
    private float scale;
    private int delta; //判断发生滑动的最小距离
    private int move; //移动的距离
    private Context mContext;
    private boolean layouted = false;
    private int wait_sel_index = 0;

    public ReplyAniView(Context context, int face_num) {
        super(context);
        // Field initialisers run after super() and before this line, so this overrides the default
        // of 3 before initWithContext picks the layout and margins.
        this.face_num = face_num;
        initWithContext(context);
    }

    public ReplyAniView(Context context) {
        super(context);
        initWithContext(context);
    }

    public ReplyAniView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public ReplyAniView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must be inflated before get_layout_id, which looks its children up in this
        // view.
        if (face_num == 2) {
            inflater.inflate(R.layout.reply_ani_2, this, true);
        } else {
            inflater.inflate(R.layout.reply_ani, this, true);
        }

        get_layout_id();
        CaculatePx();
    }

    //获取选择的位置
    public int get_select_id() {
        return select_index;
    }

    //外部设置标签位置
    public void set_select_id(int index) {
        // Before the first onLayout the hit rectangle does not exist yet, so the index is stored
        // and replayed there. A stored 0 is not replayed, because 0 marks that nothing is pending.
        if (layouted == false) {
            wait_sel_index = index;
            return;
        }

        select_index = index;
        // Checked before index == 1 so that with two faces index 1 counts as the last position;
        // index 0 returns the image to the first position.
        if (index == face_num - 1) { //在最后一个位
            redraw_layout(third_margin);
            if (this.face_num == 3) {
                txt_1.setTextColor(normal_txt_color);
                txt_2.setTextColor(normal_txt_color);
                txt_3.setTextColor(select_txt_color);
                face_img.setImageResource(R.drawable.face_finish);
            } else {
                txt_1.setTextColor(normal_txt_color);
                txt_3.setTextColor(select_txt_color);
                face_img.setImageResource(R.drawable.face_nook);
            }
        } else if (index == 1) { //在中间位置
            redraw_layout(second_margin);
            txt_1.setTextColor(normal_txt_color);
            txt_2.setTextColor(select_txt_color);
            txt_3.setTextColor(normal_txt_color);
            face_img.setImageResource(R.drawable.face_nook);
        } else if (index == 0) { //在第一个位置
            redraw_layout(first_margin);
            txt_1.setTextColor(select_txt_color);
            if (this.face_num == 3) {
                txt_2.setTextColor(normal_txt_color);
            }
            txt_3.setTextColor(normal_txt_color);
            face_img.setImageResource(R.drawable.face_ok);
        }
    }

    private void get_layout_id() {
        this.txt_1 = ((TextView) this.findViewById(R.id.txt_1));
        this.txt_2 = ((TextView) this.findViewById(R.id.txt_2));
        this.txt_3 = ((TextView) this.findViewById(R.id.txt_3));
        this.img_lay = ((FrameLayout) this.findViewById(R.id.img_lay));
        this.face_img = ((ImageView) this.findViewById(R.id.face_img));
    }

    private void CaculatePx() {
        this.screen_w = this.getResources().getDisplayMetrics().widthPixels;
        this.scale = this.getResources().getDisplayMetrics().density;
        // Each value is dp times density rounded to the nearest pixel. Example, density 2 and a
        // 1080 px wide screen with three faces: delta 30, face_bg_w 234, first_margin 36,
        // second_margin (1080-234)/2 = 423, third_margin 1080-36-234 = 810.
        this.delta = (int) (15.0F * this.scale + 0.5F);
        this.face_bg_w = (int) (117.0F * this.scale + 0.5F);
        this.face_bg_h = (int) (117.0F * this.scale + 0.5F);
        //表情距离屏幕的距离
        if (face_num == 2) {
            this.first_margin = (int) (24.0F * this.scale + 0.5F);
        } else {
            this.first_margin = (int) (18.0F * this.scale + 0.5F);
        }
        // The second position centres the image; the third mirrors the first from the right edge.
        this.second_margin = ((this.screen_w - this.face_bg_w) / 2);
        this.third_margin = (this.screen_w - this.first_margin - this.face_bg_w);

        // One step is first to second with three faces (423 - 36 = 387 in the example, so two
        // steps, 774, land on the third), and first to last with two (density 2: 48 to 798, step
        // 750).
        if (this.face_num == 2) {
            this.move = (this.third_margin - this.first_margin);
        } else {
            this.move = (this.second_margin - this.first_margin);
        }
    }

    /**
     * Moves the image for real by changing its left margin, then shifts the cached hit rectangle
     * to the same left edge with the same width so later touches test the new place. Must not be
     * called before onLayout has created mrect_imglay.
     */
    private void redraw_layout(int marginLeft) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.img_lay.getLayoutParams();
        layoutParams.setMargins(marginLeft, 0, 0, 0);
        this.img_lay.setLayoutParams(layoutParams);
        Log.w("mlp", "redraw_layout marinleft = " + marginLeft);
        int left = this.mrect_imglay.left;
        int top = this.mrect_imglay.top;
        int right = this.mrect_imglay.right;
        int bottom = this.mrect_imglay.bottom;
        int newRight = marginLeft + this.face_bg_w;
        this.mrect_imglay.set(marginLeft, top, newRight, bottom);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layouted = true;
        // A bottom of 0 means the view had no visible area yet, so the rectangles are measured
        // again on the next layout.
        if ((this.mrect == null) || (this.mrect.bottom == 0)) {
            if (this.mrect == null) {
                this.mrect = new Rect();
            }
            this.getGlobalVisibleRect(this.mrect);
            Log.w("mlp", "onLayout mrect.bottom = " + this.mrect.bottom);
            int left = this.img_lay.getLeft();
            int top = this.img_lay.getTop();
            int right = this.img_lay.getRight();
            int bottom = this.img_lay.getBottom();
            // The hit rectangle takes its horizontal edges from img_lay's position in this view
            // and moves its vertical edges by this view's top on screen, to match the raw
            // coordinates used in onTouchEvent.
            this.mrect_imglay = new Rect(left, this.mrect.top + top, right, this.mrect.top + bottom);
            Log.w("mlp", "onLayout l = " + left + ",t=" + top + ", r=" + right + ", b=" + bottom);
        }
        // Runs after mrect_imglay is set, because set_select_id calls redraw_layout.
        if (wait_sel_index != 0) {
            set_select_id(wait_sel_index);
            wait_sel_index = 0;
        }

        txt_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt1click();
            }
        });
        txt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt2click();
            }
        });
        txt_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt3click();
            }
        });
    }

    private void txt1click() {
        // Taps are ignored during an animation and on the label already selected. With two faces
        // the only move to the first label is one step left.
        if (in_animation  || select_index == 0) {
            return;//动画中不执行
        }

        if (this.face_num == 2) {
            doleftanimation();
        } else {
            if (select_index == 1) { //在中间位置，就移动一格
                doleftanimation();
            } else {//在第三个位置 就移动两格
                doleftanimation_2();
            }
        }
    }

    private void txt2click() {
        // With three faces the middle label is one step from either end, so the direction depends
        // on where the image is.
        if (in_animation  || select_index == 1) {
            return;//动画中不执行
        }

        if (this.face_num == 2) {
            dorightanimation();
        } else {
            if (select_index == 0) {//在第一个位置，向右就移动一格
                dorightanimation();
            } else { //在第三个位置
                doleftanimation();
            }
        }
    }

    private void txt3click() {
        // With two faces this label is at index 1, one step right of the first.
        if (in_animation  || select_index == face_num - 1) {
            return;//动画中不执行
        }

        if (this.face_num == 2) {
            dorightanimation();
        } else {
            if (select_index == 0) { //在第一个位置
                dorightanimation_2();
            } else {
                dorightanimation();
            }
        }
    }

    private void dorightanimation() {
        if (img_lay != null) {
            // in_animation is set at once, before the posted start runs, so a second tap in
            // between is already blocked. The animation is created on first use and then reused.
            post(new Runnable() {
                public void run() {
                    if (rightanimation == null) {
                        // Shifts only the drawn image by move pixels; the end listener then clears
                        // it and moves the layout margin, so the image stays where the animation
                        // ended.
                        rightanimation = new TranslateAnimation(0, move, 0, 0);
                        rightanimation.setDuration(mAnimationDuration);
                        rightanimation.setAnimationListener(animationListener_right);
                    }
                    img_lay.startAnimation(rightanimation);
                    rightanimation.startNow();
                }
            });
            in_animation = true;
        }
    }

    private void dorightanimation_2() {
        if (img_lay != null) {
            post(new Runnable() {
                public void run() {
                    if (rightanimation_2 == null) {
                        // Two steps, from the first position straight to the third.
                        rightanimation_2 = new TranslateAnimation(0, 2 * move, 0, 0);
                        rightanimation_2.setDuration(mAnimationDuration);
                        rightanimation_2.setAnimationListener(animationListener_right_2);
                    }
                    img_lay.startAnimation(rightanimation_2);
                    rightanimation_2.startNow();
                }
            });
            in_animation = true;
        }
    }

    private void doleftanimation() {
        if (img_lay != null) {
            post(new Runnable() {
                public void run() {
                    if (leftanimation == null) {
                        // A negative shift of one step to the left.
                        leftanimation = new TranslateAnimation(0, 0 - move, 0, 0);
                        leftanimation.setDuration(mAnimationDuration);
                        leftanimation.setAnimationListener(animationListener_left);
                    }
                    img_lay.startAnimation(leftanimation);
                    leftanimation.startNow();
                }
            });
            in_animation = true;
        }
    }

    private void doleftanimation_2() {
        if (img_lay != null) {
            post(new Runnable() {
                public void run() {
                    if (leftanimation_2 == null) {
                        // Two steps left, from the third position back to the first.
                        leftanimation_2 = new TranslateAnimation(0, 0 - 2 * move, 0, 0);
                        leftanimation_2.setDuration(mAnimationDuration);
                        leftanimation_2.setAnimationListener(animationListener_left_2);
                    }
                    img_lay.startAnimation(leftanimation_2);
                    leftanimation_2.startNow();
                }
            });
            in_animation = true;
        }
    }

    private Animation.AnimationListener animationListener_right = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            in_animation = false;
            // One step right: 0 to 1 ends on the last position with two faces or on the middle one
            // with three, and 1 to 2 ends on the last with three.
            select_index = (1 + select_index);
            img_lay.clearAnimation();
            // Tested before index 1 so that with two faces index 1 counts as the last position.
            if (select_index == (-1 + face_num)) {
                redraw_layout(third_margin);
                if (face_num == 3) {
                    txt_1.setTextColor(normal_txt_color);
                    txt_2.setTextColor(normal_txt_color);
                    txt_3.setTextColor(select_txt_color);
                    face_img.setImageResource(R.drawable.face_finish);
                } else {
                    txt_1.setTextColor(normal_txt_color);
                    txt_3.setTextColor(select_txt_color);
                    face_img.setImageResource(R.drawable.face_nook);
                }
            } else if (select_index == 1) {
                redraw_layout(second_margin);
                txt_1.setTextColor(normal_txt_color);
                txt_2.setTextColor(select_txt_color);
                txt_3.setTextColor(normal_txt_color);
                face_img.setImageResource(R.drawable.face_nook);
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    private Animation.AnimationListener animationListener_right_2 = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            in_animation = false;
            // Only started from index 0 with three faces, so the end is always the third position.
            select_index = 2;
            img_lay.clearAnimation();
            redraw_layout(third_margin);
            txt_1.setTextColor(normal_txt_color);
            txt_2.setTextColor(normal_txt_color);
            txt_3.setTextColor(select_txt_color);
            face_img.setImageResource(R.drawable.face_finish);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    private Animation.AnimationListener animationListener_left = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            in_animation = false;
            // One step left, to the middle with three faces or to the first position.
            select_index = (-1 + select_index);
            img_lay.clearAnimation();
            if (select_index == 0) { //左移之后在第一个位置
                redraw_layout(first_margin);
                if (face_num == 3) {
                    txt_1.setTextColor(select_txt_color);
                    txt_2.setTextColor(normal_txt_color);
                    txt_3.setTextColor(normal_txt_color);
                } else {
                    txt_1.setTextColor(select_txt_color);
                    txt_3.setTextColor(normal_txt_color);
                }
                face_img.setImageResource(R.drawable.face_ok);
            } else if (select_index == 1) { //左移之后在第二个位置
                redraw_layout(second_margin);
                txt_1.setTextColor(normal_txt_color);
                txt_2.setTextColor(select_txt_color);
                txt_3.setTextColor(normal_txt_color);
                face_img.setImageResource(R.drawable.face_nook);
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    private Animation.AnimationListener animationListener_left_2 = new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
            in_animation = false;
            // Only started from the third position, so the image always ends at the first.
            select_index = 0;
            img_lay.clearAnimation();
            if (select_index == 0) { //左移之后在第一个位置
                redraw_layout(first_margin);
                if (face_num == 3) {
                    txt_1.setTextColor(select_txt_color);
                    txt_2.setTextColor(normal_txt_color);
                    txt_3.setTextColor(normal_txt_color);
                } else {
                    txt_1.setTextColor(select_txt_color);
                    txt_3.setTextColor(normal_txt_color);
                }
                face_img.setImageResource(R.drawable.face_ok);
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                // A drag counts only if it starts inside the image's hit rectangle in raw screen
                // coordinates.
                if ((this.lastX >= this.mrect_imglay.left) && (this.lastX <= this.mrect_imglay.right) && (this.lastY >= this.mrect_imglay.top) && (this.lastY <= this.mrect_imglay.bottom)) {
                    this.pressimg = true;
                } else {
                    this.pressimg = false;
                }
                Log.w("mlp", "ACTION_DOWN  lastX =" + this.lastX + ",lastY = " + this.lastY + ",pressimg=" + this.pressimg);
                break;
            case MotionEvent.ACTION_UP:
                pressimg = false;
                Log.w("mlp", "MotionEvent.ACTION_UP");
                break;
            case MotionEvent.ACTION_MOVE:
                // dx is measured from the down point, because lastX is not updated during the
                // move.
                int dx = rawX - this.lastX;
                int distance = Math.abs(dx);
                // Once past the delta threshold, moving one step clears pressimg, so a drag moves
                // at most one step until the finger is put down again.
                if ((!in_animation) && (this.pressimg) && (distance > this.delta)) {
                    // Dragging past either end is ignored and ends the drag.
                    if ((this.select_index == 0) && (dx < 0)) {//在第一个位置向左移
                        this.pressimg = false;
                        break;
                    } else if ((this.select_index == -1 + this.face_num) && (dx > 0)) { //在最后一个位置向右移动
                        this.pressimg = false;
                        break;
                    }

                    if (dx > 0) {
                        dorightanimation();
                    } else if (dx < 0) {
                        doleftanimation();
                    }
                    this.pressimg = false;
                }
                break;
        }
        // Returning true consumes every event, so this view keeps receiving MOVE and UP after
        // DOWN.
        return true;
    }
}
