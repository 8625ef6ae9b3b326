/*
 * Empty marker interface with no methods; WeatherUpdater implements it.
 */
package com.elvator.weather;

public interface WeatherMarker {

}
