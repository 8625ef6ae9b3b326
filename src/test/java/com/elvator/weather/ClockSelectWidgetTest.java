/*
 * Opens ClockSelectWidget with two selectors, hours 0..23 starting at 23 and minutes 0..59
 * starting at 0, and presses keys through onKeyUp using the widget's own key codes.
 */
package com.elvator.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockSelectWidgetTest {
	private ClockSelectWidget widget;

	private void key(int code) {
		widget.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void keysStepEachNumberInItsRangeAndConfirmReturnsThem() {
		Intent intent = new Intent().putExtra("Selectors", 2)
				.putExtra("StartValue1", 0).putExtra("EndValue1", 23).putExtra("CurrentValue1", 23)
				.putExtra("StartValue2", 0).putExtra("EndValue2", 59).putExtra("CurrentValue2", 0);
		widget = Robolectric.buildActivity(ClockSelectWidget.class, intent).setup().get();
		// Next on 23 wraps to 0 and confirm moves to the second selector; previous on 0 wraps to
		// 59, and the final confirm returns SelectResult1 = 0 and SelectResult2 = 59, so both
		// ranges wrap at their ends.
		key(widget.getNextKeyCode());
		key(widget.getConfirmKeyCode());
		key(widget.getPreviousKeyCode());
		key(widget.getConfirmKeyCode());
		Intent result = shadowOf(widget).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(widget).getResultCode());
		assertEquals(0, result.getIntExtra("SelectResult1", -1));
		assertEquals(59, result.getIntExtra("SelectResult2", -1));
	}
}
