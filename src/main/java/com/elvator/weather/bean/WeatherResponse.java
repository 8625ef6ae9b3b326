/*
 * Top-level result of a weather fetch: a status code, a format version, the sync time, province,
 * city and district, and the list of Weather entries. The no-arg constructor leaves every field at
 * its default for setters to fill. The three-argument constructor sets only code, version and the
 * list.
 */
package com.elvator.weather.bean;

import java.util.Date;
import java.util.List;

public class WeatherResponse {
	private int code;
	private int version;
	private Date syncDate;
	private String province, city, district;
	private List<Weather> weathers;

	public WeatherResponse() {
	}

	/** Built by the app itself, so it is of the current version. */
	public WeatherResponse(int code, String message, List<Weather> weathers) {
		this.code = code;
		// Objects made with the no-arg constructor keep version 0 until setVersion runs.
		this.version = 1;
		this.weathers = weathers;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Date getSyncDate() {
		return syncDate;
	}

	public void setSyncDate(Date syncDate) {
		this.syncDate = syncDate;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public List<Weather> getWeathers() {
		return weathers;
	}

	public void setWeathers(List<Weather> weathers) {
		this.weathers = weathers;
	}
}
