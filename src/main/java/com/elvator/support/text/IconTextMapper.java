package com.elvator.support.text;

import java.util.HashMap;
import java.util.Map;

/**
 * Font-Awesome 4.7图标名称（如"fa-volume-up"）转字库字符。表中按码位排列，四位十六进制数为下一名称的码位。
 */
public class IconTextMapper {
	private static final String TABLE = "f026 volume-off volume-down volume-up";
	private static Map<String, String> icons;

	public static synchronized CharSequence toText(String name) {
		if (icons == null) {
			icons = new HashMap<String, String>();
			int code = 0;
			for (String t : TABLE.split(" ")) {
				if (t.matches("f[0-9a-f]{3}")) {
					code = Integer.parseInt(t, 16);
				} else {
					icons.put("fa-" + t, String.valueOf((char) code++));
				}
			}
		}
		return icons.get(name);
	}
}
