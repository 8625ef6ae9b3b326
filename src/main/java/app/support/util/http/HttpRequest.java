/*
 * Wraps a lazily opened HttpURLConnection. Setters configure it, and then getCode,
 * getResponseHeaders or getBody make it connect. I/O failures surface as UncheckedIOException.
 */
package app.support.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * GET request over HttpURLConnection; the connection opens on the first read of code or body.
 */
public class HttpRequest {
	private final String url;
	private HttpURLConnection connection;

	private HttpRequest(String url) {
		this.url = url;
	}

	public static HttpRequest create(CharSequence url) {
		return new HttpRequest(url.toString());
	}

	public HttpURLConnection getConnection() {
		try {
			if (connection == null)
				connection = (HttpURLConnection) new URL(url).openConnection();
			return connection;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Like the header setters, this only takes effect when called before the first getCode or
	 * getBody connects.
	 */
	public void setConnectTimeout(int timeout) {
		getConnection().setConnectTimeout(timeout);
	}

	public void setReadTimeout(int timeout) {
		getConnection().setReadTimeout(timeout);
	}

	public void setHeader(String name, String value) {
		getConnection().setRequestProperty(name, value);
	}

	public void setHeaders(Map<String, String> headers) {
		for (Map.Entry<String, String> e : headers.entrySet())
			setHeader(e.getKey(), e.getValue());
	}

	public int getCode() {
		try {
			return getConnection().getResponseCode();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public boolean isOk() {
		return getCode() == HttpURLConnection.HTTP_OK;
	}

	public Map<String, List<String>> getResponseHeaders() {
		// getCode connects and reads the status, so connection is set and its header fields are
		// filled.
		getCode();
		return connection.getHeaderFields();
	}

	/** The body in the charset the server names, UTF-8 if it names none. */
	public String getBody() {
		try {
			// For error statuses such as 404, getInputStream throws, and that surfaces here as
			// UncheckedIOException.
			InputStream in = getConnection().getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			String type = connection.getContentType();
			int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
			// For "text/html; charset=GBK; x" the index points at "charset=". Skipping its 8
			// characters leaves "GBK; x", and the split keeps "GBK". Only the lowercased copy is
			// searched and the original is cut, which lines up for ASCII headers.
			return out.toString(i < 0 ? "UTF-8" : type.substring(i + 8).split(";")[0].trim());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
