/*
 * A LinearLayoutManager that sets the RecyclerView's size from item count and a fixed per-item
 * size instead of the parent's constraints.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 用于全显示的横向LinearLayoutManager
 * 仅仅测量出宽和高，而不是像父类那样父布局给出
 */
public class MyLinearLayoutManager extends LinearLayoutManager {
    private float density;
    private int maxwidth;
    private int onew;//单个条目的宽
    private int oneh;//单个条目的高

    public MyLinearLayoutManager(Context context, int horizontal, boolean b,int onew,int oneh) {
        super(context, horizontal, b);
        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        density = metric.density;
        maxwidth = metric.widthPixels;
        // The item sizes arrive in dp and are rounded to pixels; for example, 33dp at density 1.5
        // gives 49.5 + 0.5 = 50px.
        this.onew= (int) (onew*density+0.5f);
        this.oneh= (int) (oneh*density+0.5f);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        try{
            // Width is item count × item width, capped at the screen width. For example, 7 items
            // of 200px give 1400, capped to 1080 on a 1080px screen. Height is always one item's
            // height, whatever heightSpec says.
            int width = state.getItemCount()*onew;
            if (width>maxwidth){
                width = maxwidth ;
            }
            setMeasuredDimension(width, oneh);
        }catch (Exception e){
            // Any failure falls back to the normal measurement.
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }
}
