/*
 * Plain bean for one living-advice entry holding a title, a recommand value and a description, all
 * strings exposed through getters and setters with no checks.
 */
package com.elvator.weather.bean;

public class LivingPoint {
	private String title, recommand, description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRecommand() {
		return recommand;
	}

	public void setRecommand(String recommand) {
		this.recommand = recommand;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
