package com.elvator.support.ui;

import com.elvator.weather.bean.WeatherResponse;

public class Callbacks {

	public interface WeatherListener {
		void onWeatherResponse(WeatherResponse response);
	}
}
