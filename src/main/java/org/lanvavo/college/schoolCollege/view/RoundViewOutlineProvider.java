/*
 * Gives a view a rounded-rectangle outline over its full bounds, with a fixed radius in pixels;
 * the platform clips to this outline only where clip-to-outline is turned on for the view.
 */
package org.lanvavo.college.schoolCollege.view;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Rounds the view's corners with the given radius. */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RoundViewOutlineProvider extends ViewOutlineProvider {
    private final float radius;

    public RoundViewOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
