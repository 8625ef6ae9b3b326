/*
 * Reads and writes the applist table through DatabaseHelper. Each instance method opens a readable
 * or writable database and keeps it in a field. The static insertApp works on whatever database it
 * is given, so DatabaseHelper can add rows while it builds the schema. Rows are matched by package
 * name plus class name, and queryAll sorts them by priority, highest first.
 */
package com.elvator.lockscreen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AppListDao {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;
	
	public AppListDao(Context context){
		this.context = context;
		dbHelper = new DatabaseHelper(this.context);
	}
		
	public static long insertApp(SQLiteDatabase database,String packagename,String packageclass,String appname,int priority){
		//ContentValues为键值对，键是列名，值为要添加的数据
		ContentValues values = new ContentValues();
		values.put("packageName",packagename);//启动类包名
		values.put("packageClass",packageclass);
		values.put("appName",appname);//应用名称
		values.put("priority", priority);//优先级
		// Returns the new row id, or -1 if the insert fails.
		return database.insert("applist", null, values);
	}
	
	public long addApp(String packagename, String packageclass, String name){
		database = dbHelper.getWritableDatabase();
		// addApp always stores priority 0, so these rows sort after the priority-1 rows that
		// DatabaseHelper adds.
		return insertApp(database,packagename,packageclass,name,0);
	}
	
	public Cursor queryAll(){
		database = dbHelper.getReadableDatabase();		
		// The caller owns the returned cursor and must close it.
		return database.rawQuery("select * from applist order by priority desc", null);
	}
	
	public boolean exists(String packageName, String className) {
		database = dbHelper.getReadableDatabase();
		int count = 0;
		Cursor cur = null;
		try {
			cur = database.rawQuery("select * from applist where packageName = ? and packageClass = ?",
					new String[]{packageName, className});
			cur.moveToLast();
			count = cur.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		// Any exception during the query is logged, and the app is then reported as not existing.
		return count > 0;		
	}
	
	public void removeApp(String pkg, String cls){
		database = dbHelper.getWritableDatabase();
		String whereClause = "packageName = ? and packageClass = ?";
		String[] whereArgs = {pkg,cls};
		database.delete("applist", whereClause, whereArgs);
	}
		
}
