/*
 * Opens ClockOptionActivity with mode true, picks its second entry, and checks the service intent
 * the click sends: the countdown action and a setType of 5.
 */
package com.elvator.lockscreen.feature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockOptionActivityTest {
	@Test
	public void countUpChoiceAsksThePhoneAppToStartIt() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ClockOptionActivity.class).putExtra("mode", true);
		ClockOptionActivity activity = Robolectric.buildActivity(ClockOptionActivity.class, start).setup().get();
		// Services started during setup are cleared so that the next one read is the click's.
		shadowOf(activity).clearStartedServices();
		activity.listView.selectItem(1);
		activity.listView.clickSelected();
		Intent sent = shadowOf(activity).getNextStartedService();
		assertEquals("com.elvator.dmvoice.countdown", sent.getAction());
		assertEquals(5, sent.getIntExtra("setType", 0));
	}
}
