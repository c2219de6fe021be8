/*
 * Radio button that a second tap can uncheck.
 */
package org.lanvavo.college.attendance;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class CanbeCancelRadiobutton extends AppCompatRadioButton {

	@Override
	public void toggle() {
		// Flips the state, so tapping a checked button unchecks it, and then clears the parent
		// RadioGroup so the group reports no selection.
		boolean is_checked = isChecked();
		setChecked(!is_checked);
		if (getParent() instanceof RadioGroup && !isChecked()) {
			((RadioGroup) getParent()).clearCheck();
		}
	}
	
	public CanbeCancelRadiobutton(Context context) {
        super(context);
    }
 
    public CanbeCancelRadiobutton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public CanbeCancelRadiobutton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
