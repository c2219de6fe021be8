/*
 * Opens the phone-book merge picker with three titles, clicks the first and third rows, and checks
 * the index flags handed back on finish. The result holds one flag per title. The first row stays
 * 0 though clicked, the clicked third row reads 1, and the untouched second row reads 0.
 */
package org.lanvavo.college.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.MergeSelActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Merging phone books: the other phones ticked are handed back; this phone (the first row) can't be unticked. */
@RunWith(RobolectricTestRunner.class)
public class MergeSelTest {

	@Test
	public void theOtherPhonesTickedAreHandedBack() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MergeSelActivity.class)
				.putExtra("titles", new String[] {"本地通讯录", "旧手机", "平板"});
		MergeSelActivity merge = Robolectric.buildActivity(MergeSelActivity.class, open).setup().get();
		ListView list = merge.findViewById(R.id.listview);
		// Row 0 is this phone, which a click can't untick; row 2 is a ticked other phone.
		for (int i : new int[] {0, 2}) {
			list.getAdapter().getView(i, null, list).performClick();
		}
		merge.findViewById(R.id.finishbtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(merge).getResultCode());
		assertArrayEquals(new int[] {0, 0, 1}, shadowOf(merge).getResultIntent().getIntArrayExtra("selindex"));
	}
}
