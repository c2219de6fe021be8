/*
 * Starts limited to five lines and switches between that limit and no limit on each click; folded
 * records which state is shown.
 */
package org.lanvavo.college.mediaaccount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** An article's text folded to a few lines; a tap unfolds it, another folds it again. */
public class SpannableFoldTextView extends TextView {
    private static final int FOLDED_LINES = 5;
    private boolean folded = true;

    public SpannableFoldTextView(Context context) {
        this(context, null);
    }

    public SpannableFoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after the superclass has read the attributes, so a maxLines value in the layout is
        // overridden and the view always starts folded.
        setMaxLines(FOLDED_LINES);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                folded = !folded;
                // Integer.MAX_VALUE acts as "no limit". A caller that sets its own click listener
                // replaces this one, and the text then no longer folds or unfolds.
                setMaxLines(folded ? FOLDED_LINES : Integer.MAX_VALUE);
            }
        });
    }
}
