/*
 * Callback receiving a type code, the old and new layout views, and an offset scrolled from the
 * bottom.
 */
package org.lanvavo.college.interface2;

import android.view.View;

public interface AutoChanageSelectionListener
{
	void autoChange(int type, View oldLayout, View newLayout, int scrollFromBottom);
}
