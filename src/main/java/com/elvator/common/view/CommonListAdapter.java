/*
 * Adapter over a shared list of ListItem rows: the position serves as the row id, and each row
 * view is inflated once from the icon-and-description layout, then reused and refilled by the
 * item's bindView.
 */
package com.elvator.common.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvator.common.ListItem;
import com.elvator.lockscreen.R;

import java.util.List;

/**
 * 列表项适配器：每行为 ListItemView。
 */
public class CommonListAdapter extends BaseAdapter {
	private final List<ListItem> items;

	public CommonListAdapter(List<ListItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires the layout's root to be a ListItemView.
		ListItemView view = (ListItemView) (convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.common_list_item_icon_description, parent, false));
		items.get(position).bindView(view);
		return view;
	}
}
