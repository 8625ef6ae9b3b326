/*
 * Shows one day's weather as a list row whose text comes from describeWeather; the row becomes
 * clickable, with a hint to view the living index, only when the weather has living data.
 */
package com.elvator.weather;

import android.text.TextUtils;

import com.elvator.common.DetailListItem;
import com.elvator.weather.bean.Weather;

public class WeatherItem extends DetailListItem {
	/**当前天气列表项*/
	public Weather weather = null;

	public WeatherItem(Weather day) {
		weather = day;
	}

	/**
	 * Joins fields with commas, prefixing "title:" when isShowDescription is false; the current
	 * temperature is added only when non-empty, and a null weather gives an empty string.
	 */
	public static String describeWeather(Weather weather, boolean isShowDescription) {
		StringBuilder str = new StringBuilder();
		if (weather != null) {
			if (!isShowDescription) {
				str.append(weather.getTitle());
				str.append(":");
			}
			str.append(weather.getSubtitle());
			str.append(",");
			str.append(weather.getWeather());
			String temp = weather.getCurrentTemperature();
			if (!TextUtils.isEmpty(temp)) {
				str.append(",当前");
				str.append(temp);
			}
			str.append(",最高温度");

			str.append(weather.getHighTemperature());
			str.append(",最低温度");
			str.append(weather.getLowTemperature());

			str.append(",");
			// Equal or missing end wind prints only a non-empty start wind; otherwise prints
			// start, 转 and end, e.g. 北风 and 南风 give 北风转南风, followed directly by the wind speed
			// with no separator.
			if (TextUtils.equals(weather.getWindStart(), weather.getWindEnd()) || weather.getWindEnd() == null) {
				if (weather.getWindStart() != null && weather.getWindStart().length() > 0) {
					str.append(weather.getWindStart());
				}
			} else {
				if (weather.getWindStart() != null) {
					str.append(weather.getWindStart());
					str.append("转");
				}
				str.append(weather.getWindEnd());
			}
			str.append(weather.getWindSpeed());
		}
		return str.toString();
	}

	@Override
	public boolean isClickable() {
		if (weather != null && weather.getLiving() != null) {
			return super.isClickable();
		}
		return false;
	}

	@Override
	protected String getDescription() {
		if (weather != null && weather.getLiving() != null) {
			return "点击查看生活指数";
		}
		return "";
	}

	@Override
	protected String getItem() {
		return describeWeather(weather, false);
	}

	@Override
	protected String getSpeakString() {
		// With no living data the description is empty, so the spoken text ends with a bare comma.
		return getItem() + "," + getDescription();
	}
}
