/*
 * Types 60 into the interval field of Randomwalk_title, submits it with the done action, and
 * checks the stored interval and that the activity finishes.
 */
package com.elvator.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Randomwalk_titleTest {

	@Test
	public void savesTypedIntervalOnDone() {
		Randomwalk_title rt = Robolectric.setupActivity(Randomwalk_title.class);
		EditText e = (EditText) rt.findViewById(R.id.newcontent);
		e.setText("60");
		// The done action is sent straight to the field, as a keyboard would send it.
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(60, RandomWalkSettings.getRandomWalkTime(rt));
		assertTrue(rt.isFinishing());
	}
}
