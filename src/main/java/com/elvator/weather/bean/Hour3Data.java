package com.elvator.weather.bean;

/** One 3-hour record: "time,icon,sky,temperature,wind direction,wind force,...". */
public class Hour3Data {
	public static String getWeatherContent(String raw) {
		String[] p = raw.split(",");
		if (p.length < 6) {
			return raw;
		}
		return p[0] + "," + p[2] + "," + p[3] + "," + p[4] + p[5];
	}
}
