/*
 * Sets a view's clip shape. Each shape method turns on outline clipping and installs an outline
 * provider.
 */
package org.lanvavo.college.schoolCollege.view;

import android.support.annotation.RequiresApi;
import android.view.View;

public class ViewStyleSetter {
    private View mView;

    public ViewStyleSetter (View view){
        mView = view;
    }

    @RequiresApi
    public void setRound(float radius){
        mView.setClipToOutline(true);
        mView.setOutlineProvider(new RoundViewOutlineProvider(radius));
    }


    @RequiresApi
    public void setOval(){
        mView.setClipToOutline(true);
        mView.setOutlineProvider(new OvalViewOutlineProvider());
    }

    /**
     * Only turns clipping off and leaves the last provider in place, so turning clipping back on
     * brings back the earlier shape.
     */
    @RequiresApi
    public void clearShapeStyle(){
        mView.setClipToOutline(false);
    }
}
