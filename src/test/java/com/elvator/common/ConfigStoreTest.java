package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void savedValuesSurviveANewInstanceFromTheSameFile() throws Exception {
        String path = dir.newFile("config.data").getPath();
        ConfigStore.init(path);
        ConfigStore.getInstance().putInteger("随意走", 1);
        ConfigStore.getInstance().putBoolean("show_operate_tips", false);
        ConfigStore.getInstance().save();
        ConfigStore.init(path);
        assertEquals(Integer.valueOf(1), ConfigStore.getInstance().getInteger("随意走", 0));
        assertFalse(ConfigStore.getInstance().getBoolean("show_operate_tips", true));
    }
}
