/*
 * Reformats one comma-separated 3-hour record, for example "t,i,s,c,d,f,x" becomes "t,s,c,df"; a
 * record with fewer than six fields comes back unchanged.
 */
package com.elvator.weather.bean;

/** One 3-hour record: "time,icon,sky,temperature,wind direction,wind force,...". */
public class Hour3Data {
	public static String getWeatherContent(String raw) {
		String[] fields = raw.split(",");
		if (fields.length < 6) {
			return raw;
		}
		return fields[0] + "," + fields[2] + "," + fields[3] + "," + fields[4] + fields[5];
	}
}
