/*
 * Clips a view to the largest circle that fits its visible size, centred in it. getOutline
 * measures the view's global visible rectangle, and getOvalRect turns only its width and height
 * into a square in the view's own coordinates, starting at 0.
 */
package org.lanvavo.college.schoolCollege.view;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OvalViewOutlineProvider extends ViewOutlineProvider{

    @Override
    public void getOutline(View view, Outline outline) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);

        outline.setOval(getOvalRect(rect));
    }

    /**
     * The shorter side sets the square; e.g. 200×100 gives halfWidth 100 and halfHeight 50, so the
     * result is (50,0)-(150,100). Odd sizes lose a pixel: height 101 gives bottom 100.
     */
    private Rect getOvalRect(Rect rect){

        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;

        int left, right, top, bottom;
        int halfWidth = width/2;
        int halfHeight = height/2;

        if (width>height){
            left = halfWidth - halfHeight;
            right = halfWidth + halfHeight;
            top = 0;
            bottom = halfHeight*2;
        }else {
            left = 0;
            right = halfWidth*2;
            top = halfHeight - halfWidth;
            bottom = halfHeight + halfWidth;
        }

        return new Rect(left,top,right,bottom);
    }
}
