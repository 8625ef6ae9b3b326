/*
 * Holds one forecast entry as strings and lists: title and subtitle, sky text, current, high and
 * low temperature, wind start, end and speed, living-advice points, hourly entries and two lists
 * of 3-hour strings. The class does not build text itself; toString(boolean) hands the whole
 * object and the flag to WeatherItem.describeWeather. Setters store the given lists and getters
 * return those same lists, so the caller and the bean share them.
 */
package com.elvator.weather.bean;

import com.elvator.weather.WeatherItem;

import java.util.List;

public class Weather {
	private String title, subtitle, weather;
	private String currentTemperature, highTemperature, lowTemperature;
	private String windStart, windEnd, windSpeed;
	/**
	 * All list fields start null and stay null until their setter runs, so readers must check them
	 * before iterating.
	 */
	private List<LivingPoint> living;
	private List<HourWeather> hourWeathers;
	private List<String> hour3Weathers, hour3Weathers7d;

	/**
	 * The flag is passed through unchanged; describeWeather decides what it adds to the text.
	 */
	public String toString(boolean isShowDescription) {
		return WeatherItem.describeWeather(this, isShowDescription);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getCurrentTemperature() {
		return currentTemperature;
	}

	public void setCurrentTemperature(String currentTemperature) {
		this.currentTemperature = currentTemperature;
	}

	public String getHighTemperature() {
		return highTemperature;
	}

	public void setHighTemperature(String highTemperature) {
		this.highTemperature = highTemperature;
	}

	public String getLowTemperature() {
		return lowTemperature;
	}

	public void setLowTemperature(String lowTemperature) {
		this.lowTemperature = lowTemperature;
	}

	public String getWindStart() {
		return windStart;
	}

	public void setWindStart(String windStart) {
		this.windStart = windStart;
	}

	public String getWindEnd() {
		return windEnd;
	}

	public void setWindEnd(String windEnd) {
		this.windEnd = windEnd;
	}

	public String getWindSpeed() {
		return windSpeed;
	}

	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}

	public List<LivingPoint> getLiving() {
		return living;
	}

	public void setLiving(List<LivingPoint> living) {
		this.living = living;
	}

	public List<HourWeather> getHourWeathers() {
		return hourWeathers;
	}

	public void setHourWeathers(List<HourWeather> hourWeathers) {
		this.hourWeathers = hourWeathers;
	}

	public List<String> getHour3Weathers() {
		return hour3Weathers;
	}

	public void setHour3Weathers(List<String> hour3Weathers) {
		this.hour3Weathers = hour3Weathers;
	}

	public List<String> getHour3Weathers7d() {
		return hour3Weathers7d;
	}

	public void setHour3Weathers7d(List<String> hour3Weathers7d) {
		this.hour3Weathers7d = hour3Weathers7d;
	}
}
