/*
 * Command list row that carries its own click callback, which CommonListPage.onClick runs instead
 * of the page's hooks when it is non-null; the short constructor passes a null description.
 */
package com.elvator.support.ui;

import com.elvator.common.CmdListItem;

/**
 * 带点击回调的命令列表项。
 */
public class ListItem extends CmdListItem {

	public interface OnClickListener {
		void onClick(ListItem item);
	}

	final OnClickListener listener;

	public ListItem(String title, OnClickListener listener) {
		this(title, null, listener);
	}

	public ListItem(String title, String description, OnClickListener listener) {
		super(0, title, description);
		this.listener = listener;
	}
}
