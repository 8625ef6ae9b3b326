/*
 * Writes debug messages to the Android log under one fixed tag, and only while the public static
 * flag enabled is true. Each message is prefixed with the file, method and line of the code that
 * called debug, taken from a fresh stack trace.
 */
package app.util;

import android.annotation.SuppressLint;
import android.util.Log;

public class DebugLog {
	public static boolean enabled = false;
	private static String logTag = "DMRC";
	
	/**
	 * 设定日志记录格式
	 */
	@SuppressLint("DefaultLocale")
	private static String formatLog(StackTraceElement[] stacks, String logStr) {
		// Index 1 is the caller of debug: the Throwable is created inside debug, so index 0 is
		// debug itself.
		return String.format("[%s]/[%s]:[%d] : %s",
				stacks[1].getFileName(), stacks[1].getMethodName(),
				stacks[1].getLineNumber(), logStr);
	}

	/**
	 * 支持android特色的日志API调用，内部调用Log.d记录日志
	 * 
	 * @param logStr
	 *            字符串
	 */
	public static void debug(String logStr) {
		if (!isEnabled())
			return;

		// Android并没有提供获取log所在文件名和行号的API。
		// 方法：通过new Throwable()的方法得到当前的栈信息，然后解析出文件名和行号。
		StackTraceElement[] stacks = new Throwable().getStackTrace();
		Log.d(logTag, formatLog(stacks, logStr));
	}
	
	/**
	 * 获取日志记录状态
	 */
	public static boolean isEnabled(){
		return enabled;
	}
}
