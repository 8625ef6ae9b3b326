/*
 * Lock-screen media entry that reopens whichever player is active. After a version check on the
 * phone app, it tries the music player, the video player and the toolbox music player in that
 * order, each only when its playing flag is set. A successful launch returns and a failed one
 * falls through to the next check. When none launches, it opens the phone app's media control
 * activity.
 */
package com.elvator.lockscreen.entity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.elvator.common.AppSettings;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.R;

/**
 * 媒体控制入口
 */
public class MediaControlEntity extends Entity {
    {
        displayText = "媒体控制";
    }

    /**
     * Copied from displayText, since the initializer above runs first.
     */
    protected String speakingText = displayText;

    public MediaControlEntity() {
    }

    @Override
    public void OnItemClicked(Context context) {
        // Versions below 5682 get a spoken update prompt and nothing is launched.
        if (AppSettings.getVersionCode(context, "com.elvator.phoneapp") < 5682) {
            SpeechHelper.getInstance().speak("请安装新版点明安卓后再试！");
            return;
        }

        SpeechHelper.getInstance().setInterrupt(true);

        // Music counts as playing when either the system setting equals 1 or the SpeechHelper flag
        // is true.
        if (Settings.System.getInt(context.getContentResolver(), "DMMusicPlaying", 0) == 1
                || SpeechHelper.getInstance().getBoolean("DMMusicPlaying", false)) {
            Intent intent ;
            try {
                ComponentName comp = new ComponentName("com.elvator.music", "com.elvator.music.MusicPlayUI");
                intent = new Intent();
                intent.setComponent(comp);
                // The music player is opened with this extra on both the standalone and the
                // toolbox route.
                intent.putExtra("MusicPathName", "cmd_music_view");
                startActivityFromEntry(intent);
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

        if (SpeechHelper.getInstance().getBoolean("DMKankanVideoPlaying", false)) {
            Intent intent = null;
            try {
                ComponentName comp = new ComponentName("com.elvator.rmbread", "com.elvator.rmbread.video.IjkPlayerActivity");
                intent = new Intent();
                intent.setComponent(comp);
                startActivityFromEntry(intent);
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

        if (SpeechHelper.getInstance().getBoolean("DMToolboxMusicPlaying", false)) {
            Intent intent = null;
            try {
                ComponentName comp = new ComponentName("com.elvator.toolbox", "com.elvator.music.MusicPlayUI");
                intent = new Intent();
                intent.setComponent(comp);
                intent.putExtra("MusicPathName", "cmd_music_view");
                startActivityFromEntry(intent);
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

        // Fallback when no flag is set or every flagged launch threw.
        Intent intent = new Intent();
        intent.setClassName("com.elvator.phoneapp", "com.elvator.phoneapp.MediaControlActivity");
        startActivityFromEntry(intent);
    }

    @Override
    protected int getIconResourceId() {
        return R.drawable.ic_dmmusic;
    }

}
