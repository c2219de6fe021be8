/*
 * Replaces back-key handling for every Activity in tests, so a back press runs the activity's own
 * finish() and any override of it.
 */
package driver;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The back key as the phone takes it: Activity.onBackPressed ends in the activity's own finish(), so a screen that
 * overrides finish() (to hand a result back, say) runs it. Robolectric's shadow marks the activity finished
 * without calling it.
 */
@Implements(Activity.class)
public class PhoneBack extends ShadowActivity {
	@Implementation
	@Override
	protected void onBackPressed() {
		// realActivity is the activity this shadow is bound to, so this call reaches a subclass's
		// finish() override.
		realActivity.finish();
	}
}
