/*
 * Opens the database db_dmmsg at schema version 4 and builds its tables through one upgrade chain
 * whose cases fall through into each other.
 */
package com.elvator.lockscreen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	DatabaseHelper(Context context) {
		super(context, "db_dmmsg", null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh database runs the version-3 steps and then the version-4 steps, so it ends with
		// the same tables as an upgraded one.
		onUpgrade(db, 3, 4);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch(oldVersion) {
		// No break: case 3 creates both tables and falls into case 4, which adds the priority
		// column and inserts three launcher entries at priority 1.
		case 3:
			// 新建表msg_info
			db.execSQL("create table if not exists msg_info (msgId integer primary key autoincrement, msgStr text not null, msgTime long, msgState integer);");
			db.execSQL("create table if not exists applist (appId integer primary key autoincrement, packageName text not null, packageClass text not null,appName text not null);");
		case 4:
			//添加优先级列
			db.execSQL("alter table applist add column priority default 0");
			//添加默认应用
			AppListDao.insertApp(db,"com.elvator.book","com.elvator.book.BookList","书友阅读",1);
			AppListDao.insertApp(db,"com.elvator.browser","com.elvator.browser.BrowserActivity","云帆浏览器",1);
			AppListDao.insertApp(db,"com.elvator.settings","com.elvator.settings.SystemSettingActivity","快捷设置",1);
		default:
		}
	}
	
}
