package com.elvator.common;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import app.device.ScreenBrightness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeechHelperTest {

    @Test
    public void brightnessLevelWrittenBySettingIsReadBackFromTheOneStore() {
        String key = ScreenBrightness.getBrightnessKey();
        SpeechHelper.getInstance().putInt(key, 3);
        SpeechHelper.getInstance().commit();
        assertEquals(3, SpeechHelper.getInstance().getInt(key, 11));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(3, app.getSharedPreferences("speech_settings", 0).getInt(key, 11));
    }
}
