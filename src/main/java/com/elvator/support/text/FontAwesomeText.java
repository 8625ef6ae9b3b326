/*
 * A TextView that shows icon-font glyphs. Each constructor sets the bundled font asset as the
 * typeface. It then reads an optional fa_icon attribute and turns that icon name into display text
 * through IconTextMapper.
 */
package com.elvator.support.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvator.lockscreen.R;

/**
 *　Font-Awesome图标字库转文本
 */
public class FontAwesomeText extends TextView {

	public FontAwesomeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}
	
	public FontAwesomeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public FontAwesomeText(Context context) {
		super(context);
		readAttributes(null);
	}
	
	private void readAttributes(AttributeSet attrs) {
		// A new Typeface is created from the asset for every instance.
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fontawesome-webfont.ttf"));
		TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.FontAwesomeText);
		try {
			// With null attrs, from the one-argument constructor, nothing is set unless fa_icon
			// comes from the theme.
			if(a != null && a.getString(R.styleable.FontAwesomeText_fa_icon) != null){
				setIcon(a.getString(R.styleable.FontAwesomeText_fa_icon));
			}
		} finally {
			if(a != null){
				// Recycling in finally releases the TypedArray even if setIcon throws.
				a.recycle();
			}
		}
	}
	
	/**
	 * fa图标字库转文本
	 * @param text 图标名称
	 */
	public void setIcon(String text){
		setText(IconTextMapper.toText(text));
	}
}
