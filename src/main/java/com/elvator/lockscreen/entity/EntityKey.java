package com.elvator.lockscreen.entity;

/**
 * 锁屏列表开关：默认SharedPreferences中的int值，大于0显示
 */
public enum EntityKey {
	SKEY_WEATHER("entity_weather", WeatherEntity.class),
	SKEY_WIFI("entity_wifi", WiFiEntity.class),
	SKEY_TEL_MESSAGE("entity_tel_message", MissedMessageEntity.class),
	SKEY_PUSH_MESSAGE("entity_push_message", PushMessageEntity.class),
	SKEY_APPLICATION("entity_application", ApplicationEntity.class),
	SKEY_DM_CLOCK("entity_dm_clock", ClockControllerEntity.class),
	SKEY_MEM_CLEANNER("entity_mem_cleanner", MemCleanEntity.class),
	SKEY_RANDOMWALK("entity_randomwalk", RandomwalkEntity.class),
	SKEY_ORI_DESKTOP("entity_ori_desktop", OriginDesktopEntity.class),
	SKEY_DM_DESKTOP("entity_dm_desktop", ElvatorDesktopEntity.class),
	SKEY_POWER_SAVER("entity_power_saver", PowerSavingEntity.class),
	SKEY_MEDIA_CONTROL("entity_media_control", MediaControlEntity.class);

	private final String skey;
	private final Class<?> effectClass;

	EntityKey(String skey, Class<?> effectClass) {
		this.skey = skey;
		this.effectClass = effectClass;
	}

	public String getSkey() {
		return skey;
	}

	public int getDefaultValue() {
		return 1;
	}

	public Class<?> getEffectClass() {
		return effectClass;
	}
}
