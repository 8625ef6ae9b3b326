/*
 * Row view with icon, title and description, filled by setContent; null font or background
 * arguments fall back to defaults. Default fonts are read from the inflated layout in
 * onFinishInflate, and the default background is one static drawable chosen by list style and
 * shared as a template by every row until resetDefBackground.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.lockscreen.R;

/**
 * 列表行：图标、标题与说明；开关行打开时为 activated 状态。
 */
public class ListItemView extends LinearLayout {

	public static class Font {
		final float size;
		final int color;

		public Font(float size, int color) {
			this.size = size;
			this.color = color;
		}
	}

	private static Drawable defBackground;

	private TextView title, des;
	private ImageView icon;
	private Font titleDef, desDef;

	public ListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 列表样式（ListTouchFormActivity.currentForm）改变后重建默认背景。 */
	public static void resetDefBackground() {
		defBackground = null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		title = (TextView) findViewById(R.id.title);
		des = (TextView) findViewById(R.id.des);
		icon = (ImageView) findViewById(R.id.icon);
		// Captured before any setContent, so a reused row given a custom font earlier still
		// returns to the layout's size and color.
		titleDef = new Font(title.getTextSize(), title.getCurrentTextColor());
		desDef = new Font(des.getTextSize(), des.getCurrentTextColor());
	}

	public void setContent(String text, String description, Drawable iconDrawable, Font titleFont,
			Font desFont, Drawable background, boolean switchable, boolean on) {
		title.setText(text);
		setFont(title, titleFont != null ? titleFont : titleDef);
		des.setText(description);
		des.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
		setFont(des, desFont != null ? desFont : desDef);
		icon.setImageDrawable(iconDrawable);
		icon.setVisibility(iconDrawable == null ? View.GONE : View.VISIBLE);
		// Only a switch row that is on is activated; any other row is cleared, which matters for
		// reused views.
		setActivated(switchable && on);
		if (background == null) {
			if (defBackground == null) {
				TypedArray a = getResources().obtainTypedArray(R.array.list_form_bg);
				int form = ListTouchFormActivity.currentForm;
				// A style outside the array, such as -1, falls back to entry 0.
				defBackground = a.getDrawable(form >= 0 && form < a.length() ? form : 0);
				a.recycle();
			}
			// Each row gets a new drawable from the shared constant state rather than the cached
			// instance itself.
			background = defBackground.getConstantState().newDrawable();
		}
		setBackground(background);
	}

	private static void setFont(TextView v, Font f) {
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, f.size);
		v.setTextColor(f.color);
	}
}
