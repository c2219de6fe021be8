/*
 * Draws a filled, animated wave band along the bottom of the view. onSizeChanged samples one full
 * sine and cosine period across the view width into arrays. Each onDraw rotates the sine samples
 * by the first two per-wave offsets, draws one vertical line per pixel column from each curve down
 * to the bottom edge, advances the offsets and schedules the next redraw. Offsets wrap back to 0
 * at the width, and because one period spans exactly the width, the wave loops without a seam.
 * onDraw depends on onSizeChanged having allocated the arrays first.
 */
package org.lanvavo.college.rongIM.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import org.lanvavo.college.util.BaseUtil;

public class DynamicWave extends View {
    private static final int WAVE_PAINT_COLOR = 0xffffa23e;
    // y = Asin(wx+b)+h ，这个公式里：w影响周期，A影响振幅，h影响y位置，b为初相；
    private static final float STRETCH_FACTOR_A = 20;
    private static final int OFFSET_Y = 0;
    // 第一条水波移动速度
    private static final int TRANSLATE_X_SPEED_ONE = 7;
    // 第二条水波移动速度
    private static final int TRANSLATE_X_SPEED_TWO = 5;
    // 第三条水波移动速度
    private static final int TRANSLATE_X_SPEED_Third = 6;
    private float mCycleFactorW;

    private int mTotalWidth, mTotalHeight;
    private float[] mYPositions;
    private float[] mYPositionscos;
    private float[] mResetOneYPositions;
    private float[] mResetTwoYPositions;
    private float[] mResetThirdYPositions;
    private int mXOffsetSpeedOne;
    private int mXOffsetSpeedTwo;
    private int mXOffsetSpeedThird;
    private int mXOneOffset;
    private int mXTwoOffset;
    private int mXThirdOffset;

    private Paint mWavePaint;
    private DrawFilter mDrawFilter;

    public DynamicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The speeds are given in dip per frame and converted to pixels through BaseUtil.dip2px,
        // so the on-screen speed follows screen density.
        mXOffsetSpeedOne = BaseUtil.dip2px(context, TRANSLATE_X_SPEED_ONE);
        mXOffsetSpeedTwo = BaseUtil.dip2px(context, TRANSLATE_X_SPEED_TWO);
        mXOffsetSpeedThird = BaseUtil.dip2px(context, TRANSLATE_X_SPEED_Third);
        // 初始化画笔
        mWavePaint = new Paint();
        // 去除画笔锯齿
        mWavePaint.setAntiAlias(true);
        // 设置风格为实线
        mWavePaint.setStyle(Paint.Style.FILL);
        // 设置画笔颜色
        mWavePaint.setColor(WAVE_PAINT_COLOR);
        // This filter is applied to the canvas in onDraw; it clears no flags and turns on
        // anti-aliasing and bitmap filtering for every draw call.
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(mDrawFilter);
        resetPositonY();
        // Both waves use the same paint, so at each column the higher of the two curves bounds the
        // filled area.
        for (int i = 0; i < mTotalWidth; i++) {
            // 画出曲线封闭区域（用sin的曲线）
            canvas.drawLine(i, mTotalHeight - mResetOneYPositions[i] - STRETCH_FACTOR_A, i, mTotalHeight, mWavePaint);
            canvas.drawLine(i, mTotalHeight - mResetTwoYPositions[i] - STRETCH_FACTOR_A, i, mTotalHeight, mWavePaint);
        }

        // 改变波的速度形成水波交替的效果
        mXOneOffset += mXOffsetSpeedOne;
        mXTwoOffset += mXOffsetSpeedTwo;
        mXThirdOffset += mXOffsetSpeedThird;

        // 如果已经移动到末尾
        if (mXOneOffset >= mTotalWidth) {
            mXOneOffset = 0;
        }
        if (mXTwoOffset > mTotalWidth) {
            mXTwoOffset = 0;
        }
        if (mXThirdOffset > mTotalWidth) {
            mXThirdOffset = 0;
        }
        // 引发view重绘，一般可以考虑延迟20-30ms引发重绘，以免重绘太快
        postDelayed(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        }, 30);
    }

    /**
     * 重置y轴坐标值
     */
    private void resetPositonY() {
        // mXOneOffset代表当前第一条水波的偏移量让它们之间有一定的位置差
        int yOneInterval = mYPositions.length - mXOneOffset;
        // 将 > mXOneOffset的部分 放到前面部分 length-mXOneOffset
        System.arraycopy(mYPositions, mXOneOffset, mResetOneYPositions, 0, yOneInterval);
        // 将 < mXOneOffset的部分 放到 后面部分 mXOneOffset
        System.arraycopy(mYPositions, 0, mResetOneYPositions, yOneInterval, mXOneOffset);

        // Each pair of copies rotates the samples left by the offset. With width 100 and offset
        // 30, entries 0 to 69 take samples 30 to 99 and entries 70 to 99 take samples 0 to 29,
        // shifting the curve 30 pixels left.
        int yTwoInterval = mYPositions.length - mXTwoOffset;
        System.arraycopy(mYPositions, mXTwoOffset, mResetTwoYPositions, 0, yTwoInterval);
        System.arraycopy(mYPositions, 0, mResetTwoYPositions, yTwoInterval, mXTwoOffset);

        int yThirdInterval = mYPositionscos.length - mXThirdOffset;
        System.arraycopy(mYPositionscos, mXThirdOffset, mResetThirdYPositions, 0, yThirdInterval);
        System.arraycopy(mYPositionscos, 0, mResetThirdYPositions, yThirdInterval, mXThirdOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTotalWidth = w;
        mTotalHeight = h;
        // 将周期定为view总宽度
        mYPositions = new float[mTotalWidth];
        mYPositionscos = new float[mTotalWidth];
        mResetOneYPositions = new float[mTotalWidth];
        mResetTwoYPositions = new float[mTotalWidth];
        mResetThirdYPositions = new float[mTotalWidth];
        // One period spans the view width. For example, at i = width / 4 the angle is π/2, so the
        // sine sample reaches 20, the crest.
        mCycleFactorW = (float) (2 * Math.PI / mTotalWidth);
        // 得到的y坐标值放入坐标数组中
        for (int i = 0; i < mTotalWidth; i++) {
            mYPositions[i] = (float) (STRETCH_FACTOR_A * Math.sin(mCycleFactorW * i) + OFFSET_Y);
            mYPositionscos[i] = (float) (STRETCH_FACTOR_A * Math.cos(mCycleFactorW * i) + OFFSET_Y);
        }
    }
}
