/*
 * Shows a stack of list levels in one activity: enterForm pushes a FormConfig and shows it, goBack
 * pops to the level below or finishes at the first level, and the back key calls goBack. showForm
 * refills the shared itemList, gives it to the list view and speaks the title at once, and item
 * clicks go to the top level's listener.
 */
package com.elvator.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.CommonListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分层语音列表界面：enterForm 进入一层（朗读标题），goBack 回到上一层，最上层时结束界面。
 * 普通 Activity，可使用超过 16 位的请求码。
 */
public class ListTouchFormActivity extends TouchFormActivity {
	/**
	 * Read by CommonGestureListView: when speakRate differs from defaultSpeakRate, each spoken row
	 * gets an [s<rate>] prefix.
	 */
	public static int speakRate, defaultSpeakRate;
	/** 列表样式（系统设置 ListTouchFormSet），决定行的默认背景。 */
	public static int defaultForm, currentForm;

	public interface ListUpdater {
		void updateList();
	}

	/**
	 * 一层列表：itemStrIds 不为空时以其字符串生成 CmdListItem，否则由 initializer（进入时）
	 * 或 updater（返回时）填充 itemList。
	 */
	public static class FormConfig {
		final int[] itemStrIds;
		final OnItemClickListener listener;
		final ListUpdater initializer, updater;
		String title, intro;

		public FormConfig(int[] itemStrIds, OnItemClickListener listener, ListUpdater initializer, ListUpdater updater) {
			this.itemStrIds = itemStrIds;
			this.listener = listener;
			this.initializer = initializer;
			this.updater = updater;
		}

		public void setTitleAndIntro(String title, String intro) {
			this.title = title;
			this.intro = intro;
		}
	}

	protected final List<ListItem> itemList = new ArrayList<ListItem>();
	public CommonGestureListView listView;
	public CommonListAdapter listAdapter;
	protected int formLevel;
	protected final List<FormConfig> forms = new ArrayList<FormConfig>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new CommonGestureListView(this);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the top level's listener gets clicks; with forms empty get(-1) throws, so
				// enterForm must run before the first click.
				OnItemClickListener l = forms.get(forms.size() - 1).listener;
				if (l != null) {
					l.onItemClick(parent, view, position, id);
				}
			}
		});
		setContentView(listView);
	}

	public void enterForm(Activity activity, FormConfig form) {
		forms.add(form);
		showForm(form, form.initializer);
	}

	public void goBack(Activity activity) {
		// At one level or none, back finishes the given activity instead of popping.
		if (forms.size() <= 1) {
			activity.finish();
			return;
		}
		forms.remove(forms.size() - 1);
		FormConfig form = forms.get(forms.size() - 1);
		showForm(form, form.updater);
	}

	private void showForm(FormConfig form, ListUpdater filler) {
		formLevel = forms.size();
		helpText = form.intro;
		// Only levels with string ids clear itemList; otherwise it stays as the previous level
		// left it, and the filler, if any, changes it from there.
		if (form.itemStrIds != null) {
			itemList.clear();
			for (int id : form.itemStrIds) {
				itemList.add(new CmdListItem(id, getString(id)));
			}
		}
		if (filler != null) {
			filler.updateList();
		}
		listView.setItemsData(itemList);
		// setItemsData built a new adapter, so this field is refreshed on every level change.
		listAdapter = (CommonListAdapter) listView.getAdapter();
		SpeechHelper.getInstance().speakNow(form.title);
	}

	@Override
	public void onBackPressed() {
		goBack(this);
	}
}
