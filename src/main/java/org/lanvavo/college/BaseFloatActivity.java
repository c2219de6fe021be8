/*
 * Attaches the FloatPlayManager singleton's floating play view to this activity on each resume and
 * on window attach.
 */
package org.lanvavo.college;

import android.app.Activity;

public class BaseFloatActivity extends Activity{

    @Override
    protected void onResume() {
        super.onResume();
        FloatPlayManager.getInstance().addFloatPlayView(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FloatPlayManager.getInstance().addFloatPlayView(this);
    }
}
