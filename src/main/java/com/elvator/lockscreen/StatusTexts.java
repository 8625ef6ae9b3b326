/*
 * Turns signal levels and lock states into status-bar strings.
 */
package com.elvator.lockscreen;

public class StatusTexts {
	public static String signalText(int level) {
		// -1 means no SIM, 1 to 5 show the level, and anything else, such as 0, reads as no
		// signal.
		if (level == -1) {
			return "信号：无SIM卡";
		} else if (level == 5) {
			return "信号：5";
		} else if (level == 4) {
			return "信号：4";
		} else if (level == 3) {
			return "信号：3";
		} else if (level == 2) {
			return "信号：2";
		} else if (level == 1) {
			return "信号：1";
		} else {
			return "信号：无";
		}
	}
	public static String statusText(int showState) {
		// State 1 reuses the no-SIM text; states 2 to 4 read as locked; anything else reads as
		// unknown.
		if(showState==1) {
			return "信号：无SIM卡";
		} else if(showState==4||showState==3||showState==2) {
			return "状态：已锁定";
		} else {
			return "状态：未知";
		}

	}	
}
