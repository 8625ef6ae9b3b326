package app.support.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Test
    public void readsCodeAndBodyAndSendsHeaders() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ("城市:" + ex.getRequestHeaders().getFirst("Referer")).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            HttpRequest request = HttpRequest.create(base + "/ok");
            request.setHeader("Referer", "r");
            assertTrue(request.isOk());
            assertEquals("城市:r", request.getBody());

            HttpRequest missing = HttpRequest.create(base + "/none");
            assertFalse(missing.isOk());
            assertEquals(404, missing.getCode());
        } finally {
            server.stop(0);
        }
    }
}
