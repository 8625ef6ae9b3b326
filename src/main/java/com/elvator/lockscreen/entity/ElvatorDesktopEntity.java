/*
 * Lock-screen entry that opens the desktop launcher activity through Entity's no-result route.
 */
package com.elvator.lockscreen.entity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.R;

/**
 * 点明桌面
 */
public class ElvatorDesktopEntity extends Entity {
    {
        displayText = context.getString(R.string.elvator_desktop);
    }

    public ElvatorDesktopEntity() {
    }

    @Override
    public void OnItemClicked(Context context) {
        try {
            // An explicit component with the MAIN action and LAUNCHER category starts the activity
            // the way a home-screen icon does.
            ComponentName name = new ComponentName("com.elvator.desktop", "com.elvator.lockscreen.Desktop");
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setComponent(name);
            startActivityNoResultBackFromEntry(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            // Spoken only for a missing activity; any other exception is just logged below.
            SpeechHelper.getInstance().speak("您还没有安装最新版本点明桌面,请从点明市场上免费下载安装");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getIconResourceId() {
        return R.drawable.ic_dmdesktop;
    }
}
