/*
 * Runs HttpRequestDialog against a local HTTP server that answers every path with the 4-byte body
 * "none", then checks what is spoken through the TextToSpeech shadow. The handler's parseResponse
 * returns 1002 for that body, and the dialog must then speak the failure text asserted at the end,
 * which begins with the prompt "搜索".
 */
package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestDialogTest {

    @Test
    public void speaksTheOutcomeOfTheParsedResponse() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the URL; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A content length of 4 matches the bytes of "none", and close ends the exchange.
            ex.sendResponseHeaders(200, 4);
            ex.getResponseBody().write("none".getBytes());
            ex.close();
        });
        server.start();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's init callback is fired by hand with SUCCESS so that speech reaches the
        // shadow's spoken-text log.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new HttpRequestDialog(activity, null, "搜索").requestUrl("http://127.0.0.1:" + server.getAddress().getPort(),
                new HttpRequestDialog.ResultHandler() {
                    public int parseResponse(String json) {
                        return json.equals("none") ? 1002 : 200;
                    }

                    public boolean onSuccess() {
                        return false;
                    }

                    public boolean onFailure() {
                        return false;
                    }
                });
        // Polls up to 200 rounds of 50 ms, about 10 s in all, idling the main looper each round so
        // that work posted back from the request runs; it stops early once the expected text has
        // been spoken.
        for (int i = 0; i < 200 && !"搜索失败 :服务器返回数据格式错误".equals(shadowOf(tts).getLastSpokenText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server is stopped before the assertion, so it is shut down whether the loop matched
        // or timed out.
        server.stop(0);
        assertEquals("搜索失败 :服务器返回数据格式错误", shadowOf(tts).getLastSpokenText());
    }
}
