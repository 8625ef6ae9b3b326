package com.elvator.lockscreen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.common.SpeechHelper;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷应用列表：AppListDao 中的应用，点击打开
 */
public class MAppListActivity extends CommonListActivity {
	private final List<Intent> apps = new ArrayList<Intent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enter(new CommonListPage(this) {

			@Override
			public String getPromptText() { return getString(R.string.listapp); }

			@Override
			public void fillListView(List<ListItem> listItems) {
				apps.clear();
				Cursor c = LockScreenApplication.getAppListDao().queryAll();
				while (c.moveToNext()) {
					listItems.add(new CmdListItem(apps.size(), c.getString(c.getColumnIndex("appName"))));
					apps.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
							.setClassName(c.getString(c.getColumnIndex("packageName")),
									c.getString(c.getColumnIndex("packageClass"))));
				}
				c.close();
			}

			@Override
			public void onCmdItemClicked(CmdListItem item) {
				try {
					startActivity(apps.get(item.cmdStrId));
					finish();
				} catch (ActivityNotFoundException e) {
					SpeechHelper.getInstance().speak("无法打开该应用");
				}
			}
		});
	}
}
