/*
 * Opens the quick-app list activity, selects its first entry, clicks it, and checks the class of
 * the activity that the click started.
 */
package com.elvator.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MAppListActivityTest {
	@Test
	public void chosenQuickAppOpens() {
		MAppListActivity activity = Robolectric.buildActivity(MAppListActivity.class).setup().get();
		// Selection goes through the activity's listView field, so the click acts on row 0.
		activity.listView.selectItem(0);
		activity.listView.clickSelected();
		assertEquals("com.elvator.book.BookList", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
