package com.elvator.common;

import com.elvator.lockscreen.R;

public class CommonStrings {
	public static final int clv_serial_num_report = R.string.clv_serial_num_report;
	public static final int num_report_mode_auto = R.string.num_report_mode_auto;
}
