/*
 * Plain bean for one hourly forecast entry, holding time, sky, temperature and wind as strings;
 * toString joins them with commas in that order and prints "null" for any field never set.
 */
package com.elvator.weather.bean;

public class HourWeather {
	private String time, weather, temperature, wind;

	@Override
	public String toString() {
		return time + "," + weather + "," + temperature + "," + wind;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}
}
