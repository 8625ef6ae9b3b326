package com.elvator.support.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.ListTouchFormActivity;

/**
 * 由 CommonListPage 组成的语音列表界面：enter 进入一页，结果交给当前页。
 */
public class CommonListActivity extends ListTouchFormActivity {

	private static class PageForm extends FormConfig {
		final CommonListPage page;

		PageForm(CommonListPage page, ListUpdater filler, AdapterView.OnItemClickListener listener) {
			super(null, listener, filler, filler);
			this.page = page;
			setTitleAndIntro(page.getPromptText(), page.getPromptText());
		}
	}

	public void enter(final CommonListPage page) {
		enterForm(this, new PageForm(page, new ListUpdater() {
			@Override
			public void updateList() {
				itemList.clear();
				page.fillListView(itemList);
			}
		}, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				page.onClick(itemList.get(position));
			}
		}));
	}

	public CommonListPage getCurrentPage() {
		FormConfig form = forms.isEmpty() ? null : forms.get(forms.size() - 1);
		return form instanceof PageForm ? ((PageForm) form).page : null;
	}

	void refresh(CommonListPage page) {
		itemList.clear();
		page.fillListView(itemList);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CommonListPage page = getCurrentPage();
		if (page != null) {
			page.onActivityResult(requestCode, resultCode, data);
		}
	}
}
