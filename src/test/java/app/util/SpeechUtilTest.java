/*
 * Tests SpeechUtil against Robolectric's TextToSpeech shadow. Text spoken before the engine
 * finishes init must still be spoken, unchanged, once onInit reports success. speakIfEnabled must
 * stay silent when a .igTTS file exists in external storage at app start.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.speech.tts.TextToSpeech;

import com.elvator.lockscreen.LockScreenApplication;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SpeechUtilTest {

    @Test
    public void spokenTextReachesTextToSpeechOnceTheEngineIsReady() {
        // speak is called before onInit, so the text has to be kept until the engine reports
        // ready; the bracketed part must pass through as written.
        SpeechUtil.speak("锁屏界面[n2]12");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("锁屏界面[n2]12", shadowOf(tts).getLastSpokenText());
    }

    /** A phone whose external storage holds the .igTTS switch before the app starts. */
    public static class SilentPhone extends LockScreenApplication {
        @Override
        public void onCreate() {
            // The file is created before super.onCreate so the switch is already present while the
            // application starts up.
            try {
                new File(Environment.getExternalStorageDirectory(), ".igTTS").createNewFile();
            } catch (IOException e) {
                // An IOException is rethrown unchecked so that a failed file creation stops the
                // test run at startup instead of passing silently.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    @Config(application = SilentPhone.class)
    public void igTtsSwitchSilencesSpeakIfEnabled() {
        SpeechUtil.speakIfEnabled("锁屏界面");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());
    }
}
