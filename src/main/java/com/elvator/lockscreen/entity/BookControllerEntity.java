/*
 * Lock-screen entry that reopens whichever book reader is currently playing, chosen by device type
 * and by two playing flags kept through SpeechHelper. OnItemClicked first checks isBookInstalled,
 * then tries the matching reader activity, and a successful launch returns at once. Every path
 * that launches nothing clears both playing flags and refreshes the lock screen. Since isVisiable
 * requires at least one flag, the entry then drops out of the list.
 */
package com.elvator.lockscreen.entity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.device.StoragePaths;
import com.elvator.common.AppChecker;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.R;

/**
 * 读书控制入口
 */
public class BookControllerEntity extends Entity {
    {
        // Runs after Entity's field initializers and before the speakingText initializer below, so
        // speakingText receives this same text.
        displayText = "读书控制";
    }

    protected String speakingText = displayText;

    public BookControllerEntity() {
    }

    @Override
    public void OnItemClicked(Context context) {
        // Set before any branch, so it applies to launches and spoken prompts alike.
        SpeechHelper.getInstance().setInterrupt(true);
        if (isBookInstalled()) {
            if (StoragePaths.isBookPlayerDevice()) {
                Intent intent = null;
                try {
                    // Player devices go straight to the player package's reader. If that activity
                    // is missing, the install prompt is spoken and control falls past the if/else
                    // to the flag reset below.
                    ComponentName comp = new ComponentName("com.elvator.musicbook", "com.elvator.book.BookContentRead");
                    intent = new Intent();
                    intent.setComponent(comp);
                    startActivityFromEntry(intent);
                    return;
                } catch (ActivityNotFoundException anfe) {
                    SpeechHelper.getInstance().speak("您尚未安装最新版听书机, 请从点明市场上免费下载安装");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Toolbox playback is checked before standalone book playback, and a failed
                // toolbox launch still falls through to the second check.
                if (SpeechHelper.getInstance().getBoolean("DMToolboxBookPlaying", false)) {
                    try {
                        ComponentName comp = new ComponentName("com.elvator.toolbox", "com.elvator.book.BookContentRead");
                        Intent intent = new Intent();
                        intent.setComponent(comp);
                        startActivityFromEntry(intent);
                        return;
                    } catch (ActivityNotFoundException anfe) {
                        SpeechHelper.getInstance().speak("您尚未安装最新版点明工具箱, 请从点明市场上免费下载安装");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (SpeechHelper.getInstance().getBoolean("DMBookPlaying", false)) {
                    try {
                        ComponentName comp = new ComponentName("com.elvator.book", "com.elvator.book.BookContentRead");
                        Intent intent = new Intent();
                        intent.setComponent(comp);
                        startActivityFromEntry(intent);
                        return;
                    } catch (ActivityNotFoundException anfe) {
                        SpeechHelper.getInstance().speak("您尚未安装最新版点明工具箱, 请从点明市场上免费下载安装");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Reached when neither flag is set or both flagged launches failed; clearing both
                // flags hides the entry on the refresh.
                SpeechHelper.getInstance().putBoolean("DMBookPlaying", false);
                SpeechHelper.getInstance().putBoolean("DMToolboxBookPlaying", false);
                refreshLockScreen("点明读书出现问题");
                return;
            }

        } else if (StoragePaths.isBookPlayerDevice()) {
            SpeechHelper.getInstance().speak("您尚未安装听书机, 请从点明市场上免费下载安装");
        } else {
            SpeechHelper.getInstance().speak("您尚未安装新版点明工具箱, 请从点明市场上免费下载安装");
        }
        // Shared reset for the not-installed branches and for a failed player-device launch.
        SpeechHelper.getInstance().putBoolean("DMBookPlaying", false);
        SpeechHelper.getInstance().putBoolean("DMToolboxBookPlaying", false);

        refreshLockScreen("点明读书出现问题");
    }

    /**
     * GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their data.
     * Non-player devices accept either the AppChecker result or the com.elvator.book package.
     */
    boolean isBookInstalled() {
        if (StoragePaths.isBookPlayerDevice()) {
            try {
                context.getPackageManager().getApplicationInfo("com.elvator.musicbook", PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            // AppChecker is consulted first; the package lookup is the fallback only when it
            // reports no book.
            if (AppChecker.isBookAvailable(context)) {
                return true;
            }
            try {
                context.getPackageManager().getApplicationInfo("com.elvator.book", PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }

        }
    }

    @Override
    public boolean isVisiable() {
        // Visible only when the base preference check passes and at least one playing flag is
        // true; for example, DMBookPlaying true with DMToolboxBookPlaying false shows the entry.
        return super.isVisiable() &&
                (SpeechHelper.getInstance().getBoolean("DMBookPlaying", false) ||
                SpeechHelper.getInstance().getBoolean("DMToolboxBookPlaying", false));
    }

    @Override
    protected int getIconResourceId() {
        return R.drawable.ic_dmbook;
    }


}
