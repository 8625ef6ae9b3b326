/*
 * Wraps one hourly forecast as a list row that cannot be clicked; both the shown text and the
 * spoken text are the forecast's toString().
 */
package com.elvator.weather;

import com.elvator.common.ListItem;
import com.elvator.weather.bean.HourWeather;

public class HourWeatherItem extends ListItem
{
	private final HourWeather hourWeather;

	public HourWeatherItem(HourWeather hourWeather) {
		this.hourWeather = hourWeather;
	}

	@Override
	protected String getItem() {
		return hourWeather.toString();
	}

	@Override
	public boolean isClickable() {
		return false;
	}

	@Override
	protected String getSpeakString() {
		return hourWeather.toString();
	}
}
