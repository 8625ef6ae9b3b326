package com.elvator.lockscreen.entity;

import android.content.Context;

public interface IEntity {
	int getWeight();

	boolean isPasswordProteced();

	boolean isVisiable();

	void notifyKeyChanged(String key);

	void start();

	void stop();

	void OnItemClicked(Context context);
}
