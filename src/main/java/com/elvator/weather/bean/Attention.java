/*
 * Bean for a followed city, with a no-arg constructor and setters so it can be filled one field at
 * a time; as a list item it both shows and speaks cityName, which is null until set.
 */
package com.elvator.weather.bean;

import com.elvator.common.ListItem;

/** A followed city. */
public class Attention extends ListItem {
	private String cityCode, cityName;

	public Attention() {
	}

	public Attention(String cityCode, String cityName) {
		this.cityCode = cityCode;
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	@Override
	protected String getItem() {
		return cityName;
	}

	@Override
	protected String getSpeakString() {
		return cityName;
	}
}
