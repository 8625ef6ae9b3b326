/*
 * Abstract base for one page of CommonListActivity: subclasses supply the prompt text and fill the
 * item list, and clicks pass through onClick. onClick runs an item's own callback when it has one,
 * calls the command hook for command items and calls the plain-item hook for everything else.
 * refreshListView asks the activity to refill and redraw the list from this page.
 */
package com.elvator.support.ui;

import android.content.Intent;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;

import java.util.List;

/**
 * CommonListActivity 的一页：填充列表、处理点击与返回结果。
 */
public abstract class CommonListPage {

	public interface OnSelectedListener {
		void onSelected(Object option);
	}

	public final CommonListActivity mActivity;
	protected final OnSelectedListener listener;

	public CommonListPage(CommonListActivity activity) {
		this(activity, null);
	}

	public CommonListPage(CommonListActivity activity, OnSelectedListener listener) {
		this.mActivity = activity;
		this.listener = listener;
	}

	public abstract String getPromptText();

	public abstract void fillListView(List<ListItem> list);

	/** 非命令项被点击。 */
	public void onItemClicked(ListItem item) {
	}

	public void onCmdItemClicked(CmdListItem item) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** 重新填充并刷新列表。 */
	public void refreshListView() {
		mActivity.refresh(this);
	}

	void onClick(ListItem item) {
		// A support ListItem whose listener is null is still a CmdListItem, so it falls through to
		// onCmdItemClicked rather than onItemClicked.
		if (item instanceof com.elvator.support.ui.ListItem && ((com.elvator.support.ui.ListItem) item).listener != null) {
			((com.elvator.support.ui.ListItem) item).listener.onClick((com.elvator.support.ui.ListItem) item);
		} else if (item instanceof CmdListItem) {
			onCmdItemClicked((CmdListItem) item);
		} else {
			onItemClicked(item);
		}
	}
}
