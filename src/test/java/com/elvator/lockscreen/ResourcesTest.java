package com.elvator.lockscreen;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.View;

import app.util.LayoutIds;
import app.util.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void pinnedLayoutInflatesWithThePinnedViews() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(LayoutIds.dialog_confirm, null);
        assertNotNull(root.findViewById(ViewIds.title));
        assertNotNull(root.findViewById(ViewIds.btn_left));
        assertNotNull(root.findViewById(ViewIds.btn_right));
    }
}
