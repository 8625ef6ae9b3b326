/*
 * Base activity that fixes the screen to portrait in onCreate and leaves the content view to
 * subclasses.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/** 固定竖屏的 Activity；不设置内容视图。 */
public class PortraitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
