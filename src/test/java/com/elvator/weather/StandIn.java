/*
 * Gives the weather tests a shared environment: a local WeatherServer on port 80 loaded from a
 * places file, a fresh SpeechHelper whose speech can be read back, and a polling wait that keeps
 * the main looper draining while worker threads finish.
 */
package com.elvator.weather;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.elvator.common.SpeechHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import weatherserver.WeatherServer;

/** Test support: the web-service stand-in on 127.0.0.1:80, speech capture, waiting for workers. */
final class StandIn {
	static void serve() throws Exception {
		try {
			// A BindException means port 80 is already held, as it is when an earlier test in the
			// same run started the server, so the error is ignored.
			WeatherServer.start(80, new File("stubs/weatherserver/places.json"));
		} catch (BindException e) {
			// already serving
		}
		Field f = SpeechHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		SpeechHelper.getInstance().init(RuntimeEnvironment.getApplication());
		SpeechHelper.getInstance().onInit(TextToSpeech.SUCCESS);
	}

	static String response() throws Exception {
		return new String(Files.readAllBytes(Paths.get(StandIn.class.getResource("weather_response.json").toURI())), StandardCharsets.UTF_8);
	}

	static List<String> spoken() {
		// Reads whichever TextToSpeech was created most recently, so it follows a newer engine if
		// one is made after serve.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls at most 400 times with 50 ms sleeps, about 20 seconds, and idles the main looper
		// each time so results posted from workers get handled; on timeout it returns silently and
		// leaves the failure to the caller's assertion.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
