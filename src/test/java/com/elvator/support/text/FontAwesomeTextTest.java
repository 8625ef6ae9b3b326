/*
 * Builds a FontAwesomeText from an attribute set that names only an icon, and checks that the
 * constructor turns that name into the icon's single glyph and switches the view away from the
 * default typeface.
 */
package com.elvator.support.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Typeface;

import com.elvator.lockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontAwesomeTextTest {

	@Test
	public void iconNamedInTheLayoutShowsItsGlyphInTheIconFont() {
		// The attribute set carries fa_icon and nothing else, so both the glyph text and the icon
		// typeface must come from the constructor reading that one attribute.
		FontAwesomeText text = new FontAwesomeText(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.fa_icon, "fa-volume-up").build());
		assertEquals("\uf028", text.getText().toString());
		assertNotEquals(Typeface.DEFAULT, text.getTypeface());
	}
}
