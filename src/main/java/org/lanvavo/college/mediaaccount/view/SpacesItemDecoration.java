/*
 * Converts a dp gap to pixels once and applies it as a bottom offset to every row except the final
 * one.
 */
package org.lanvavo.college.mediaaccount.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Leaves a gap of the given dp below each row but the last. */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(Context context, int spaceDp) {
        // For example, 10 dp at density 2.0 gives 20 px, and 5 dp at density 1.5 gives 7.5, which
        // rounds to 8.
        space = Math.round(spaceDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition returns NO_POSITION (-1) for a view being removed, which is
        // below the limit, so that view also gets the gap.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1)
            outRect.bottom = space;
    }
}
