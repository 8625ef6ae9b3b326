/*
 * Abstract base of a list row: subclasses supply the title and may override the description, icon,
 * background, fonts and flags, and the view package calls bindView to fill a ListItemView and
 * speakText for the spoken text, while items sort by title.
 */
package com.elvator.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elvator.common.view.ListItemView;

/**
 * 列表项：显示文字、朗读文字、说明、图标、背景与字体。
 */
public abstract class ListItem implements Comparable<Object> {

	protected abstract String getItem();

	/** null 或空串表示不再朗读（已自行播报）。 */
	protected String getSpeakString() {
		String des = getDescription();
		// With title "Wi-Fi" and description "on" this speaks "Wi-Fi,on"; an empty or null
		// description speaks the title alone.
		return TextUtils.isEmpty(des) ? getItem() : getItem() + "," + des;
	}

	protected String getDescription() {
		return null;
	}

	protected int getIconResourceId() {
		return 0;
	}

	protected Drawable getIcon() {
		return null;
	}

	public Drawable getBackground(Context context) {
		return null;
	}

	public ListItemView.Font getTitleFont(Context context) {
		return null;
	}

	public ListItemView.Font getDesFont(Context context) {
		return null;
	}

	public boolean isClickable() {
		return true;
	}

	public boolean isSwitchOnOff() {
		return false;
	}

	public boolean isSelected() {
		return false;
	}

	public boolean notToReportSerialNum() {
		return false;
	}

	/** 供 view 包填充行视图。 */
	public final void bindView(ListItemView view) {
		Context c = view.getContext();
		Drawable icon = getIcon();
		// A Drawable from getIcon wins; the resource id is used only when that is null and the id
		// is nonzero.
		if (icon == null && getIconResourceId() != 0) {
			icon = c.getResources().getDrawable(getIconResourceId());
		}
		view.setContent(getItem(), getDescription(), icon, getTitleFont(c), getDesFont(c),
				getBackground(c), isSwitchOnOff(), isSelected());
	}

	/** 供 view 包读取朗读文字。 */
	public final String speakText() {
		return getSpeakString();
	}

	@Override
	public int compareTo(Object another) {
		// String.valueOf turns a null title into "null", so the comparison itself does not throw;
		// another must be a ListItem or the cast fails.
		return String.valueOf(getItem()).compareTo(String.valueOf(((ListItem) another).getItem()));
	}
}
