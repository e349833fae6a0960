/*
 * Starts the first screen and checks that it has one row per class name. It then taps each row,
 * checks that the started intent names that class, and builds the target from the intent to
 * compare its action-bar title with the row's label.
 */
package com.mivorio.dev724619.app833493;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity000Test {

	@Test
	public void choosingARowOpensThatGallery() throws Exception {
		Activity000 home = Robolectric.setupActivity(Activity000.class);
		// The list is the only child of the content view, because Activity000 passes it to
		// setContentView.
		ListView list = (ListView) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		String[] classes = home.getResources().getStringArray(R.array.activity_000_classes);
		assertEquals(classes.length, list.getAdapter().getCount());

		for (int row = 0; row < classes.length; row++) {
			shadowOf(list).performItemClick(row);
			Intent opened = shadowOf(home).getNextStartedActivity();
			assertEquals(classes[row], opened.getComponent().getClassName());
			MivorioActivity viewer = Robolectric.buildActivity(
					Class.forName(classes[row]).asSubclass(MivorioActivity.class), opened).setup().get();
			assertEquals(list.getAdapter().getItem(row), viewer.getSupportActionBar().getTitle());
		}
	}
}
