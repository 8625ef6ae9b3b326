/*
 * Holds a city's code, display text and name, and returns the same display text both as the list
 * item and as the string to speak.
 */
package com.elvator.weather;

import com.alibaba.fastjson.annotation.JSONField;

public class CityInfo extends com.elvator.common.ListItem {
	private final String cityCode;
	private final String text;
	private final String name;
	
	public CityInfo(String cityCode, String text, String name) {
		this.cityCode = cityCode;
		this.text = text;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public String getCityCode() {
		return cityCode;
	}
	
	/**
	 * These overrides are kept out of JSON output, so only the code and name are serialized.
	 */
	@JSONField(serialize=false)
	@Override
	protected String getItem() {
		return text;
	}

	@JSONField(serialize=false)
	@Override
	protected String getSpeakString() {
		return text;
	}
}
